/*
 * Shows a bottom popup with a cancel/confirm bar and five NumberPicker wheels, and keeps the
 * chosen moment in mSelectedTime. Every wheel change runs readWheels and then updateWheels. The
 * wheel values are written into the calendar, the calendar is clamped to [begin, end], and then
 * each wheel's range is narrowed according to the wheels before it. show parses the start text,
 * zeroes hour and minute when precise time is off, and refreshes the wheels before the window
 * appears. Confirm reports the timestamp, and either button closes the popup. After onDestroy,
 * show does nothing.
 */
package bell.ai.cloud.english.view.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.ScreenUtil;

import java.util.Calendar;

/**
 * 日期选择器: year/month/day wheels (plus hour/minute when precise time is on) in a popup at the
 * bottom of the anchor's window, limited to [beginTime, endTime]. "确定" reports the chosen time
 * through {@link Callback}.
 */
public class CustomDatePicker implements View.OnClickListener {

    /**
     * Receives the epoch milliseconds held in mSelectedTime when confirm is tapped.
     */
    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context mContext;
    private Callback mCallback;
    /**
     * Bounds used by updateWheels. The selection starts at the end time and is clamped back inside
     * these bounds on every refresh.
     */
    private final Calendar mBeginTime = Calendar.getInstance();
    private final Calendar mEndTime = Calendar.getInstance();
    private final Calendar mSelectedTime = Calendar.getInstance();

    /**
     * When false, readWheels ignores the hour and minute wheels and show sets hour and minute to
     * 0.
     */
    private boolean mCanShowPreciseTime = true;
    /**
     * Read in setRange, so a change takes effect at the next refresh, not at once.
     */
    private boolean mScrollLoop = true;
    /**
     * Read only when show is called, to pick the window animation style.
     */
    private boolean mCanShowAnim = true;

    private PopupWindow mPickerWindow;
    private NumberPicker mDpvYear, mDpvMonth, mDpvDay, mDpvHour, mDpvMinute;
    private TextView mTvCancel, mTvConfirm;

