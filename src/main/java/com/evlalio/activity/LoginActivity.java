/*
 * Shows a login form prefilled from the "login" SharedPreferences, checks the input and the
 * service-terms tick, and then either opens SysParaActivity for one fixed account and password
 * pair or sends a user_check request through the base class's requestData. The reply comes back in
 * handleMsg, and parseLoginInfo stores the user's fields through SharedUtils and remembers the
 * credentials. It then hands postLogin to UserConfig.fetch, and postLogin opens MainActivity. The
 * userName and usePwd fields set in doLogin are read again in parseLoginInfo, so they carry the
 * attempt across the asynchronous request.
 */
package com.evlalio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.bean.User;
import com.evlalio.until.Contants;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.UserConfig;
import com.evlalio.until.http.RetrofitHttp;
import com.evlalio.until.log.YLog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to requestData as the message type and matched against msg.what in handleMsg to pick
     * out the login reply.
     */
    private final static int TAG_HTTP_LOGIN = 1;

    private EditText accountTxt;
    private EditText passwordTxt;
    private ImageView im_pwd_eye;
    /**
     * True while the password is masked; each tap on the eye icon flips it together with the icon
     * and transformation method.
     */
    private boolean isPwdEyeNormal = true;

    private Button btn_login;
    /**
     * Set in doLogin and read later in parseLoginInfo when the reply arrives, so they must still
     * hold the values of the attempt being answered.
     */
    private String userName;
    private String usePwd;
    private TextView tv_serviceTerms;
    /**
     * Only consulted while the terms row is visible; see getRememberedUserInfo.
     */
    private boolean isAcceptServerTerms = false;
    private ImageView iv_selected;
    private LinearLayout ll_term_content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initViews();
        // Resets the static userPermission each time the login screen is created, dropping
        // whatever an earlier session left in it.
        RetrofitHttp.userPermission = null;
    }

    private void initViews() {
        accountTxt = (EditText) findViewById(R.id.et_username);
        passwordTxt = (EditText) findViewById(R.id.et_password);
        iv_selected = (ImageView) findViewById(R.id.iv_selected);
        im_pwd_eye=(ImageView)findViewById(R.id.im_pwd_eye);
        tv_serviceTerms = (TextView) findViewById(R.id.tv_serviceTerms);
        ll_term_content=(LinearLayout)findViewById(R.id.ll_term_content);

        btn_login = (Button) findViewById(R.id.btn_login);
        iv_selected.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_serviceTerms.setOnClickListener(this);
        im_pwd_eye.setOnClickListener(this);

        // Must run after the views are bound, since it writes into the two text fields and sets
        // the terms row visibility.
        getRememberedUserInfo();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登录
                doLogin();
                break;
            case R.id.tv_serviceTerms://服务条款
                Intent intent = new Intent();
                // The page URL is built from the current SSO host, so a host applied in
                // SysParaActivity is used here.
                intent.putExtra("url", Contants.getSSOHost() + "/app/server_terms.html");
                intent.putExtra("titleName", getString(R.string.app_copyright_declaration));
                intent.setClass(this, DeclarationActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_selected://接受服务条款
                isAcceptServerTerms = !isAcceptServerTerms;
                if (isAcceptServerTerms) {
                    iv_selected.setImageResource(R.drawable.ic_selection);
                } else {
                    iv_selected.setImageResource(R.drawable.ic_selection_un);
                }
                break;
            case R.id.im_pwd_eye:
                if (isPwdEyeNormal) {
                    // Switches to plain text; moving the selection to the end keeps the cursor
                    // after the last character once the display changes.
                    passwordTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    im_pwd_eye.setImageResource(R.mipmap.password_eye_pressed);
                    passwordTxt.setSelection(passwordTxt.length());
                    isPwdEyeNormal=false;
                } else {
                    passwordTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    im_pwd_eye.setImageResource(R.mipmap.password_eye_normal);
                    passwordTxt.setSelection(passwordTxt.length());
                    isPwdEyeNormal=true;
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finish() removes the login screen from the back stack, so Back from MainActivity does not
     * return here.
     */
    public void postLogin() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        SharedUtils.putIsLogin(this, true);
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view or no window token there is no keyboard to hide, so the call is
        // skipped.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    //登录
    public void doLogin() {
        // Both values are trimmed, so leading and trailing spaces in the password are dropped
        // before sending, for example " abc " goes out as "abc".
        userName = accountTxt.getText().toString().trim();
        usePwd = passwordTxt.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(usePwd)) {
            ToastUtils.showShort(LoginActivity.this, "账号或者密码不能为空");
        } else {
            // The terms tick is only required while the row is shown, which is until a first
            // successful login is remembered.
            if (ll_term_content.getVisibility()==View.VISIBLE&&!isAcceptServerTerms) {
                ToastUtils.showShort(LoginActivity.this, "请勾选服务条款");
            } else {
                hideKeyboard();
                // One fixed account and password pair opens the server settings screen instead of
                // sending a login request.
                if (userName.equals("smartpipe") && usePwd.equals("888888")) {
                    configureServer();
                } else {
                    sendLoginHttp(userName, usePwd);
                }
            }
        }
    }

    @Override
    public void showDialog() {
        // Supplies the login wait text to the base dialog.
        super.showDialog("正在登录，请稍后...");
    }

    private void sendLoginHttp(String user_name, String password) {
        showDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("type", "user_check");
        map.put("id", user_name);
        map.put("password", password);
        map.put("timestamp", System.currentTimeMillis());
        YLog.writeLog("登录:开始");
        // The reply is delivered to handleMsg with msg.what equal to TAG_HTTP_LOGIN.
        requestData(TAG_HTTP_LOGIN, 1, Contants.getHttpUrl(), map);
    }

    @Override
    public void requestData(int messageType, int flag, String urlStr, Map<String, Object> paramMap) {
        super.requestData(messageType, flag, urlStr, paramMap);
    }

    @Override
    protected void handleMsg(Message msg) {
        Bundle bundle = msg.getData();
        String message = bundle.getString("json");
        String responseFlag = bundle.getString("flag");
        // The wait dialog is dismissed for every message before it is dispatched.
        dismissDialog();
        switch (msg.what) {
            case TAG_HTTP_LOGIN:
                YLog.writeLog("登录:结束" + message);
                // Flag "0" carries the JSON body and "-1" carries error text shown as-is; any
                // other flag only closes the dialog.
                if (responseFlag.equals("0")) {
                    parseLoginInfo(message);
                } else if (responseFlag.equals("-1")) {
                    ToastUtils.showShort(LoginActivity.this, message);
                }
                break;
        }
    }

    private void parseLoginInfo(String message) {
        try {
            JSONObject obj = new JSONObject(message);
            // A reply can parse as JSON yet carry an "error" key, which is shown instead of
            // logging in.
            if (obj.has("error")) {
                ToastUtils.showShort(LoginActivity.this, obj.optString("error"));
            } else {
                Gson gson = new Gson();
                // Any JSON or mapping failure here or below falls into the catch, which logs it
                // and shows a parse-failure toast.
                User tmp = gson.fromJson(message, User.class);
                SharedUtils.setUid(this, String.valueOf(tmp.getId()));//设置UID
                SharedUtils.setProject(this, tmp.getProject());//设置项目
                SharedUtils.putUserDetails(this, message);//设置用户信息
                SharedUtils.setMediaSwitch(this, tmp.getMedia_switch());//设置视频开关
                // Uses the fields captured by doLogin, not the current text box contents.
                rememberUserInfo(userName, usePwd, tmp.getName());
                // postLogin runs only when UserConfig.fetch calls it back, so MainActivity opens
                // after the user configuration step.
                UserConfig.fetch(this, tmp, this::postLogin);//用户配置
            }
        } catch (Exception e) {
            YLog.writeLog("解析用户数据异常:" + e);
            ToastUtils.showShort(LoginActivity.this, "登录失败，用户数据解析异常");
        }
    }

    private void rememberUserInfo(String userName, String password, String name) {
        SharedPreferences.Editor editor = getSharedPreferences("login", Context.MODE_PRIVATE).edit();
        editor.putString("username", userName);
        editor.putString("password", password);
        editor.putString("name", name);
        // Marks the terms as accepted so the terms row stays hidden on later starts.
        editor.putBoolean("serviceTerms", true);
        // commit() writes synchronously before returning.
        editor.commit();
    }

    private void getRememberedUserInfo() {
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Null defaults leave both fields empty on first run.
        String username = preferences.getString("username", null);
        String password = preferences.getString("password", null);
        String name = preferences.getString("name", null);
        accountTxt.setText(username);
        passwordTxt.setText(password);
        boolean serviceTerms = preferences.getBoolean("serviceTerms", false);
        // Once any login has succeeded the row is hidden, and doLogin then skips the terms check.
        if(serviceTerms) {
            ll_term_content.setVisibility(View.GONE);
        } else {
            ll_term_content.setVisibility(View.VISIBLE);
        }

    }

    public void configureServer() {
        Intent intent = new Intent();
        intent.setClass(this, SysParaActivity.class);
        startActivity(intent);
    }

}
