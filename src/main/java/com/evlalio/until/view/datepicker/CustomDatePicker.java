/*
 * Builds a bottom-anchored, full-width dialog in code, with cancel and confirm buttons over
 * NumberPicker wheels for year, month and day, plus hour and minute wheels in a row that can be
 * hidden. One Calendar, mSelectedTime, holds the current choice. Each wheel change reads all
 * wheels into it, clamps it between the begin and end times, then rebuilds every wheel's range
 * from it, so no wheel offers a date outside the limits. show parses the starting text, clamps it
 * and fills the wheels; confirm reads the wheels once more and passes the timestamp to the
 * callback.
 */
package com.evlalio.until.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期（可选时分）选择对话框：年、月、日（时、分）滚轮，范围限定在 begin 与 end 之间
 */
public class CustomDatePicker implements View.OnClickListener {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context mContext;
    /**
     * Not final because onDestroy clears it, after which onClick skips the callback.
     */
    private Callback mCallback;
    private final Calendar mBeginTime;
    private final Calendar mEndTime;
    /**
     * Shared by the wheel listener, show and onClick, and always updated in place.
     */
    private final Calendar mSelectedTime;

    /**
     * Stays null when the constructor gets no context or a begin time not before the end time, and
     * again after onDestroy; show and setCancelable then do nothing.
     */
    private Dialog mPickerDialog;
    private NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker;
    private LinearLayout mTimeUnits;

