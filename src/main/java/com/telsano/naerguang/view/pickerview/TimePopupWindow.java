/*
 * Builds its whole layout in code: a grey bar with cancel on the left and confirm on the right,
 * above a spinner-style date picker. The showAtLocation overload that takes a date loads the
 * picker before showing the popup. A tap on either button dismisses the popup, and confirm first
 * hands the picked date to the listener if one is set.
 */
package com.telsano.naerguang.view.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Popup with a year-month-day picker and 取消 / 确定 buttons. 确定 reports the picked day at 00:00.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {
    private DatePicker datePicker;
    private TextView tvCancel;
    private TextView tvSubmit;
    private OnTimeSelectListener timeSelectListener;

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN
    }

    /**
     * Every type shows the same year, month and day picker.
     */
    public TimePopupWindow(Context context, Type type) {
        super(context);
        // The 12 dp base padding in pixels; the buttons use it and twice it.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF0F0F0);
        tvCancel = newButton(context, "取消", pad);
        tvSubmit = newButton(context, "确定", pad);
        View space = new View(context);
        bar.addView(tvCancel);
        // The zero-width spacer with weight 1 takes all free width, which pushes 确定 to the right
        // edge.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(tvSubmit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 滚轮样式的日期选择器（Widget.DatePicker 是滚轮模式）
        if (Build.VERSION.SDK_INT >= 21) {
            // Only API 21 and later get the four-argument constructor with an explicit style;
            // older versions use the plain constructor.
            datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        } else {
            datePicker = new DatePicker(context);
        }
        // The calendar view is hidden and the spinners are shown, so only the wheels appear.
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(datePicker, lp);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set, which PopupWindow needs for outside touches to dismiss it
        // on older Android versions. Being transparent, it does not change the look.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        // Focusable, so the Back key and the picker's input reach the popup.
        setFocusable(true);
    }

    private TextView newButton(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(0xFF333333);
        // The horizontal padding is twice the vertical: 48 by 24 px at density 2.
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        // Both buttons share this popup as their listener; onClick tells them apart by identity.
        tv.setOnClickListener(this);
        return tv;
    }

    /**
     * Sets the picker to the given date, then shows the popup.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        // Calendar.getInstance starts at the current time, so a null date shows today.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Calendar months are zero-based like DatePicker's, so the values pass straight across.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // Cancel, or confirm with no listener set, only dismisses.
        if (v == tvSubmit && timeSelectListener != null) {
            // Clearing focus commits any value typed into a spinner before the picker is read.
            datePicker.clearFocus();
            Calendar calendar = Calendar.getInstance();
            // clear zeroes every field, so after set the date is that day at midnight with zero
            // milliseconds, in the default time zone.
            calendar.clear();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
        dismiss();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
