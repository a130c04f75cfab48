/*
 * A full-screen popup that collects a filter made of a date range or a single date plus a search
 * text, and hands the result to a FilterCallback. A checkbox switches between two input layouts.
 * Each date field starts with placeholder text, and confirm compares against that literal text to
 * tell whether a date was picked. Tapping a date field greys every date field, builds a fresh
 * CustomDatePicker bound to that field and shows it. Confirm reads the fields, calls one callback
 * method and dismisses. The owner should call onDestory to release the picker.
 */
package com.evlalio.until.view.datepicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.until.ToastUtils;

public class FilterPopWindow extends PopupWindow implements View.OnClickListener{

    private final Context context;
    /**
     * May be null; every callback call below checks for null first, so the popup still works
     * without a listener.
     */
    private FilterCallback mListener;
    private final View view;

    /**
     * 自定义的日期选择器
     */
    private CustomDatePicker mDatePicker;

    /**
     * Checked means range mode (start and end date) and unchecked means single-date mode; onClick
     * reads this to decide which fields to use.
     */
    private CheckBox typecheckbox;
    private LinearLayout ll_filter;
    private LinearLayout ll_querybyDay;
    private LinearLayout ll_querybyNormal;

    private TextView tv_filter_start_time;
    private TextView tv_filter_end_time;
    private TextView tv_selected_date;
    private TextView tv_search_text;
    private ImageView iv_clear;
    private TextView tv_confirm;
    private TextView tv_cancel;

    private TextView tv_start_time_line;
    private TextView tv_end_time_line;
    private TextView tv_selected_date_line;

    /**
     * exitFilter reports a cancel. onSelectDayConfirm gets two different dates.
     * onSelectCountConfirm gets a single date, or an empty string when no valid date was chosen.
     */
    public interface FilterCallback {
        void exitFilter();
        void onSelectDayConfirm(String startday, String endday,String searchText);
        void onSelectCountConfirm(String selectedDay,String searchText);
    }

    public FilterPopWindow(Context context,FilterCallback mListener) {
        super(context);
        this.context = context;
        this.mListener = mListener;
        view = LayoutInflater.from(context).inflate(R.layout.filter_popwindow_layout, null);
        setContentView(view);
        findViews();
        initPopupWindow();
    }