    /**
     * Decides whether the hour and minute wheels are read into the selection and whether confirm
     * zeroes them.
     */
    private boolean mCanShowPreciseTime = true;
    /**
     * Only applied when updatePickers next sets the wheel ranges.
     */
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mContext = context;
        mCallback = callback;
        mBeginTime = Calendar.getInstance();
        mBeginTime.setTimeInMillis(beginTimestamp);
        mEndTime = Calendar.getInstance();
        mEndTime.setTimeInMillis(endTimestamp);
        mSelectedTime = Calendar.getInstance();
        // The dialog is built only for a valid range, but the calendars are always created so
        // later calls never meet null calendars.
        if (context != null && beginTimestamp < endTimestamp) {
            initView();
        }
    }

    private void initView() {
        mPickerDialog = new Dialog(mContext);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = createButton("取消");
        // The tags tell the two buttons apart in the shared onClick.
        cancel.setTag("cancel");
        TextView title = new TextView(mContext);
        title.setText("选择日期");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        TextView confirm = createButton("确定");
        confirm.setTag("confirm");
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A zero width with weight 1 makes the title take all space left between the buttons,
        // which keep their natural size.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        mYearPicker = createPicker(wheels);
        mMonthPicker = createPicker(wheels);
        mDayPicker = createPicker(wheels);
        mTimeUnits = new LinearLayout(mContext);
        mTimeUnits.setOrientation(LinearLayout.HORIZONTAL);
        // Hour and minute sit in their own row, so a single visibility call hides both.
        mHourPicker = createPicker(mTimeUnits);
        mMinutePicker = createPicker(mTimeUnits);
        wheels.addView(mTimeUnits);
        root.addView(wheels);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Order matters: the wheels are read first, the result is clamped to the allowed
                // range, and only then are the ranges rebuilt, so no wheel keeps a value outside
                // its new bounds.
                readPickers();
                clampSelected();
                updatePickers();
            }
        };
        mYearPicker.setOnValueChangedListener(listener);
        mMonthPicker.setOnValueChangedListener(listener);
        mDayPicker.setOnValueChangedListener(listener);
        mHourPicker.setOnValueChangedListener(listener);
        mMinutePicker.setOnValueChangedListener(listener);

        mPickerDialog.setContentView(root);
        Window window = mPickerDialog.getWindow();
        if (window != null) {
            // Bottom gravity with MATCH_PARENT width shows the dialog as a full-width sheet at the
            // foot of the screen.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    private TextView createButton(String text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9));
        // Converts 12 dp to pixels; at density 3.0 that is 36 px of padding on each side.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private NumberPicker createPicker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(mContext);
        // Stops the inner edit field from taking focus, so the wheels cannot be typed into.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private void readPickers() {
        int year = mYearPicker.getValue();
        // The month wheel shows 1 to 12, while Calendar months count from 0.
        int month = mMonthPicker.getValue() - 1;
        // The day is set to 1 before the year and month change, so a day past the new month's end
        // cannot roll into the next month. Going from January 31 to February, for example, day 31
        // is capped to 28 or 29 by the maximum computed next.
        mSelectedTime.set(Calendar.DAY_OF_MONTH, 1);
        mSelectedTime.set(Calendar.YEAR, year);
        mSelectedTime.set(Calendar.MONTH, month);
        int maxDay = mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        mSelectedTime.set(Calendar.DAY_OF_MONTH, Math.min(mDayPicker.getValue(), maxDay));
        if (mCanShowPreciseTime) {
            mSelectedTime.set(Calendar.HOUR_OF_DAY, mHourPicker.getValue());
            mSelectedTime.set(Calendar.MINUTE, mMinutePicker.getValue());
        }
    }

    /**
     * Moves the selection onto the nearer bound when it falls outside the range; a time between
     * the bounds is left unchanged.
     */
    private void clampSelected() {
        if (mSelectedTime.before(mBeginTime)) {
            mSelectedTime.setTimeInMillis(mBeginTime.getTimeInMillis());
        } else if (mSelectedTime.after(mEndTime)) {
            mSelectedTime.setTimeInMillis(mEndTime.getTimeInMillis());
        }
    }

    private static void setRange(NumberPicker picker, int min, int max, int value, boolean loop) {
        // Clears any labels before the range changes, so NumberPicker does not check the new range
        // against an old label array; the value is then clamped into min to max.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(loop);
    }

    private void updatePickers() {
        int year = mSelectedTime.get(Calendar.YEAR);
        int month = mSelectedTime.get(Calendar.MONTH) + 1;
        int day = mSelectedTime.get(Calendar.DAY_OF_MONTH);
        int beginYear = mBeginTime.get(Calendar.YEAR);
        int endYear = mEndTime.get(Calendar.YEAR);
        setRange(mYearPicker, beginYear, endYear, year, mScrollLoop);

        // Months are limited only in the boundary years. With begin 2020-03-15 and end 2022-08-10,
        // 2020 offers 3 to 12, 2021 offers 1 to 12 and 2022 offers 1 to 8.
        int minMonth = year == beginYear ? mBeginTime.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == endYear ? mEndTime.get(Calendar.MONTH) + 1 : 12;
        setRange(mMonthPicker, minMonth, maxMonth, month, mScrollLoop);

        boolean atBeginMonth = year == beginYear && month == mBeginTime.get(Calendar.MONTH) + 1;
        boolean atEndMonth = year == endYear && month == mEndTime.get(Calendar.MONTH) + 1;
        // Days are limited only in the boundary months. In that example, March 2020 offers 15 to
        // 31, August 2022 offers 1 to 10, and every other month offers 1 to its real length.
        int minDay = atBeginMonth ? mBeginTime.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = atEndMonth ? mEndTime.get(Calendar.DAY_OF_MONTH) : mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(mDayPicker, minDay, maxDay, day, mScrollLoop);

        // Hours and minutes always span the full day, even on the first or last day; a time
        // outside the range is pulled back by clampSelected on the next change.
        setRange(mHourPicker, 0, 23, mSelectedTime.get(Calendar.HOUR_OF_DAY), mScrollLoop);
        setRange(mMinutePicker, 0, 59, mSelectedTime.get(Calendar.MINUTE), mScrollLoop);
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog, but only confirm, and only while a callback is set,
        // reports a time.
        if ("confirm".equals(v.getTag()) && mCallback != null) {
            readPickers();
            clampSelected();
            // Without the time wheels the reported time is 00:00 of the chosen day; seconds and
            // milliseconds are always zeroed.
            if (!mCanShowPreciseTime) {
                mSelectedTime.set(Calendar.HOUR_OF_DAY, 0);
                mSelectedTime.set(Calendar.MINUTE, 0);
            }
            mSelectedTime.set(Calendar.SECOND, 0);
            mSelectedTime.set(Calendar.MILLISECOND, 0);
            mCallback.onTimeSelected(mSelectedTime.getTimeInMillis());
        }
        if (mPickerDialog != null && mPickerDialog.isShowing()) {
            mPickerDialog.dismiss();
        }
    }

    /**
     * 显示，初始选中 dateStr（yyyy-MM-dd，显示时分时为 yyyy-MM-dd HH:mm）；无法解析时选中结束时间
     */
    public void show(String dateStr) {
        if (mPickerDialog == null) {
            return;
        }
        // str2Long returns 0 for empty or unparsable text, and that 0 selects the end time
        // instead.
        long time = DateFormatUtils.str2Long(dateStr, mCanShowPreciseTime);
        mSelectedTime.setTimeInMillis(time > 0 ? time : mEndTime.getTimeInMillis());
        clampSelected();
        // Visibility is refreshed here too, so a precision change made before show is reflected.
        mTimeUnits.setVisibility(mCanShowPreciseTime ? View.VISIBLE : View.GONE);
        updatePickers();
        mPickerDialog.show();
    }

    public void show(long timestamp) {
        // Formats with the same precision that show then parses with, so hours and minutes survive
        // the round trip only while the time wheels are shown.
        show(DateFormatUtils.long2Str(timestamp, mCanShowPreciseTime));
    }

    /** 点击外部或返回键是否可关闭 */
    public void setCancelable(boolean cancelable) {
        if (mPickerDialog != null) {
            mPickerDialog.setCancelable(cancelable);
            mPickerDialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /** 是否显示时和分 */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
        if (mTimeUnits != null) {
            mTimeUnits.setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        }
    }

    /** 是否循环滚动 */
    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    /** 是否有滚动动画 */
    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
        // Only turning animations off is applied here; passing true later does not bring them
        // back.
        if (mPickerDialog != null && mPickerDialog.getWindow() != null && !canShowAnim) {
            mPickerDialog.getWindow().setWindowAnimations(0);
        }
    }

    /** 释放对话框 */
    public void onDestroy() {
        if (mPickerDialog != null) {
            if (mPickerDialog.isShowing()) {
                mPickerDialog.dismiss();
            }
            // After this, show and setCancelable return early, so the picker cannot be shown
            // again.
            mPickerDialog = null;
        }
        mCallback = null;
    }
}
