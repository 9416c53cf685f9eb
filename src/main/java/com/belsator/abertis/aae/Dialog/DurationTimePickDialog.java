package com.belsator.abertis.aae.Dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose minutes move in steps of the given interval.
 */
public class DurationTimePickDialog extends TimePickerDialog {

    private final int mInterval;

    /**
     * Set while onTimeChanged adjusts the picker itself.
     */
    private boolean mIgnoreEvent = false;

    public DurationTimePickDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                  boolean is24HourView, int interval) {
        super(context, listener, hourOfDay, minute, is24HourView);
        mInterval = interval;
    }

    /**
     * Snaps the minute to the interval: one past a multiple goes up to the next multiple, any
     * other minute down to the one below; 60 wraps to 0.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        if (mIgnoreEvent || minute % mInterval == 0)
            return;
        int minuteFloor = minute - (minute % mInterval);
        minute = minuteFloor + (minute == minuteFloor + 1 ? mInterval : 0);
        if (minute == 60)
            minute = 0;
        mIgnoreEvent = true;
        view.setCurrentMinute(minute);
        mIgnoreEvent = false;
    }
}
