/*
 * Fragment that looks up a device by an NFC tag scan or by id, shows its feature attributes and
 * lets the user start an inspection upload. onCreate loads the user's project and a map of
 * device-layer configurations, keyed by layer name, from shared preferences. Either initViews
 * (opened with a device id) or a scanned tag (nfc_query, then parseInforInfo) picks the
 * configuration bean and objectID. It then fires two requests: an ArcGIS-style layer query that
 * autoGenerateLayout turns into rows, and a status check that fills dev_task and sets the submit
 * button. Submit runs filterMultileCyle and filterCycleType, which read bean, dev_task and
 * attributesSpatical to choose edit attributes before opening NfcDeviceRecordUpload.
 */
package com.evlalio.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.activity.ShowBigImageActivity;
import com.evlalio.adapter.LookGridAdapter;
import com.evlalio.bean.DeviceInspectItem;
import com.evlalio.bean.Total;
import com.evlalio.bean.User;
import com.evlalio.until.Contants;
import com.evlalio.until.DateUtils;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.log.YLog;
import com.evlalio.until.view.NoScroolGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from AbFragment (mParentAty, mContext, requestData, showDialog,
 * handleMsg). Every request passes one of the codes below, and handleMsg switches on that same
 * code to pick the parser for the reply.
 */
public class NfcDeviceInspectDetails extends AbFragment {
    /**
     * Request codes: 1 is the tag lookup, 2 the attribute query, 3 the plain record-exists check,
     * 4 the cycle task query and 5 the record count inside the current cycle window.
     */
    private static final int HTTP_GET_DEVICES_INSPECT_ONE = 0x01;
    private static final int HTTP_GET_DEVICES_INSPECT_TWO = 0x02;
    private static final int HTTP_REQUEST_UPL_CHECK_UPLOAD=0x03;
    private static final int HTTP_REQUEST_UPL_CHECK_TASK=0x04;
    private static final int HTTP_REQUEST_UPL_CHECK_RECORDS=0x05;
    /**
     * Bundle keys written by newInstance and read back in onCreate: ARG_1 holds the device id,
     * ARG_2 its layer name, and ARG_3 and ARG_4 the coordinates.
     */
    private static String ARG_1="parms";
    private static String ARG_2="parms2";
    private static String ARG_3="parms3";
    private static String ARG_4="parms4";
    /**
     * Kept across view recreation so onCreateView hands back the same inflated tree instead of
     * building a new one.
     */
    private ViewGroup rootView;
    private TextView btnSubmit,btnEventUpload;
    /**
     * Filled from the stored user details in initData; they stay "" and 0 when no user can be
     * parsed.
     */
    private String project="";
    private int projectId=0;
    /**
     * Id of the device currently shown; 0 means none is selected yet, which is how onResume
     * decides to show the NFC tip. It is set from deviceId in initViews or from the tag lookup
     * reply.
     */
    private int objectID=0;
    /**
     * UID of the last scanned tag, passed on to the upload fragment; it stays "" when the fragment
     * was opened by device id.
     */
    private String nfcNumber="";
    /**
     * Layer configuration of the current device, taken from deviceInspectItemHashMap. It is null
     * until a layer name matches, and most actions check for that first.
     */
    private DeviceInspectItem bean;
    /**
     * Value of the configured type field in the device attributes, written by filterCycleType and
     * handed to the upload fragment.
     */
    private String devType="";
    private LinearLayout nfcTipLy;

    /**
     * Device id and layer name from the arguments; deviceName is the key initViews looks up in the
     * configuration map.
     */
    private int deviceId = 0;
    private String deviceName="";
    /**
     * Start as the argument coordinates; autoGenerateLayout overwrites them when the layer reply
     * has point geometry.
     */
    private Double device_X=0d, device_Y=0d;
    private Double webMX = 0d, webMY = 0d;
    /**
     * Attributes of the first feature returned by the layer query. filterCycleType reads the type
     * value from them, so it has no effect until that reply has arrived.
     */
    private JSONObject attributesSpatical = null;

