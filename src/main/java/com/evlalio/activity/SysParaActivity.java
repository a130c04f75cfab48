/*
 * Lets the user pick a server type and an address from drop-down popups, add addresses through an
 * input dialog, and apply the pair. Applying writes the address through PropertiesUtils and resets
 * the SSO host in Contants, then shows the host. One popWindow field serves both drop-downs, and
 * type records whether the open popup lists types (0) or addresses (1), so the item-click and
 * dismiss callbacks update the right row and arrow. Added addresses exist only in this instance's
 * addressLists.
 */
package com.evlalio.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.callback.IOnItemClickListener;
import com.evlalio.until.Contants;
import com.evlalio.until.PropertiesUtils;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.view.EnginDialog;
import com.evlalio.until.view.SelectServerPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class SysParaActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The only entry in typeLists; the apply step changes the host only when this type is
     * selected.
     */
    private static final String SERVER_NAME = "业务服务器";

    private RelativeLayout rl_server_type;
    private RelativeLayout rl_server_address;
    private TextView tv_add;
    private TextView tv_alert;
    private TextView tv_server_type;
    private TextView tv_server_address;
    private ImageView iv_server_type;
    private ImageView iv_server_address;
    private TextView tv_currentChargerHost;

    /**
     * Null whenever no popup is shown; both rows share it, so at most one popup is open at a time.
     */
    private SelectServerPopupWindow popWindow;

    /**
     * Both stay empty until picked from a popup, and the apply step refuses to run while either is
     * empty.
     */
    private String serverType = "";
    private String serverAddress = "";
    private List<String> typeLists = new ArrayList<>();
    private List<String> addressLists = new ArrayList<>();
    private EnginDialog enginDialog = null;//输入Dialog
    /**
     * Set when a popup opens: 0 for the type list, 1 for the address list.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineering);
        initView();
        initTitleBar();
        initData();
        // An empty name never matches SERVER_NAME, so the first display shows the host without
        // changing its colour.
        showCurrent("");
    }

    private void initTitleBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.server_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty, so the base class's centred title is not set on this screen.
     */
    @Override
    public void set_Title_Text_Center(String title) {

    }

    /**
     * No requests are sent from this screen, so there are no messages to handle.
     */
    @Override
    public void handleMsg(Message msg) {

    }

    private void initData() {
        typeLists.add(SERVER_NAME);
        // The configured SSO address comes first, followed by fixed entries.
        addressLists.add(Contants.SERVER_IP_SSO);
        addressLists.add("http://192.168.82.22");
        addressLists.add("http://192.168.82.35");
        addressLists.add("https://app-server.example");
    }

    private void initView() {
        tv_currentChargerHost = (TextView)findViewById(R.id.tv_currentChargerHost);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_alert = (TextView) findViewById(R.id.tv_alert);
        tv_add.setOnClickListener(this);
        tv_alert.setOnClickListener(this);

        tv_server_type = (TextView) findViewById(R.id.tv_server_type);
        tv_server_address = (TextView) findViewById(R.id.tv_server_address);
        iv_server_type = (ImageView) findViewById(R.id.iv_server_type);
        iv_server_address = (ImageView) findViewById(R.id.iv_server_address);
        rl_server_type = (RelativeLayout) findViewById(R.id.rl_server_type);
        rl_server_address = (RelativeLayout) findViewById(R.id.rl_server_address);
        rl_server_type.setOnClickListener(this);
        rl_server_address.setOnClickListener(this);
    }

    private void showCurrent(String serverName){
        // The colour changes only for the business server type, while the text always shows
        // Contants.getSSOHost() rather than the selected address.
        if (serverName.equals(SERVER_NAME)) {
            tv_currentChargerHost.setTextColor(getResources().getColor(R.color.blue_color_normal));
        }
        tv_currentChargerHost.setText(Contants.getSSOHost());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
                showInputDialog();
                break;
            case R.id.tv_alert: {
                if (!TextUtils.isEmpty(serverType) && !TextUtils.isEmpty(serverAddress)) {
                    if(SERVER_NAME.equals(serverType)){
                        // The address is stored before resetSSOHost is called, and showCurrent
                        // reads the host only after both steps.
                        PropertiesUtils.INSTANCE.setIP_SSO(serverAddress);
                        Contants.resetSSOHost();
                    }
                    showCurrent(serverType);
                } else {
                    // The type is checked first, so with both empty only the choose-server prompt
                    // appears.
                    if (TextUtils.isEmpty(serverType)) {
                        ToastUtils.showShort(this, "请选择服务器");
                    } else if (TextUtils.isEmpty(serverAddress)) {
                        ToastUtils.showShort(this, "请对服务器指派IP地址");
                    }
                }
            }
            break;
            case R.id.rl_server_type: {
                // Tapping either row while any popup is open only closes it, so a second tap is
                // needed to open the list.
                if (popWindow == null) {
                    popWindow = new SelectServerPopupWindow(this, new PopWindowOnClick(), new PopWindowDismissOnClick(), typeLists);
                    // The popup is as wide as the row and drops below it.
                    popWindow.setWidth(rl_server_type.getWidth());
                    popWindow.showAsDropDown(rl_server_type);
                    type = 0;
                    iv_server_type.setImageResource(R.mipmap.engin_up);
                } else {
                    popWindow.dismiss();
                    popWindow = null;
                    iv_server_type.setImageResource(R.mipmap.engin_down);
                }
            }
            break;
            case R.id.rl_server_address: {
                if (popWindow == null) {
                    popWindow = new SelectServerPopupWindow(this, new PopWindowOnClick(), new PopWindowDismissOnClick(), addressLists);
                    popWindow.setWidth(rl_server_address.getWidth());
                    popWindow.showAsDropDown(rl_server_address);
                    type = 1;
                    iv_server_address.setImageResource(R.mipmap.engin_up);
                } else {
                    popWindow.dismiss();
                    popWindow = null;
                    iv_server_address.setImageResource(R.mipmap.engin_down);
                }
            }
            break;
        }
    }

    private void showInputDialog() {
        // Built once and reused, so the two buttons are added only on the first call and not again
        // on later opens.
        if(enginDialog == null){
            enginDialog = new EnginDialog(this);
            enginDialog.setYijiaTipMsg("请输入IP地址可以加入IP地址列表");
            enginDialog.addYijiaButton("取消", new EnginDialog.ButtonOnClick(){
                @Override
                public void onClick(EnginDialog dialog, String msg) {
                    dialog.dismiss();
                }
            });
            enginDialog.addYijiaButton("确定", new EnginDialog.ButtonOnClick(){
                @Override
                public void onClick(EnginDialog dialog, String msg) {
                    dialog.dismiss();
                    // Any non-empty text is appended with no format check; duplicates are allowed
                    // and the list is rebuilt from initData when the activity is created again.
                    if(!TextUtils.isEmpty(msg)){
                        addressLists.add(msg);
                        ToastUtils.showShort(SysParaActivity.this, "IP添加成功");
                    }else{
                        ToastUtils.showShort(SysParaActivity.this, "请输入IP地址");
                    }
                }
            });
        }
        enginDialog.show();
    }

    /**
     * popupwindow选择item
     */
    class PopWindowOnClick implements IOnItemClickListener {
        @Override
        public void on_Item_Click(View view, int position) {
            // Clears popWindow before updating the row so the next row tap opens a new popup;
            // position indexes the list chosen by type.
            popWindow.dismiss();
            popWindow = null;
            if (type == 0) {
                iv_server_type.setImageResource(R.mipmap.engin_down);
                tv_server_type.setText(typeLists.get(position));
                // The type is read back from the TextView after setting it.
                serverType = tv_server_type.getText().toString();
            } else {
                iv_server_address.setImageResource(R.mipmap.engin_down);
                tv_server_address.setText(addressLists.get(position));
                // Trimmed, so stray spaces around an entered address are not applied.
                serverAddress = tv_server_address.getText().toString().trim();
            }
        }
    }

    class PopWindowDismissOnClick implements SelectServerPopupWindow.PopWindowDismissListener {
        @Override
        public void on_Dismiss_Click() {
            // Also clears popWindow and resets the arrow when the popup closes without a pick,
            // keeping popWindow null whenever nothing is shown.
            popWindow = null;
            if (type == 0) {
                iv_server_type.setImageResource(R.mipmap.engin_down);
            } else {
                iv_server_address.setImageResource(R.mipmap.engin_down);
            }
        }
    }
}
