/*
 * Lets a logged-in user change their password through three fields for the old, new and confirmed
 * password. Each field has an eye icon that switches its text between masked and visible. On
 * submit, valitePwd checks the fields, reads the current user from the stored details, and
 * uploadToServer sends the change through the base class's requestData with the HTTP_TAG_ALTER_PWD
 * tag. handleMsg picks out messages carrying that tag and passes successful replies to parseData.
 * On success, parseData writes the new password to the 'login' preferences and finishes the host
 * activity; it saves only if valitePwd has set the user field.
 */
package com.evlalio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.bean.User;
import com.evlalio.until.Contants;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.log.YLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAlertPwdFragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = PersonalAlertPwdFragment.class.getSimpleName();
    private EditText et_customOldPwd, et_customNewPwd, et_customNewPwdConfirm;
    private ImageView im_customOldPwd_eye, im_customNewPwd_eye, im_customNewPwdConfirm_eye;
    private Button bt_submit;

    /**
     * true means the field is masked and its icon shows the normal image; each eye click flips the
     * flag.
     */
    private boolean isOldPwdEyeNormal = true;//当前的眼睛状态为普通状态
    private boolean isNewPwdEyeNormal = true;//当前的眼睛状态为普通状态
    private boolean isNewPwdConfirmEyeNormal = true;//当前的眼睛状态为普通状态

    /**
     * Request tag passed to requestData and compared with msg.what in handleMsg; messages with any
     * other what value are ignored here.
     */
    private final static int HTTP_TAG_ALTER_PWD = 12;

    /**
     * Set by valitePwd before the request is sent; parseData saves the new password only when it
     * is non-null.
     */
    User user = null;

    public static PersonalAlertPwdFragment newInstance() {
        PersonalAlertPwdFragment fragment = new PersonalAlertPwdFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.person_security_alert_pwd;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void findViews() {
        et_customOldPwd = (EditText) findViewById(R.id.et_customOldPwd);
        et_customNewPwd = (EditText) findViewById(R.id.et_customNewPwd);
        et_customNewPwdConfirm = (EditText) findViewById(R.id.et_customNewPwdConfirm);

        im_customOldPwd_eye = (ImageView) findViewById(R.id.im_customOldPwd_eye);
        im_customNewPwd_eye = (ImageView) findViewById(R.id.im_customNewPwd_eye);
        im_customNewPwdConfirm_eye = (ImageView) findViewById(R.id.im_customNewPwdConfirm_eye);

        bt_submit = (Button) findViewById(R.id.bt_submit);

        // Clicks on the edit fields reach onClick but match no case there, so they have no effect.
        et_customOldPwd.setOnClickListener(this);
        et_customNewPwd.setOnClickListener(this);
        et_customNewPwdConfirm.setOnClickListener(this);
        im_customOldPwd_eye.setOnClickListener(this);
        im_customNewPwd_eye.setOnClickListener(this);
        im_customNewPwdConfirm_eye.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
    }

    /**
     * Checks run in order (old empty, new empty, confirm empty, mismatch) and stop at the first
     * failure with a toast; all three empty checks show the same message. If the stored details
     * don't yield a User, nothing is sent and no message is shown.
     */
    private void valitePwd() {
        String newPwd = et_customNewPwd.getText().toString();
        String confirmPwd = et_customNewPwdConfirm.getText().toString();
        String oldPwd = et_customOldPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showShort(mContext, R.string.pwd_not_empty);
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShort(mContext, R.string.pwd_not_empty);
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showShort(mContext, R.string.pwd_not_empty);
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showShort(mContext, R.string.pwd_not_same);
            return;
        }

        user = Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext));
        if (user != null) {
            // confirmPwd is sent as the new password; it equals newPwd once the check above has
            // passed.
            uploadToServer(user.getFID(), user.getProject(), oldPwd, confirmPwd);
        }
    }

    /**
     * Builds the request with type 'user_password_change', the user's FID and project, the old
     * password and the new password.
     */
    private void uploadToServer(int uid, String project, String oldPwd, String pwd) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "user_password_change");
        params.put("FID", uid);
        params.put("project", project);
        params.put("old_password", oldPwd);
        params.put("password", pwd);
        YLog.writeLog("修改密码：开始");
        super.requestData(HTTP_TAG_ALTER_PWD, 1, Contants.getHttpUrl(), params);
    }

    @Override
    protected void handleMsg(Message msg) {
        // A flag of "0" sends the reply text to parseData, and "-1" shows the text itself as a
        // toast; other flags do nothing.
        String string = msg.getData().getString("json");
        String flag = msg.getData().getString("flag");
        if (msg.what == HTTP_TAG_ALTER_PWD) {
            YLog.writeLog("修改密码:结束" + string);
            if (flag.equals("0")) {
                parseData(string);
            } else if (flag.equals("-1")) {
                ToastUtils.showShort(mParentAty, string);
            }
        }
    }

    private void parseData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // The reply must carry an int 'ret' and a string 'message', both read before ret is
            // tested. If either is missing, or the JSON is invalid, only a stack trace is printed
            // and no toast appears. A ret of 0 means success; any other value shows the message.
            int ret = json.getInt("ret");
            String msg = json.getString("message");
            if (ret == 0) {
                ToastUtils.showShort(mParentAty, "修改成功");
                if (user != null) {
                    // The saved value is read from the new-password field when the reply arrives.
                    String savePw = et_customNewPwd.getText().toString();
                    restorePw(savePw);
                }
                // Finishing the host activity closes this screen after a successful change.
                mParentAty.finish();
            } else {
                ToastUtils.showShort(mParentAty, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the 'password' entry in the private 'login' preferences; commit writes it
     * synchronously before returning.
     */
    private void restorePw(String savePw) {
        SharedPreferences pre = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);// 创建偏好设置名称
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("password", savePw);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                valitePwd();
                break;
            case R.id.im_customOldPwd_eye:
                // A masked field switches to plain text with the pressed icon, and a visible one
                // is masked again with the normal icon. The cursor is set to the end so that it
                // stays after the text once the transformation changes.
                if (isOldPwdEyeNormal) {
                    et_customOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    im_customOldPwd_eye.setBackgroundResource(R.mipmap.password_eye_pressed);
                    et_customOldPwd.setSelection(et_customOldPwd.length());
                    isOldPwdEyeNormal = false;
                } else {
                    et_customOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    im_customOldPwd_eye.setBackgroundResource(R.mipmap.password_eye_normal);
                    et_customOldPwd.setSelection(et_customOldPwd.length());
                    isOldPwdEyeNormal = true;
                }
                break;

            // Same toggle as above, applied to the new-password field and its flag.
            case R.id.im_customNewPwd_eye:
                if (isNewPwdEyeNormal) {
                    et_customNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    im_customNewPwd_eye.setBackgroundResource(R.mipmap.password_eye_pressed);
                    et_customNewPwd.setSelection(et_customNewPwd.length());
                    isNewPwdEyeNormal = false;
                } else {
                    et_customNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    im_customNewPwd_eye.setBackgroundResource(R.mipmap.password_eye_normal);
                    et_customNewPwd.setSelection(et_customNewPwd.length());
                    isNewPwdEyeNormal = true;
                }
                break;

            // Same toggle as above, applied to the confirmation field and its flag.
            case R.id.im_customNewPwdConfirm_eye:
                if (isNewPwdConfirmEyeNormal) {
                    et_customNewPwdConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    im_customNewPwdConfirm_eye.setBackgroundResource(R.mipmap.password_eye_pressed);
                    et_customNewPwdConfirm.setSelection(et_customNewPwdConfirm.length());
                    isNewPwdConfirmEyeNormal = false;
                } else {
                    et_customNewPwdConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    im_customNewPwdConfirm_eye.setBackgroundResource(R.mipmap.password_eye_normal);
                    et_customNewPwdConfirm.setSelection(et_customNewPwdConfirm.length());
                    isNewPwdConfirmEyeNormal = true;
                }
                break;
        }
    }
}