    /**
     * Layer name to configuration, filled once by initData. When the stored list has two entries
     * with the same name, the later one replaces the earlier.
     */
    HashMap<String,DeviceInspectItem> deviceInspectItemHashMap=new HashMap<>();
    /**
     * Cycle task for the device, parsed only when the task table returns exactly one row. It
     * chooses the branch in filterMultileCyle and holds the checked count against the interval.
     */
    private Total dev_task;
    /**
     * x and y must not be null, because putDouble takes a primitive double and unboxing null
     * throws.
     */
    public static NfcDeviceInspectDetails newInstance(int deviceId,String devicesName,Double x,Double y) {
        NfcDeviceInspectDetails fragment = new NfcDeviceInspectDetails();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_1,deviceId);
        bundle.putString(ARG_2,devicesName);
        bundle.putDouble(ARG_3,x);
        bundle.putDouble(ARG_4,y);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initData runs before the arguments are read, so the configuration map and project are
        // ready when initViews looks up deviceName.
        super.onCreate(savedInstanceState);
        initData();
        // Without arguments deviceId stays 0, so initViews skips the lookup and the fragment waits
        // for a tag scan.
        Bundle aty = getArguments();
        if (aty != null){
            deviceId = aty.getInt(ARG_1);
            deviceName = aty.getString(ARG_2);
            device_X = aty.getDouble(ARG_3);
            device_Y = aty.getDouble(ARG_4);
            YLog.writeLog("NfcDeviceInspectDetails:getArguments deviceId:" + deviceId + " devicesName:" + deviceName
            + " [" + device_X + "," + device_Y + "]");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nfc_device_inspect_details;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YLog.writeLog(getClass().getName() + ".onCreateView()");
        // A reused root is detached from its old parent first, since Android refuses to add a view
        // that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = (ViewGroup) inflater.inflate(
                    getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void findViews() {
        btnSubmit=(TextView) findViewById(R.id.btn_submit);
        btnEventUpload=(TextView) findViewById(R.id.tv_eventUpload);
        nfcTipLy = (LinearLayout) findViewById(R.id.ll_nfc_tip);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a lookup has set bean.
                if (bean!=null){
                    filterMultileCyle(bean.getEdit_Attributes_arr());
                }
            }
        });

        btnEventUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    // Opens the event upload screen for the current device with its layer name and
                    // coordinates, using the same fl_main container as the inspection upload.
                    mParentAty.addFragment(EventUploadFragement.newInstance(objectID, bean.getName(), device_X, device_Y, 0), R.id.fl_main, "EventUploadFragement");
                }
            }
        });
    }
    // 需要根据 待查询 周期 过滤一次 filter cycle
    private void filterMultileCyle(List<DeviceInspectItem.EditAttributesArr> list) {
        // With no cycle entries there is nothing to choose, so the upload opens with bean's
        // current edit attributes.
        if (list == null || list.size() <= 0) {
            jumpNfcDeviceRecordUpload();
            return;
        }
        // With a task, the entry whose cycle equals the task's cycle unit is used without asking.
        // For cycles [日, 周] and cycle unit 周, index 1 is chosen, its edit attributes and type
        // filter are applied and the upload opens at once.
        if (null != dev_task) { // 如果有正在执行的任务
            DeviceInspectItem.EditAttributesArr filterChoice = null;
            int cycleCount = list.size();
            String strArray[] = new String[cycleCount]; // cycle show
            String codeArray[] = new String[list.size()]; // code
            for (int i = 0; i < list.size(); i++) {
                DeviceInspectItem.EditAttributesArr editAttributesArr = list.get(i);
                strArray[i] = editAttributesArr.getCycle();
                codeArray[i] = editAttributesArr.getEdit_Attributes();
                if (null != dev_task && editAttributesArr.getCycle().equals(dev_task.getCycleunit())) {
                    filterChoice = editAttributesArr;
                    break;
                }
            }
            if (null != filterChoice) { // 如果当前周期属于 批量修改数据
                bean.setEdit_Attributes(filterChoice.getEdit_Attributes());
                filterCycleType(filterChoice.getType());
                jumpNfcDeviceRecordUpload();
            } else {
                // No entry matched: a single entry is used directly, and several entries let the
                // user pick one.
                if (cycleCount > 0) {
                    if (cycleCount == 1) {
                        bean.setEdit_Attributes(codeArray[0]);
                        filterCycleType(list.get(0).getType());
                        jumpNfcDeviceRecordUpload();
                    } else {
                        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(mContext);
                        // A choice is written to bean as soon as it is tapped. OK then opens the
                        // upload with the last tapped entry, or with bean's earlier edit
                        // attributes if none was tapped. Cancel closes the dialog without undoing
                        // a choice already tapped.
                        singleChoiceDialog.setSingleChoiceItems(strArray, -1, (dialog, which) -> {
                            bean.setEdit_Attributes(codeArray[which]);
                            filterCycleType(list.get(which).getType());
                        });
                        singleChoiceDialog.setPositiveButton("确定", (dialog, which) -> jumpNfcDeviceRecordUpload());
                        singleChoiceDialog.setNegativeButton("取消", (dialog, which) -> {

                        });
                        singleChoiceDialog.setTitle("请选择需要检查任务");
                        singleChoiceDialog.create().show();
                    }
                } else {
                    jumpNfcDeviceRecordUpload();
                }
            }

        } else {
            // Without a task the same choice is made, but no entry is matched against a cycle unit
            // first.
            int cycleCount = list.size();
            String strArray[] = new String[cycleCount]; // cycle show
            String codeArray[] = new String[cycleCount]; // code
            for (int i = 0; i < list.size(); i++) {
                DeviceInspectItem.EditAttributesArr editAttributesArr = list.get(i);
                strArray[i] = editAttributesArr.getCycle();
                codeArray[i] = editAttributesArr.getEdit_Attributes();
            }
            if (cycleCount > 0) {
                if (cycleCount == 1) {
                    bean.setEdit_Attributes(codeArray[0]); // 数据默认第一个
                    filterCycleType(list.get(0).getType());
                    jumpNfcDeviceRecordUpload();
                } else{
                    AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(mContext);
                    singleChoiceDialog.setSingleChoiceItems(strArray, -1, (dialog, which) -> {
                        bean.setEdit_Attributes(codeArray[which]);
                        filterCycleType(list.get(which).getType()); // 过滤特定周期下的类型
                    });
                    singleChoiceDialog.setPositiveButton("确定", (dialog, which) -> jumpNfcDeviceRecordUpload());
                    singleChoiceDialog.setNegativeButton("取消", (dialog, which) -> {

                    });
                    singleChoiceDialog.setTitle("请选择需要检查任务");
                    singleChoiceDialog.create().show();
                }
            } else {
                jumpNfcDeviceRecordUpload();
            }
        }

    }

    // filter cycle by type field
    private void filterCycleType(List<DeviceInspectItem.TypeItem> list) {
        // An empty type list leaves the edit attributes chosen by the caller. Otherwise the field
        // named by bean's type-field setting is read from attributesSpatical and stored in
        // devType, and the type item with that name overrides the edit attributes. For example,
        // with field TYPE, attributes {"TYPE":"A"} and items [A, B], item A's edit attributes are
        // used. With no matching item, devType is still set but the edit attributes stay as they
        // were.
        if (null == list || list.isEmpty()) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(bean.getType_Field_Spatical())) {
                if (null != attributesSpatical && attributesSpatical.has(bean.getType_Field_Spatical())) {
                    if (!TextUtils.isEmpty(attributesSpatical.getString(bean.getType_Field_Spatical()))) {
                        String filterType= attributesSpatical.getString(bean.getType_Field_Spatical());
                        this.devType = filterType;
                        DeviceInspectItem.TypeItem filterChoice = null;
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).getName().equals(filterType)) {
                                filterChoice = list.get(j);
                                break;
                            }
                        }
                        if (null != filterChoice) {
                            bean.setEdit_Attributes(filterChoice.getEdit_Attributes());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the inspection upload with the shared state chosen so far: bean with its edit
     * attributes, device id, project, tag UID, devType and coordinates.
     */
    private void jumpNfcDeviceRecordUpload() {
        mParentAty.addFragment(NfcDeviceRecordUpload.newInstance(bean, objectID, projectId, project, nfcNumber, null, 0, devType, device_X, device_Y), R.id.fl_main, "NfcDeviceRecordUpload");
    }

    @Override
    public void initViews() {
        super.initViews();
        mParentAty.set_Title_Text_Center("NFC设备检查");

        // When opened with a device id, the layer name from the arguments selects the
        // configuration. Then both the attribute query and the status check are sent. An unknown
        // name only shows a configuration-error toast.
        if (this.deviceId > 0){
            this.objectID = this.deviceId;
            if (null != deviceInspectItemHashMap && deviceInspectItemHashMap.containsKey(deviceName)){
                 bean=deviceInspectItemHashMap.get(deviceName);
                sendHttpQueryProperty(this.objectID);
                queryHaveUpload();
            }else {
                ToastUtils.showShort(mContext,"服务器配置文件有误，请联系工作人员");
            }


        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is queried again on every resume, for example after coming back from the
        // upload screen, so the button text follows the records on the server.
        if (objectID>0){
            nfcTipLy.setVisibility(View.GONE);
           queryHaveUpload();
        }else {
            nfcTipLy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onNfcDetect(final String nfcNumber) {
        // The UID is stored before the request so it is ready for the upload screen. The reply
        // arrives as code 1 and is handled by parseInforInfo.
        YLog.writeLog("onNfcDetect: uid " + nfcNumber);
        String tfidVirucsStr = getResources().getString(R.string.info_new_tag_found)
                + " (UID: " + nfcNumber + ")";

        ToastUtils.showShort(mContext,tfidVirucsStr);

        Map<String,Object> mFinishMap =new HashMap<>();
        mFinishMap.put("type","nfc_query");
        mFinishMap.put("id",SharedUtils.getUid(mContext));
        mFinishMap.put("projectId",projectId);
        mFinishMap.put("nfcNumber",nfcNumber);
        this.nfcNumber=nfcNumber;
        showDialog("正在加载，请稍后。。。");
        requestData(HTTP_GET_DEVICES_INSPECT_ONE, 1,
                Contants.getHttpUrl(), mFinishMap);
    }

    @Override
    public void reciveActivityResult(String nfcNumber) {
        // Results delivered through the activity take the same path as a direct tag scan.
        onNfcDetect(nfcNumber);
    }

    @Override
    protected void handleMsg(@NonNull Message msg) {
        // The loading dialog is dismissed before dispatch, so it closes on any reply. Flag "0"
        // means success; for "-1" the json string holds an error text, which most cases show as a
        // toast. A failed attribute query (code 2) shows nothing.
        String json = msg.getData().getString("json");
        String flag = msg.getData().getString("flag");
        dismissDialog();
        switch (msg.what) {
            case HTTP_GET_DEVICES_INSPECT_ONE:
                if (flag.equals("0")) {//成功
                    parseInforInfo(json);
                } else if (flag.equals("-1")) {
                    ToastUtils.showShort(mContext, json);
                }
                break;
            case HTTP_GET_DEVICES_INSPECT_TWO:
                if (flag.equals("0")){
                    autoGenerateLayout(json);
                }else if(flag.equals("-1")){
                }
                break;
            case HTTP_REQUEST_UPL_CHECK_UPLOAD:
                if (flag.equals("0")){
                    parseHaveUploadInfo(json);
                }else if(flag.equals("-1")){
                    ToastUtils.showShort(mContext,json);
                }

                break;
            case HTTP_REQUEST_UPL_CHECK_TASK:
                if (flag.equals("0")){
                    parseHaveTaskInfo(json);
                }else if(flag.equals("-1")){
                    ToastUtils.showShort(mContext,json);
                }
                break;
            case HTTP_REQUEST_UPL_CHECK_RECORDS:
                if (flag.equals("0")){
                    parseHaveTaskRecordInfo(json);
                }else if(flag.equals("-1")){
                    ToastUtils.showShort(mContext,json);
                }
                break;
        }

    }

    /**
     * The number of records returned is the number of checks already made in the current cycle
     * window, and it is compared with the task interval. With interval 3 and 2 records the button
     * reads "检查上报(2/3)" and stays enabled; with 3 records it is disabled and reads "已完成". With no
     * records the text shows the count already held by dev_task, and that count is not updated.
     */
    private void parseHaveTaskRecordInfo(String json) {
        try {
            YLog.writeLog("请求检查记录返回:"+json);
            JSONObject full = new JSONObject(json);
            int ret=full.getInt("ret");
            if (ret==0){
                JSONArray data = full.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    if (null != dev_task) {
                        dev_task.setHasCheckedIdsCount(data.length());
                    }
                    YLog.writeLog("已经存在记录个数:" + data.length() + " 待提交个数：" + dev_task.getInterval());
                    // 比对记录数与 周期
                    if (dev_task.getHasCheckedIdsCount() < dev_task.getInterval()) {
                        btnSubmit.setEnabled(true);
                        btnSubmit.setText("检查上报(" + dev_task.getHasCheckedIdsCount() + "/" + dev_task.getInterval() + ")");
                    } else {
                        btnSubmit.setEnabled(false);
                        btnSubmit.setText("已完成");
                    }
                } else {
                    // 比对记录数与 周期
                    btnSubmit.setText("检查上报(" + dev_task.getHasCheckedIdsCount() + "/" + dev_task.getInterval() + ")");
                }
            }else {
                String message = full.getString("message");
                ToastUtils.showShort(mContext, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one task row is parsed into dev_task. DateUtils.get_test then turns its cycle unit,
     * base date and the current time into a window whose two ends become st and et of the record
     * query (code 5). If either end is empty the button is disabled as not yet started, and
     * dev_task is kept. Several rows only show a toast and leave the button unchanged. No rows
     * fall back to the plain record check.
     */
    private void parseHaveTaskInfo(String json) {
        try {
            YLog.writeLog("请求周期返回信息:"+json);
            JSONObject full = new JSONObject(json);
            int ret=full.getInt("ret");
            if (ret==0){
                JSONArray data = full.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    if (data.length() == 1) { // 合理数据
                        JSONObject task = data.getJSONObject(0);
                        dev_task = new Gson().fromJson(task.toString(), Total.class);
                        // 有任务，
                        String[] get_test = DateUtils.get_test(task.getString("cycleunit"),
                                task.getString("basedate"), DateUtils.getCurrentTime());
                        if (null != get_test && !TextUtils.isEmpty(get_test[0]) && !TextUtils.isEmpty(get_test[1])) {
                            Map<String,Object> mFinishMap =new HashMap<>();
                            mFinishMap.put("type","query_records_by_cycle_task_by_id");
                            mFinishMap.put("tableName",bean.getTable_Name());
                            mFinishMap.put("id", SharedUtils.getUid(mContext));
                            mFinishMap.put("projectName",SharedUtils.getProject(mContext));
                            mFinishMap.put("layerName",bean.getName());
                            mFinishMap.put("devId",objectID);
                            mFinishMap.put("cycleId",dev_task.getCycleId());
                            mFinishMap.put("st", get_test[0]);
                            mFinishMap.put("et", get_test[1]);
                            showDialog("正在提交信息，请稍后...");
                            requestData(HTTP_REQUEST_UPL_CHECK_RECORDS, 1,
                                    Contants.getHttpUrl(), mFinishMap);
                        } else {
                            // 周期无法发送

                            btnSubmit.setEnabled(false);
                            btnSubmit.setText("设备周期未开始");
                        }

                    } else {
                        ToastUtils.showShort(mContext, "设备被同一个绑定多次");
                    }

                }else {
                    queryHaveUploadNormal();
                }

            }else {
                String message = full.getString("message");
                ToastUtils.showShort(mContext, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any existing record marks the device as submitted; only the text changes here, and the
     * enabled state is left as it was.
     */
    private void parseHaveUploadInfo(String json) {
        try {
            YLog.writeLog("信息:"+json);
            JSONObject full = new JSONObject(json);
            int ret=full.getInt("ret");
            if (ret==0){
                JSONArray data = full.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    btnSubmit.setText("已提交");
                } else {
                    btnSubmit.setText("检查上报");
                }

            }else {
                String message = full.getString("message");
                ToastUtils.showShort(mContext, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both the root view and a selected layer; otherwise only the NFC tip is shown. ly_root
     * is cleared first, so each new reply replaces the rows of the previous device.
     */
    private void autoGenerateLayout(String json) {
        if (null==rootView||bean==null){
            nfcTipLy.setVisibility(View.VISIBLE);
            return;
        }
        nfcTipLy.setVisibility(View.GONE);
        LinearLayout lyRoot = rootView.findViewById(R.id.ly_root);
        lyRoot.removeAllViews();
        YLog.writeLog("属性信息:"+json);
        try {
            JSONObject full = new JSONObject(json);
            JSONObject attributes = null;
            // getJSONArray throws when features is missing, which lands in the outer catch after
            // ly_root has been cleared, so no rows are shown.
            JSONArray features = full.getJSONArray("features");
            if (features!=null&&features.length()>0) {
                JSONObject feature0 = features.getJSONObject(0);
                if (null != feature0) {
                    attributes = feature0.getJSONObject("attributes");
                    this.attributesSpatical = attributes;
                }
                // Geometry errors are swallowed here so the attribute rows are still built. Only
                // point layers with both x and y replace the coordinates.
                try {
                    if (full.has("geometryType") && full.getString("geometryType").equals("esriGeometryPoint")) {
                        JSONObject geometry = feature0.getJSONObject("geometry");
                        if (null != geometry) {
                            if (geometry.has("x") && geometry.has("y")) {
                                device_X = geometry.getDouble("x");
                                device_Y = geometry.getDouble("y");
                            }
                        }
                    }
                }catch (Exception ee){

                }
            }

            // The header row shows the layer name and the device id, for example "泵站：12".
            LinearLayout nameLL = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null);
            TextView tv_title1 = (TextView) nameLL.findViewById(R.id.tv_title);
            tv_title1.setText(bean.getName() + "：" + objectID);
            tv_title1.setGravity(Gravity.LEFT);
            tv_title1.setTextColor(ContextCompat.getColor(mContext,android.R.color.black));
            nameLL.setBackgroundColor(ContextCompat.getColor(mContext,R.color.light_grey));
            lyRoot.addView(nameLL);
            String can_Search = bean.getCan_Search();
            YLog.writeLog("xy: ("+device_X+","+device_Y+") propertyText"+can_Search);
            // Can_Search lists entries split by ";", each "title@field" or "title@field@kind". For
            // "名称@NAME;照片@PIC@Photo", NAME becomes a text row and PIC a photo grid. Entries with
            // fewer than two parts, or whose field is missing from the attributes, are skipped. A
            // literal "null" value is shown as empty.
            if (!TextUtils.isEmpty(can_Search)) {
                String[] atts = can_Search.split(";");
                for (int i = 0; i < atts.length; i++) {
                    String[] att = atts[i].split("@");
                    if (att.length < 2) {
                        continue;
                    }
                    String attribute_name = att[1];
                    if (null != attributes && attributes.has(attribute_name)) {
                        String attribute_value = attributes.getString(attribute_name);
                        if (attribute_value.equalsIgnoreCase("null")) {
                            attribute_value = "";
                        }
                        if (null != att && att.length >= 2) {
                            String title = att[0];
                            if (att.length > 2) {
                                if (att[2].equals("Photo")) {
                                    LinearLayout mPicLayout = (LinearLayout) LayoutInflater.from(mContext)
                                            .inflate(R.layout.auto_generate_pic_item_layout, null);
                                    NoScroolGridView gridView = mPicLayout.findViewById(R.id.gv_pic);
                                    TextView tv_title = (TextView) mPicLayout.findViewById(R.id.gv_pic_text);
                                    tv_title.setText(title);
                                    lyRoot.addView(mPicLayout);

                                    try {
                                        // The field value is split on "," into picture names.
                                        // Tapping a cell opens ShowBigImageActivity with the
                                        // tapped index, the "look" mode and the whole list, using
                                        // request code 102. Setup errors are swallowed, which
                                        // leaves the titled grid empty.
                                        final ArrayList mPicNameList = Utils.StringToArrayList(attribute_value, ",");
                                        final LookGridAdapter mAdapter = new LookGridAdapter(mContext, mPicNameList);

                                        gridView.setAdapter(mAdapter);
                                        mAdapter.setListViewHeightBasedOnChildren(gridView);
                                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, ShowBigImageActivity.class);
                                                Bundle mBundle = new Bundle();
                                                mBundle.putInt("Id", i);
                                                mBundle.putString("type", "look");
                                                mBundle.putStringArrayList("picList", mPicNameList);
                                                intent.putExtras(mBundle);
                                                startActivityForResult(intent, 102);
                                            }
                                        });
                                    } catch (Exception e) {

                                    }


                                } else if (att[2].equals("Modify_time")) {
                                    LinearLayout mDirLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null);
                                    TextView tv_title = (TextView) mDirLayout.findViewById(R.id.tv_title);
                                    TextView tv_show_text = (TextView) mDirLayout.findViewById(R.id.tv_show_text);
                                    tv_title.setText(title);
                                    // The value is parsed as a long before formatting. A
                                    // non-numeric value throws into the outer catch, so this row
                                    // and every row after it are not added.
                                    tv_show_text.setText(DateUtils.getFormatTime(Long.parseLong(attribute_value)));
                                    lyRoot.addView(mDirLayout);

                                }else {
                                    LinearLayout mDirLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null);
                                    TextView tv_title = (TextView) mDirLayout.findViewById(R.id.tv_title);
                                    TextView tv_show_text = (TextView) mDirLayout.findViewById(R.id.tv_show_text);
                                    tv_title.setText(title);
                                    tv_show_text.setText(attribute_value);
                                    lyRoot.addView(mDirLayout);
                                }
                            } else {
                                LinearLayout mDirLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null);
                                TextView tv_title = (TextView) mDirLayout.findViewById(R.id.tv_title);
                                TextView tv_show_text = (TextView) mDirLayout.findViewById(R.id.tv_show_text);
                                tv_title.setText(title);
                                tv_show_text.setText(attribute_value);
                                lyRoot.addView(mDirLayout);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply to nfc_query, which maps the tag to a device id and a layer name. A match
     * switches the fragment to that device and sends the same two requests as initViews. A
     * non-zero ret only shows the server message.
     */
    private void parseInforInfo(String json) {
        try {
            YLog.writeLog("信息:"+json);
            JSONObject full = new JSONObject(json);
            int ret=full.getInt("ret");
            if (ret==0){
                JSONObject data = full.getJSONObject("data");
                int newObjectID = data.getInt("objectID");
                String layerName=data.getString("layerName");
                // A layer name with no local configuration does nothing here, not even a toast.
                // objectID keeps the previously shown device in that case.
                if (null != deviceInspectItemHashMap && deviceInspectItemHashMap.containsKey(layerName)){
                    objectID = newObjectID;
                    bean=deviceInspectItemHashMap.get(layerName);
                    // Each tag starts its device from its own state: the previous device's task,
                    // type, attributes and disabled button are not carried over.
                    dev_task = null;
                    devType = "";
                    attributesSpatical = null;
                    btnSubmit.setEnabled(true);
                    sendHttpQueryProperty(objectID);
                    queryHaveUpload();
                }

            }else {
                String message = full.getString("message");
                ToastUtils.showShort(mContext, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a task table the cycle task is queried first (code 4). Without one, the plain
     * record-exists check runs instead. Nothing is sent while bean is null.
     */
    private void queryHaveUpload(){
        // 先查询周期表
        if (bean!=null) {
            if (!TextUtils.isEmpty(bean.getTask_Table_Name())) { // 有周期表 查询周期里面是否存在数据
                YLog.writeLog("当前"+bean.getName()+ "Task_Table_Name!=null,发送请求查询");
                Map<String,Object> mFinishMap =new HashMap<>();
                mFinishMap.put("type","query_cycle_check_task_by_id");
                mFinishMap.put("tableName",bean.getTask_Table_Name());
                mFinishMap.put("id", SharedUtils.getUid(mContext));
                mFinishMap.put("projectName",SharedUtils.getProject(mContext));
                mFinishMap.put("devId",objectID);
                mFinishMap.put("layerName",bean.getName());
                showDialog("正在提交信息，请稍后...");
                requestData(HTTP_REQUEST_UPL_CHECK_TASK, 1,
                        Contants.getHttpUrl(), mFinishMap);
            } else { // 没有周期表，查询检查记录是否是否存在
                queryHaveUploadNormal();
            }
        }
    }

    /**
     * Also used when the task table has no row for the device. It asks whether any record exists
     * for this object in the layer's table and project; the reply arrives as code 3.
     */
    private void queryHaveUploadNormal() {
        if (null != bean) { // 没有周期表，查询检查记录是否是否存在
            YLog.writeLog("当前"+bean.getName()+ "Task_Table_Name==null");
            Map<String, Object> mFinishMap = new HashMap<>();
            mFinishMap.put("type", "nfc_inspect_record_exist");
            mFinishMap.put("tableName", bean.getTable_Name());
            mFinishMap.put("id", SharedUtils.getUid(mContext));
            mFinishMap.put("objectID", objectID);
            mFinishMap.put("projectId", projectId);
            showDialog("正在提交信息，请稍后...");
            requestData(HTTP_REQUEST_UPL_CHECK_UPLOAD, 1,
                    Contants.getHttpUrl(), mFinishMap);
        }
    }

    /**
     * With no stored device list the map stays empty, so every lookup by layer name fails.
     */
    private void initData() {
      User user=Utils.analyseUserMsg(SharedUtils.getUserDetails(mContext));
      if (null != user){
          project=user.getProject();
          projectId=user.getFid();
      }
      String autoDeviceList = SharedUtils.get_Device_inpect_list(mContext, "");
      if (!TextUtils.isEmpty(autoDeviceList)){
          Gson gson=new Gson();
          TypeToken<List<DeviceInspectItem>> typeToken = new TypeToken<List<DeviceInspectItem>>(){};
          // TypeToken keeps the generic element type, so Gson builds DeviceInspectItem objects
          // rather than untyped maps.
          List<DeviceInspectItem> list = gson.fromJson(autoDeviceList, typeToken.getType());
          for (DeviceInspectItem item:list){
              deviceInspectItemHashMap.put(item.getName(),item);
          }
      }
    }

    /**
     * Queries the layer URL for features whose configured NFC id field equals the given id,
     * returning all fields as JSON. For URL ".../0", field OBJECTID and id 12 the request is
     * ".../0/query?f=json&outFields=*&where=OBJECTID=12". The reply arrives as code 2 for
     * autoGenerateLayout.
     */
    void sendHttpQueryProperty(int nfcUtil) {

        if (bean == null) {
            return;
        }
        String devURL = bean.getURL();

        devURL += "/query?f=json&outFields=*&where=" + bean.getNFC_ID() + "=" + nfcUtil;
        String uid = SharedUtils.getUid(mContext);
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("id", uid);
        requestData(HTTP_GET_DEVICES_INSPECT_TWO,
                0, devURL, maps);
    }
}