    private void findViews() {

        typecheckbox = view.findViewById(R.id.filter_type_choose);
        ll_filter = view.findViewById(R.id.ll_filter);
        ll_querybyDay = view.findViewById(R.id.ll_querybyDay);
        ll_querybyNormal = view.findViewById(R.id.ll_querybyNormal);
        tv_filter_start_time = view.findViewById(R.id.tv_filter_start_time);
        tv_filter_end_time = view.findViewById(R.id.tv_filter_end_time);
        tv_selected_date = view.findViewById(R.id.tv_selected_date);
        tv_search_text = view.findViewById(R.id.tv_search_text);
        iv_clear = view.findViewById(R.id.iv_clear);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        tv_start_time_line = view.findViewById(R.id.tv_start_time_line);
        tv_end_time_line = view.findViewById(R.id.tv_end_time_line);
        tv_selected_date_line= view.findViewById(R.id.tv_selected_date_line);

        // The check is set before the change listener is attached, so no listener fires, and
        // updateUI(true) is called directly to make the layout match.
        typecheckbox.setChecked(true);

        updateUI(true);

        iv_clear.setOnClickListener(this);

        typecheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateUI(isChecked);
            }
        });

        tv_selected_date.setOnClickListener(this);
        tv_filter_start_time.setOnClickListener(this);
        tv_filter_end_time.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * 初始化日期
     */
    private void initDatePicker(final TextView tvTime, final TextView tvTimeLine){
        // Fixed lower bound of the picker range; the upper bound is the current time, so later
        // dates cannot be chosen.
        long beginTimestamp = DateFormatUtils.str2Long("2009-05-01", false);// 2009-05-01 00:00:00的时间戳
        long endTimestamp = System.currentTimeMillis(); // 当前时间的时间戳

        // A field still showing any of the three placeholders is set to today's date first, so
        // show() receives a date string rather than placeholder text.
        if (tvTime != null && (tvTime.getText().toString().equals("开始日期") || tvTime.getText().toString().equals("结束日期") || tvTime.getText().toString().equals("选择日期"))){
            tvTime.setText(DateFormatUtils.long2Str(endTimestamp, false));
        }

        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // After a pick, the chosen field's text and its underline turn to the primary
                // colour, which marks that field as the one just set.
                if (tvTime != null && tvTimeLine != null){
                    tvTime.setText(DateFormatUtils.long2Str(timestamp, false));
                    tvTime.setTextColor(context.getResources().getColor(cn.weldalia.www.runback.R.color.colorPrimary));
                    tvTimeLine.setBackgroundResource(cn.weldalia.www.runback.R.color.colorPrimary);
                }
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mDatePicker.setCanShowAnim(false);
    }

    /**
     * Greys all three date texts and their underlines; it runs before each picker opens, so only
     * the field just picked ends up highlighted.
     */
    private void initLayout() {
        tv_filter_start_time.setTextColor(ContextCompat.getColor(context,cn.weldalia.www.runback.R.color.gray));
        tv_start_time_line.setBackgroundColor(ContextCompat.getColor(context,cn.weldalia.www.runback.R.color.gray));

        tv_filter_end_time.setTextColor(ContextCompat.getColor(context,cn.weldalia.www.runback.R.color.gray));
        tv_end_time_line.setBackgroundColor(ContextCompat.getColor(context,cn.weldalia.www.runback.R.color.gray));

        tv_selected_date.setTextColor(ContextCompat.getColor(context,cn.weldalia.www.runback.R.color.gray));
        tv_selected_date_line.setBackgroundColor(ContextCompat.getColor(context,cn.weldalia.www.runback.R.color.gray));
    }

    /**
     * Checked shows ll_querybyNormal and hides ll_querybyDay, and unchecked does the reverse; the
     * checkbox label is changed to match the mode.
     */
    private void updateUI(boolean ischecked){
        if (ischecked){
            ll_querybyDay.setVisibility(View.GONE);
            ll_querybyNormal.setVisibility(View.VISIBLE);
            typecheckbox.setText("按区间选择");
        }else {
            ll_querybyDay.setVisibility(View.VISIBLE);
            ll_querybyNormal.setVisibility(View.GONE);
            typecheckbox.setText("按日期选择");
        }
    }

    private void initPopupWindow() {

        // 宽高铺满
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置Popup是否获取焦点
        setFocusable(true);
        // 不允许在外点击消失
        setOutsideTouchable(false);

        // 设置动画
        setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置背景颜色
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 当弹出PopupWindow的时候，背景是一个暗色的效果

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height =  ll_filter.getBottom();
                float y= event.getY();
                int action = event.getAction();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_confirm:
                boolean isChecked = typecheckbox.isChecked(); //true 是按区间 false 按日期
                String searchText = tv_search_text.getText().toString();
                if (isChecked){
                    String startDay = tv_filter_start_time.getText().toString();
                    // 0 means "not picked": the value stays 0 while the field still shows its
                    // placeholder.
                    long startT = 0;
                    if (!startDay.equals("开始日期")){
                        startT = DateFormatUtils.str2Long(startDay, false);
                    }

                    String endDay = tv_filter_end_time.getText().toString();
                    long endT = 0;
                    if (!endDay.equals("结束日期")){
                        endT = DateFormatUtils.str2Long(endDay, false);
                    }
                    // If either end is missing, the range is dropped and onSelectCountConfirm gets
                    // an empty date with the search text; both branches pass the search text or an
                    // empty string.
                    if (endT == 0 || startT == 0){
                        if (!TextUtils.isEmpty(searchText)){
                            if (mListener != null){
                                mListener.onSelectCountConfirm("",searchText);
                            }
                        }else {
                            if (mListener != null){
                                mListener.onSelectCountConfirm("","");
                            }
                        }
                        dismiss();
                        return;
                    }else {
                        // A reversed range shows a toast and returns before dismiss(), so the
                        // popup stays open for correction.
                        if (endT < startT){
                            ToastUtils.showShort(context,"结束时间小于开始时间");
                            return;
                        }
                        if (mListener != null){
                            // A start equal to the end is reported as a single day through
                            // onSelectCountConfirm, not as a range.
                            if (endT == startT){
                                mListener.onSelectCountConfirm(startDay, searchText);
                            }else {
                                mListener.onSelectDayConfirm(startDay, endDay, searchText);
                            }
                        }
                    }
                }else {
                    String selectedDate = tv_selected_date.getText().toString();
                    // With no date picked, the search text alone is sent and the popup closes.
                    // With no search text, or with a null listener, a toast is shown instead and
                    // the popup stays open.
                    if (selectedDate.equals("选择日期")){
                        if (!TextUtils.isEmpty(searchText)){
                            if (mListener != null){
                                mListener.onSelectCountConfirm("",searchText);
                                dismiss();
                                return;
                            }
                        }
                        ToastUtils.showShort(context,"选择有效的时间");
                        return;
                    }else {
                        if (mListener != null){
                            mListener.onSelectCountConfirm(selectedDate, searchText);
                        }
                    }
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                // Closes first, then tells the listener that filtering was abandoned.
                dismiss();
                if (mListener != null){
                    mListener.exitFilter();
                }
                break;
            case R.id.iv_clear:
                // Restoring the exact placeholder strings makes confirm treat every date as unset
                // again.
                tv_filter_start_time.setText("开始日期");
                tv_filter_end_time.setText("结束日期");
                tv_selected_date.setText("选择日期");
                tv_search_text.setText("");
                initLayout();
                break;
            case R.id.tv_selected_date:
                // Resets the highlights, binds a new picker to the single-date field and its
                // underline, and opens it at the field's current text.
                initLayout();
                initDatePicker(tv_selected_date, tv_selected_date_line);
                mDatePicker.show(tv_selected_date.getText().toString());
                break;

            // Same flow as the single-date field, applied to the range start.
            case R.id.tv_filter_start_time:
                initLayout();
                initDatePicker(tv_filter_start_time, tv_start_time_line);
                mDatePicker.show(tv_filter_start_time.getText().toString());
                break;
            // Same flow applied to the range end; the start/end order is only checked later, in
            // confirm.
            case R.id.tv_filter_end_time:
                initLayout();
                initDatePicker(tv_filter_end_time,tv_end_time_line);
                mDatePicker.show(tv_filter_end_time.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Releases only the most recent picker, and does nothing when no date field was ever tapped.
     */
    public void onDestory() {
        if (mDatePicker != null){
            mDatePicker.onDestroy();
        }
    }

    /**
     * A null or empty number is ignored, so the existing search text is kept in that case.
     */
    public void setSearchTextByNfcNumber(String number){
        if (tv_search_text != null && !TextUtils.isEmpty(number)){
            tv_search_text.setText(number);
        }
    }
}
