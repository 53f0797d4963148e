/*
 * Keeps the chosen time in one Calendar, and the five NumberPicker wheels only display it. A wheel
 * change writes its field into the Calendar. showCalendar then writes the Calendar back to all
 * wheels, which also resets the day wheel's maximum, and report hands the resulting Date to the
 * listener. Construction and setTimeString only display, while initCurrentTime and wheel changes
 * also report.
 */
package com.cydarex.qkliveInteract.custom.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date-and-time picker placed in a layout: one row of year, month, day, hour and minute wheels.
 * Every change made on a wheel reports the whole time through onPick. Seconds are kept from the
 * time last set.
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    /**
     * Holds the moment of construction, so a new picker shows the current time until another time
     * is set.
     */
    private final Calendar calendar = Calendar.getInstance();
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private OnPickListener pickListener;

    public TimePicker(Context context) {
        super(context);
        initView(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context ctx) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(ctx, MIN_YEAR, MAX_YEAR);
        monthPicker = addPicker(ctx, 1, 12);
        dayPicker = addPicker(ctx, 1, 31);
        hourPicker = addPicker(ctx, 0, 23);
        minutePicker = addPicker(ctx, 0, 59);
        // The other wheels keep NumberPicker's wrapping, and a wrap does not carry into the next
        // field: minute 59 to 00 leaves the hour unchanged.
        yearPicker.setWrapSelectorWheel(false);
        // Fills the wheels before any listener can be set, so construction never reports.
        showCalendar();
    }

    private NumberPicker addPicker(Context ctx, int min, int max) {
        NumberPicker picker = new NumberPicker(ctx);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Shows each value with at least two digits, e.g. 5 as 05; years keep all four digits.
        picker.setFormatter(new TwoDigitFormatter());
        // Keeps the soft keyboard away; values change only by scrolling the wheel.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        // Zero width with weight 1 gives the five wheels equal shares of the row.
        addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setTimePickerListener(OnPickListener listener) {
        this.pickListener = listener;
    }

    /**
     * Shows a time in the "yyyy-MM-dd HH:mm:ss" form without reporting it. A string in another
     * form falls back to initCurrentTime.
     */
    public void setTimeString(String time) {
        try {
            // Uses the device's default time zone; seconds parsed from the string stay in the
            // Calendar although no wheel shows them.
            Date date = new SimpleDateFormat(TIME_FORMAT).parse(time);
            calendar.setTime(date);
            showCalendar();
        } catch (ParseException e) {
            e.printStackTrace();
            // A bad string therefore reports the current time, while a good string is only shown.
            initCurrentTime();
        }
    }

    /**
     * Shows the current time and reports it, so confirming without scrolling picks "now".
     */
    public void initCurrentTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        showCalendar();
        report();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == yearPicker || picker == monthPicker) {
            // The day is clamped to the new month's length, e.g. 31 becomes 30 in April.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Moves to day 1 first so the change cannot roll into the next month; for example,
            // setting February while on the 31st would otherwise land in March.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            if (picker == yearPicker) {
                calendar.set(Calendar.YEAR, newVal);
            } else {
                calendar.set(Calendar.MONTH, newVal - 1);
            }
            // Example: February 29 with the year moved from a leap year to a common year gives
            // min(29, 28), which is day 28.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else if (picker == dayPicker) {
            calendar.set(Calendar.DAY_OF_MONTH, newVal);
        } else if (picker == hourPicker) {
            calendar.set(Calendar.HOUR_OF_DAY, newVal);
        } else if (picker == minutePicker) {
            calendar.set(Calendar.MINUTE, newVal);
        }
        // Rewrites every wheel, because a year or month change may have lowered the day and
        // changed the day wheel's length.
        showCalendar();
        report();
    }

    private void showCalendar() {
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // Sets the maximum before the value, so the day is placed in a range that already fits the
        // month.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    private void report() {
        if (pickListener != null) {
            // getTime returns a new Date on each call, so the listener may keep it while the
            // Calendar changes.
            pickListener.onPick(calendar.getTime());
        }
    }

    private static class TwoDigitFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            return String.format("%02d", value);
        }
    }
}
