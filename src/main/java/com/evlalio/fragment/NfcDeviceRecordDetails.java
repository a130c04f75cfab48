/*
 * Builds a read-only detail screen for one record from two fragment arguments: a field-spec string
 * and the JSON text of the record's values. newInstance packs both into the arguments Bundle, and
 * onCreate reads them back into edit_Attributes and valueJson. onCreateView inflates the layout
 * and hands its root to course, which parses the spec and appends one block of views per field to
 * the ly_root container. Each spec entry picks a widget by its type tag and looks up its value in
 * valueJson by key, and radio and checkbox groups take their option lists from a stored JSON
 * config through parseSelectValueList. Radio buttons and checkboxes are set non-clickable, so they
 * only display values, while tapping a photo thumbnail opens a full-size viewer.
 */
package com.evlalio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.activity.ShowBigImageActivity;
import com.evlalio.adapter.LookGridAdapter;
import com.evlalio.until.SharedUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.log.YLog;
import com.evlalio.until.view.NoScroolGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NfcDeviceRecordDetails extends BaseFragment {
    public final static String TAG = NfcDeviceRecordDetails.class.getSimpleName();

    /**
     * Bundle keys: ARG_ARTICLE carries the field-spec string and ARG_PARMS2 the JSON text of the
     * record's values.
     */
    private static final String ARG_ARTICLE = "parms";
    private static final String ARG_PARMS2 = "parms2";
    /**
     * Spec string of entries separated by ';', each either 'name@key' or 'name@key@Type', with a
     * fourth '@' part naming an option set for the group types; parsed by course.
     */
    private String edit_Attributes;
    /**
     * Record values keyed by the second part of each spec entry; stays null if no arguments were
     * set or if parsing the text throws JSONException.
     */
    private JSONObject valueJson;

    /**
     * Both strings go into the arguments Bundle rather than into fields, so they are still
     * available when the framework recreates the fragment; onCreate reads them back.
     */
    public static NfcDeviceRecordDetails newInstance(String param1, String param2) {
        NfcDeviceRecordDetails fragment = new NfcDeviceRecordDetails();
        Bundle args = new Bundle();
        args.putString(ARG_ARTICLE, param1);
        args.putString(ARG_PARMS2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            edit_Attributes = getArguments().getString(ARG_ARTICLE);
            try {
                // A JSONException here leaves valueJson null, and the log line below still runs.
                valueJson = new JSONObject(getArguments().getString(ARG_PARMS2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            YLog.writeLog("--收到参数bean：" + edit_Attributes + " \n values:" + valueJson);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YLog.writeLog(getClass().getName() + ".onCreateView()");
        // The views are built on the inflated root before it is returned, because course finds
        // ly_root through the view it is given.
        View root = inflater.inflate(getLayoutId(), container, false);
        course(root);
        return root;
    }

    @Override
    public void findViews() {
        // Hides the ly_root_edit area of the layout, so only the filled-in read-only fields are
        // visible.
        findViewById(R.id.ly_root_edit).setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        // Sets the centered title on the hosting activity.
        mParentAty.set_Title_Text_Center("记录详情");
    }

    /**
     * Clears ly_root and refills it from the spec, one block per ';'-separated entry, and returns
     * the same view it was given. Each entry is split on '@': part 0 is the label, part 1 the key
     * into valueJson, and an optional part 2 picks the widget. Entries with fewer than two parts
     * are skipped, and an unknown part-2 tag adds nothing. For example, 'Pressure@p1@Double' shows
     * the label 'Pressure' and valueJson.getDouble("p1"), while 'Owner@owner' with no type shows
     * getString("owner") as text.
     */
    public View course(View view) {
        LinearLayout ly_root = (LinearLayout) view.findViewById(R.id.ly_root);
        // Clearing first means a second call on the same view rebuilds the list instead of
        // appending a duplicate copy.
        ly_root.removeAllViews();
        // A local copy is used so the region prefix added below never changes the field; otherwise
        // each rebuild would prepend one more region label.
        String edit_Attributes = this.edit_Attributes;
        // When the project-region setting is on and the record has a non-empty project_region, a
        // Label entry with the subsidiary caption is put in front, so the region name shows first.
        // For example, region 'East' turns the spec into the caption plus '@East@Label;' followed
        // by the original entries.
        if (SharedUtils.getProjectRegion(mContext)) {
            String project_region = null;
            try {
                project_region = valueJson.getString("project_region");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(project_region)) {
                edit_Attributes = "子公司:@" + project_region + "@Label;" + edit_Attributes;
            }
        }
        // Empty pieces produced by a trailing or doubled ';' are skipped by the check inside the
        // loop.
        if (edit_Attributes != null && !TextUtils.isEmpty(edit_Attributes)) {
            String[] parms = edit_Attributes.split(";");
            for (int i = 0; i < parms.length; i++) {
                if (!TextUtils.isEmpty(parms[i])) {
                    String[] parm = parms[i].split("@");
                    if (parm != null && parm.length >= 2) {
                        String showName = parm[0]; // 显示的属性名称
                        String savePm = parm[1];
                        if (parm.length > 2) {
                            // Label entries show part 1 of the spec itself as indented text under
                            // a section title, not a value from valueJson; the region entry added
                            // above depends on this.
                            if (parm[2].equals("Label")) {
                                LinearLayout ly_network_monitor = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null);
                                TextView tv_title = (TextView) ly_network_monitor.findViewById(R.id.tv_title);
                                tv_title.setText(showName);
                                ly_root.addView(ly_network_monitor);

                                TextView text = new TextView(mContext);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // A 16dp left margin, converted to pixels for the screen density,
                                // matches the indent used by the option rows further down.
                                int left = Utils.dip2px(mContext, 16f);
                                layoutParams.setMargins(left, 0, 0, 0);
                                text.setLayoutParams(layoutParams);
                                text.setText(parm[1]);
                                ly_root.addView(text);

                            } else if (parm[2].equals("Photo")) {
                                // Photo entries read the value under the key as a comma-separated
                                // list of picture names; for example, 'a.jpg,b.jpg' gives a grid
                                // of two thumbnails under the title.
                                LinearLayout auto_generate_pic_item_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.auto_generate_pic_item_layout, null);
                                NoScroolGridView gv_pic = (NoScroolGridView) auto_generate_pic_item_layout.findViewById(R.id.gv_pic);
                                TextView gv_pic_text = (TextView) auto_generate_pic_item_layout.findViewById(R.id.gv_pic_text);
                                gv_pic_text.setText(showName);


                                // Any exception here, such as a missing key, leaves the grid
                                // without an adapter, but the titled block is still added after
                                // the catch.
                                try {
                                    // Declared final so that the click listener below can capture
                                    // it and hand the whole list to the viewer.
                                    final ArrayList<String> mPicNameList = Utils.StringToArrayList(valueJson.getString(savePm), ",");
                                    if (mPicNameList != null && !mPicNameList.isEmpty()) {
                                        final LookGridAdapter adapter = new LookGridAdapter(mContext, mPicNameList);
                                        gv_pic.setAdapter(adapter);
                                        adapter.setListViewHeightBasedOnChildren(gv_pic);

                                        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long eq) {
                                                Intent intent = new Intent();
                                                intent.setClass(mContext, ShowBigImageActivity.class);
                                                Bundle bundle = new Bundle();
                                                // The viewer receives the tapped position as 'Id',
                                                // the type 'look' and the full list of picture
                                                // names.
                                                bundle.putInt("Id", position);
                                                bundle.putString("type", "look");
                                                bundle.putStringArrayList("picList", mPicNameList);
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, 100);
                                            }
                                        });
                                    }
                                } catch (Exception e) {

                                }
                                ly_root.addView(auto_generate_pic_item_layout);
                            } else if (parm[2].equals("Modify_time")) {
                                // Modify_time fields are not displayed
                            } else if (parm[2].equals("Select")) {
                                // Select entries show the stored string as plain text, the same
                                // way as an entry with no type tag.
                                LinearLayout device_text_item_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null);
                                TextView tv_title = (TextView) device_text_item_layout.findViewById(R.id.tv_title);
                                TextView tv_show_text = (TextView) device_text_item_layout.findViewById(R.id.tv_show_text);
                                tv_title.setText(showName);
                                try {
                                    tv_show_text.setText(valueJson.getString(savePm));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ly_root.addView(device_text_item_layout);

                            } else if (parm[2].equals("Radio_Group")) {

                                LinearLayout security_title_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null);
                                TextView tv_title = (TextView) security_title_item.findViewById(R.id.tv_title);
                                tv_title.setText(showName);
                                ly_root.addView(security_title_item);

                                // Part 3 names an option set in the stored config;
                                // parseSelectValueList turns it into entries of the form 'label'
                                // or 'label@value'.
                                String valueString = parm[3];
                                List<String> valueArray = parseSelectValueList(valueString);
                                LinearLayout contLayout = new LinearLayout(mContext);
                                contLayout.setOrientation(LinearLayout.VERTICAL);
                                // Zero width with weight 1 inside a row weight sum of 3 gives each
                                // button a third of the row, so a short last row keeps the same
                                // column widths.
                                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                        0,
                                        RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                                // b advances only in the inner loop, which places up to three
                                // options per row; for example, 7 options give rows of 3, 3 and 1.
                                for (int b = 0; b < valueArray.size(); ) {
                                    LinearLayout rowLayout = new LinearLayout(mContext);
                                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    LinearLayout.LayoutParams linearLayoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    int left = Utils.dip2px(mContext, 16f);
                                    linearLayoutParms.setMargins(left, 0, 0, 0);
                                    rowLayout.setLayoutParams(linearLayoutParms);
                                    rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                                    //设置比例
                                    rowLayout.setWeightSum(3);

                                    for (int j = 0; j < 3 && b < valueArray.size(); j++, b++) {
                                        RadioButton text_radio = new RadioButton(mContext);
                                        // a > 0 means the option has the form 'label@value': the
                                        // label is shown and the value is compared. With no '@',
                                        // or with '@' at index 0, the whole string serves as both
                                        // label and value.
                                        int a = valueArray.get(b).indexOf("@");
                                        text_radio.setText(a > 0 ? valueArray.get(b).substring(0, a) : valueArray.get(b));
                                        try {
                                            if (a > 0) {
                                                // Coded options compare their value with the
                                                // record's int. For example, 'Normal@1' is checked
                                                // when the key holds 1, or "1", since getInt
                                                // converts numeric strings. Plain options compare
                                                // the whole string with the stored string.
                                                if (valueArray.get(b).substring(a + 1).equals(String.valueOf(valueJson.getInt(savePm)))) {
                                                    text_radio.setChecked(true);
                                                }
                                            } else if (valueArray.get(b).equals(valueJson.getString(savePm))) {
                                                text_radio.setChecked(true);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The buttons sit in plain LinearLayouts rather than a
                                        // RadioGroup, so their checked state comes only from the
                                        // data matched above.
                                        text_radio.setClickable(false);
                                        rowLayout.addView(text_radio, layoutParams);
                                    }
                                    contLayout.addView(rowLayout);
                                }
                                ly_root.addView(contLayout);
                            } else if (parm[2].equals("CheckBox_Group")) {
                                LinearLayout security_title_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.security_title_item, null);
                                TextView tv_title = (TextView) security_title_item.findViewById(R.id.tv_title);
                                tv_title.setText(showName);
                                ly_root.addView(security_title_item);

                                String valueString = parm[3];
                                List<String> valueArray = parseSelectValueList(valueString);
                                // Stays null if the key is missing or the lookup throws, and then
                                // no box is checked.
                                ArrayList<String> valueList = null;
                                try {
                                    // The stored value is a comma-separated list of the selected
                                    // values, for example '1,3'.
                                    valueList = Utils.StringToArrayList(valueJson.getString(savePm), ",");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                LinearLayout contLayout = new LinearLayout(mContext);
                                contLayout.setOrientation(LinearLayout.VERTICAL);
                                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                        0,
                                        RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                                for (int b = 0; b < valueArray.size(); ) {
                                    LinearLayout rowLayout = new LinearLayout(mContext);
                                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    LinearLayout.LayoutParams linearLayoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    int left = Utils.dip2px(mContext, 16f);
                                    linearLayoutParms.setMargins(left, 0, 0, 0);
                                    rowLayout.setLayoutParams(linearLayoutParms);
                                    rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                                    //设置比例
                                    rowLayout.setWeightSum(3);

                                    for (int j = 0; j < 3 && b < valueArray.size(); j++, b++) {
                                        CheckBox text_radio = new CheckBox(mContext);
                                        int a = valueArray.get(b).indexOf("@");
                                        text_radio.setText(a > 0 ? valueArray.get(b).substring(0, a) : valueArray.get(b));
                                        if (valueList != null && !valueList.isEmpty()) {
                                            // An option is checked when its value, or its whole
                                            // string for plain options, appears in the stored
                                            // list; for example, 'Leak@3' is checked for the
                                            // stored value '1,3'.
                                            if (valueList.contains(a > 0 ? valueArray.get(b).substring(a + 1) : valueArray.get(b))) {
                                                text_radio.setChecked(true);
                                            }
                                        }
                                        text_radio.setClickable(false);
                                        rowLayout.addView(text_radio, layoutParams);
                                    }
                                    contLayout.addView(rowLayout);
                                }
                                ly_root.addView(contLayout);
                            } else if (parm[2].equals("CheckBox")) {
                                LinearLayout auto_generate_checkbox_item_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.auto_generate_checkbox_item_layout, null);
                                TextView text = (TextView) auto_generate_checkbox_item_layout.findViewById(R.id.text);
                                CheckBox cb_text = (CheckBox) auto_generate_checkbox_item_layout.findViewById(R.id.cb_text);
                                text.setText(showName);
                                try {
                                    // The box is checked only when the stored int is exactly 1;
                                    // any other number leaves it clear.
                                    cb_text.setChecked(valueJson.getInt(savePm) == 1);
                                    cb_text.setClickable(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ly_root.addView(auto_generate_checkbox_item_layout);
                            } else if (parm[2].equals("Double") || parm[2].equals("Int")) {
                                LinearLayout device_text_item_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null);
                                TextView tv_title = (TextView) device_text_item_layout.findViewById(R.id.tv_title);
                                TextView tv_show_text = (TextView) device_text_item_layout.findViewById(R.id.tv_show_text);
                                tv_title.setText(showName);
                                try {
                                    // Int keys go through getInt, so a stored 3.7 displays as 3.
                                    // Double keys go through String.valueOf(double), so a stored 5
                                    // displays as 5.0.
                                    if (parm[2].equals("Int")) {
                                        tv_show_text.setText(String.valueOf(valueJson.getInt(savePm)));
                                    } else {
                                        tv_show_text.setText(String.valueOf(valueJson.getDouble(savePm)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ly_root.addView(device_text_item_layout);
                            }
                        } else {
                            // Entries with only a name and a key show the stored string as text;
                            // if the key is missing, the value view keeps its inflated content.
                            LinearLayout device_text_item_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.device_text_item_layout, null);
                            TextView tv_title = (TextView) device_text_item_layout.findViewById(R.id.tv_title);
                            TextView tv_show_text = (TextView) device_text_item_layout.findViewById(R.id.tv_show_text);
                            tv_title.setText(showName);
                            try {
                                tv_show_text.setText(valueJson.getString(savePm));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ly_root.addView(device_text_item_layout);
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * Looks up an option list by key in the JSON config saved through SharedUtils, inside its
     * 'Value_Sets' object. String items are kept unchanged, and objects that have both 'msg' and
     * 'value' become 'msg@value'. Objects missing either field are dropped, and any other item
     * type is added through toString. Returns an empty list when the config is empty, the key is
     * absent or parsing fails, and the group then shows only its title.
     */
    private List<String> parseSelectValueList(String valueStr) {
        List<String> valueList = new ArrayList<>();
        String selectValues = SharedUtils.get_Device_inpect_select_item(mContext, "");
        if (!TextUtils.isEmpty(selectValues)) {
            try {
                JSONObject valueObj = new JSONObject(selectValues);
                JSONObject selItemJs = valueObj.getJSONObject("Value_Sets");
                if (selItemJs.has(valueStr)) {
                    JSONArray itemArray = selItemJs.getJSONArray(valueStr);
                    if (itemArray != null && itemArray.length() > 0) {
                        for (int b = 0; b < itemArray.length(); b++) {
                            if (itemArray.opt(b) instanceof String) {
                                valueList.add(itemArray.getString(b));
                            } else if (itemArray.opt(b) instanceof JSONObject) {
                                if (itemArray.getJSONObject(b).has("value")
                                        && itemArray.getJSONObject(b).has("msg")) {
                                    // For example, {"msg":"Normal","value":1} becomes 'Normal@1',
                                    // which course splits back apart at the first '@'.
                                    valueList.add(itemArray.getJSONObject(b).getString("msg") + "@" + itemArray.getJSONObject(b).getString("value"));
                                }
                            } else {
                                valueList.add(itemArray.opt(b).toString());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueList;
    }

    @Override
    public int getLayoutId() {
        // The inflated layout must contain ly_root, which course fills, and ly_root_edit, which
        // findViews hides.
        return R.layout.fragment_nfc_device_inspect_details;
    }
}