    /**
     * The wheels have no real ranges until show or a wheel change calls updateWheels.
     */
    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mContext = context;
        mCallback = callback;
        mBeginTime.setTimeInMillis(beginTimestamp);
        mEndTime.setTimeInMillis(endTimestamp);
        mSelectedTime.setTimeInMillis(endTimestamp);
        initView();
    }

    private void initView() {
        int padding = ScreenUtil.dip2px(mContext, 12);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        mTvCancel = createButton("取消");
        mTvConfirm = createButton("确定");
        View space = new View(mContext);
        bar.addView(mTvCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A zero-width spacer with weight 1 takes all free width, pushing cancel to the left edge
        // and confirm to the right edge.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(mTvConfirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(padding, 0, padding, padding);
        mDpvYear = createWheel(wheels);
        mDpvMonth = createWheel(wheels);
        mDpvDay = createWheel(wheels);
        mDpvHour = createWheel(wheels);
        mDpvMinute = createWheel(wheels);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The popup is focusable and allows outside touches. The transparent background drawable
        // is set together with outside touch so that a tap outside the window can close it.
        mPickerWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPickerWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPickerWindow.setOutsideTouchable(true);
    }

    private TextView createButton(String text) {
        int padding = ScreenUtil.dip2px(mContext, 12);
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setOnClickListener(this);
        return textView;
    }

    private NumberPicker createWheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(mContext);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling instead of by keyboard input.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // The order matters. readWheels stores the user's new value first, and
                // updateWheels then clamps it and re-ranges the wheels. Running them in the other
                // order would overwrite the change with the old selection.
                readWheels();
                updateWheels();
            }
        });
        // Each wheel has weight 1, so visible wheels share the width equally. Wheels set to GONE
        // give their share to the others.
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    @Override
    public void onClick(View v) {
        // Only confirm reports a time, and only while a callback is set; onDestroy clears it. Both
        // buttons then close the window.
        if (v == mTvConfirm && mCallback != null) {
            mCallback.onTimeSelected(mSelectedTime.getTimeInMillis());
        }
        if (mPickerWindow != null && mPickerWindow.isShowing()) {
            mPickerWindow.dismiss();
        }
    }

    /**
     * 设置是否显示时和分
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        // Only hides or shows the two wheels. The hour and minute already in mSelectedTime stay as
        // they are until the next show.
        mCanShowPreciseTime = canShowPreciseTime;
        int visibility = canShowPreciseTime ? View.VISIBLE : View.GONE;
        mDpvHour.setVisibility(visibility);
        mDpvMinute.setVisibility(visibility);
    }

    /**
     * 设置是否允许循环滚动
     */
    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    /**
     * 设置弹出/关闭是否有动画
     */
    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    /**
     * 在 anchor 所在窗口底部弹出, dateStr 为初始选中时间, 解析不了或超出范围时取最近的边界
     */
    public void show(View anchor, String dateStr) {
        if (mPickerWindow == null) return;
        // str2Long returns 0 when parsing fails. updateWheels later raises that value to
        // mBeginTime whenever the begin time is later than it.
        long time = DateFormatUtils.str2Long(dateStr, mCanShowPreciseTime);
        mSelectedTime.setTimeInMillis(time);
        // A date-only parse already gives midnight. Zeroing here matters for the 0 returned on a
        // failed parse, which is not midnight in every time zone.
        if (!mCanShowPreciseTime) {
            mSelectedTime.set(Calendar.HOUR_OF_DAY, 0);
            mSelectedTime.set(Calendar.MINUTE, 0);
        }
        // Clamps the selection and sets the wheel ranges before the window appears, so the wheels
        // show an allowed value.
        updateWheels();
        // 0 means no animation style.
        mPickerWindow.setAnimationStyle(mCanShowAnim ? R.style.popupwindow_anim_style : 0);
        // The anchor only identifies the window to show over; the popup is placed at that window's
        // bottom edge.
        mPickerWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 释放弹窗
     */
    public void onDestroy() {
        // Once the window is null, show returns at once and clicks have no window to dismiss.
        if (mPickerWindow != null) {
            mPickerWindow.dismiss();
            mPickerWindow = null;
        }
        mCallback = null;
    }

    private void readWheels() {
        // The day is set to 1 before the year and month change so the calendar cannot roll into a
        // later month. Example: from 31 January, picking month 2 with day 31 still set would turn
        // into early March.
        mSelectedTime.set(Calendar.DAY_OF_MONTH, 1);
        mSelectedTime.set(Calendar.YEAR, mDpvYear.getValue());
        // The wheel shows months 1 to 12, while Calendar months run from 0 to 11.
        mSelectedTime.set(Calendar.MONTH, mDpvMonth.getValue() - 1);
        // The day is capped at the new month's length. For example, day 31 in February 2023
        // becomes 28.
        mSelectedTime.set(Calendar.DAY_OF_MONTH, Math.min(mDpvDay.getValue(), mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (mCanShowPreciseTime) {
            mSelectedTime.set(Calendar.HOUR_OF_DAY, mDpvHour.getValue());
            mSelectedTime.set(Calendar.MINUTE, mDpvMinute.getValue());
        }
    }

    /**
     * Keeps the selected time inside [begin, end] and narrows each wheel to the values allowed by
     * the wheels before it.
     */
    private void updateWheels() {
        // Keeps the selection inside [begin, end]. A value outside the range is set to the nearest
        // bound, including its seconds and milliseconds.
        if (mSelectedTime.before(mBeginTime)) {
            mSelectedTime.setTimeInMillis(mBeginTime.getTimeInMillis());
        } else if (mSelectedTime.after(mEndTime)) {
            mSelectedTime.setTimeInMillis(mEndTime.getTimeInMillis());
        }
        int year = mSelectedTime.get(Calendar.YEAR);
        int month = mSelectedTime.get(Calendar.MONTH) + 1;
        int day = mSelectedTime.get(Calendar.DAY_OF_MONTH);
        int hour = mSelectedTime.get(Calendar.HOUR_OF_DAY);

        // Each flag also requires the flags of the larger units, so a lower bound only applies
        // inside the bound's own year, month, day and hour. Example: with begin 2020-03-15 10:30
        // and selection 2020-03-20, beginYear and beginMonth are true but beginDay is false, so
        // the day wheel covers 15 to the month's end and the hour wheel covers 0 to 23.
        boolean beginYear = year == mBeginTime.get(Calendar.YEAR);
        boolean endYear = year == mEndTime.get(Calendar.YEAR);
        boolean beginMonth = beginYear && month == mBeginTime.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && month == mEndTime.get(Calendar.MONTH) + 1;
        boolean beginDay = beginMonth && day == mBeginTime.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && day == mEndTime.get(Calendar.DAY_OF_MONTH);
        boolean beginHour = beginDay && hour == mBeginTime.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && hour == mEndTime.get(Calendar.HOUR_OF_DAY);

        setRange(mDpvYear, mBeginTime.get(Calendar.YEAR), mEndTime.get(Calendar.YEAR), year);
        setRange(mDpvMonth, beginYear ? mBeginTime.get(Calendar.MONTH) + 1 : 1,
                endYear ? mEndTime.get(Calendar.MONTH) + 1 : 12, month);
        // Outside the end month, the upper day limit is the actual length of the selected month,
        // such as 29 for February 2024.
        setRange(mDpvDay, beginMonth ? mBeginTime.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? mEndTime.get(Calendar.DAY_OF_MONTH) : mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        setRange(mDpvHour, beginDay ? mBeginTime.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? mEndTime.get(Calendar.HOUR_OF_DAY) : 23, hour);
        setRange(mDpvMinute, beginHour ? mBeginTime.get(Calendar.MINUTE) : 0,
                endHour ? mEndTime.get(Calendar.MINUTE) : 59, mSelectedTime.get(Calendar.MINUTE));
    }

    /**
     * Sets a wheel's range and value in a fixed order. First the minimum is lowered to at most the
     * old maximum, then the new maximum is set, then the real minimum, so min never exceeds max
     * along the way. Example: a wheel at 1..12 getting 2020..2025 goes to min 12, then max 2025,
     * then min 2020.
     */
    private void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(Math.min(min, picker.getMaxValue()));
        picker.setMaxValue(max);
        picker.setMinValue(min);
        // Clamps the value into [min, max], so the displayed value is always in range.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Wrapping is applied on every refresh, so it follows the current mScrollLoop.
        picker.setWrapSelectorWheel(mScrollLoop);
    }
}
