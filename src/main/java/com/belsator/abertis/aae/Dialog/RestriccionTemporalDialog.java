/*
 * Lets the user pick a date and a daily time window, then hands the dialog to button callbacks
 * that read the choice through getDate, getHourInit and getHourEnd. A two-thumb slider rewrites
 * the start and end strings and their labels on every move. The date field opens a picker whose
 * result is stored in pYear, pMonth and pDay and written back to the field by parseDate. Back and
 * outside taps are disabled, so the two buttons are the only way out, and each of them cancels the
 * dialog after calling its callback.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.belsator.abertis.aae.R;

import java.util.Calendar;
import java.util.Date;

public class RestriccionTemporalDialog extends StylingDialog {

    /**
     * Start and end times as "HH:mm" without the " h" suffix shown in the labels; they begin at
     * 00:00 and 23:50, matching the labels until the slider first moves.
     */
    private String hourInitString;
    private String hourEndString;

    private DatePickerDialog dialogDate;

    private RestriccionTemporalDialog self = this;

    /**
     * Selected date with Calendar's zero-based month, so 0 is January; parseDate and getDate add
     * one when formatting.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    private final EditText dateInput;

    Context context;

    private final TextView hourInit;
    private final TextView hourEnd;

    boolean accept = false;

    public RestriccionTemporalDialog(Context context, final ButtonClick onPositiveButtonClick, final ButtonClick onNegativeButtonClick) {
        super(context, R.layout.dialog_restriciones_temporales);

        this.context = context;

        accept = false;
        setCancelable(false);

        hourInit = findViewById(R.id.et_hour_init);
        hourEnd = findViewById(R.id.et_hour_end);

        // The view with the _positive id triggers onPositiveButtonClick with which = 1, and the
        // _negative one triggers onNegativeButtonClick with which = 2, whatever the local variable
        // names say.
        final Button btnNegative = findViewById(R.id.dialog_gps_disabled_positive);
        final Button btnPositive = findViewById(R.id.dialog_gps_disabled_negative);

        final RangeBar slider = findViewById(R.id.slider);
        // The listener below turns each tick index into a ten-minute step of the day.
        slider.setTickCount(145);
        slider.setLeft(0);
        slider.setRight(145);
        slider.setConnectingLineColor(getContext().getResources().getColor(R.color.Orange));
        slider.setThumbColorNormal(getContext().getResources().getColor(R.color.Orange));
        slider.setThumbColorPressed(getContext().getResources().getColor(R.color.Orange_press_btn));


        hourInit.setText("00:00 h");
        hourInitString = "00:00";

        hourEnd.setText("23:50 h");
        hourEndString = "23:50";

        slider.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbSec, int rightThumbSec) {
                Log.i("SeekBar", "leftThumbSec: " + leftThumbSec + " rightThumbSec: " + rightThumbSec);

                String hourInitTemp = "00:00";
                // Indices 0 to 2 all mean 00:00; above that each tick adds ten minutes counted
                // from index 2, e.g. index 8 gives (8 - 2) * 10 = 60 minutes, shown as 01:00.
                if (leftThumbSec > 2) {

                    int minutes = (leftThumbSec-2) * 10;

                    int hour = minutes / 60;
                    minutes = minutes % 60;

                    String hourT = hour < 10 ? "0" + hour : hour + "";
                    String minutesT = minutes < 10 ? "0" + minutes : minutes + "";

                    hourInitTemp = hourT + ":" + minutesT;
                    hourInit.setText(hourInitTemp + " h");
                } else {
                    hourInit.setText("00:00 h");
                }
                hourInitString = hourInitTemp;

                String hourEndTemp = "23:50";

                // The end uses the index itself without the offset of 2: index 143 gives 1430
                // minutes, 23:50, any higher index keeps 23:50, and index 0 is raised to 1 so the
                // end is at least 00:10.
                if (rightThumbSec <= 143) {
                    int rightThumbSec2 = rightThumbSec == 0? 1 : rightThumbSec;

                    int minutes = rightThumbSec2 * 10;
                    int hour = minutes / 60;
                    minutes = minutes % 60;

                    String hourT = hour < 10 ? "0" + hour : hour + "";
                    String minutesT = minutes < 10 ? "0" + minutes : minutes + "";

                    hourEndTemp = hourT + ":" + minutesT;
                    hourEnd.setText(hourEndTemp + " h");
                } else {
                    hourEnd.setText("23:50 h");
                }
                hourEndString = hourEndTemp;

                Log.i("SeekBar", "hourInitString: " + hourInitString + " hourEndString: " + hourEndString);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = true;

                // The callback's return value can't stop the close: OR-ing it with true makes
                // result true in every case.
                if (onPositiveButtonClick != null)
                    result = onPositiveButtonClick.onClick(self, 1) || result;

                if (result)
                    self.cancel();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = true;

                if (onNegativeButtonClick != null)
                    result = onNegativeButtonClick.onClick(self, 2) || result;

                if (result)
                    self.cancel();
            }
        });

        Calendar c;
        c = Calendar.getInstance();
        c.setTime(new Date());
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);

        dateInput = findViewById(R.id.et_date);
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        // Focus and click can both fire on one tap. showDateDialog dismisses any open picker first, so
        // only the newest one stays visible.
        dateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    showDateDialog();

            }
        });
        findViewById(R.id.icon_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // Fills the field with today's date as dd/MM/yyyy before the dialog is shown.
        parseDate();
    }


    /**
     * Keeps at most one picker open; each new one opens on the date chosen last, and its listener
     * stores the pick and rewrites the field.
     */
    private void showDateDialog() {
        if (dialogDate != null)
            if (dialogDate.isShowing())
                dialogDate.dismiss();

        dialogDate = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                pYear = year;
                pMonth = month;
                pDay = dayOfMonth;

                parseDate();
            }
        }, pYear, pMonth, pDay);

        dialogDate.show();
    }


    /**
     * Zero-pads day and month and clears any error on the field, e.g. pDay 5 and pMonth 2 give
     * "05/03/" followed by the year.
     */
    private void parseDate() {
        if (dateInput != null) {
            dateInput.setError(null);
            String day = pDay + "";
            String month = (pMonth + 1) + "";
            String year = pYear + "";

            if (day.length() == 1)
                day = "0" + day;

            if (month.length() == 1)
                month = "0" + month;

            dateInput.setText(day + "/" + month + "/" + year);
        }
    }

    /**
     * Returns the date as yyyyMMdd with no separators, e.g. pMonth 2 and pDay 5 give the year
     * followed by "0305".
     */
    public String getDate() {
        String year = pYear + "";
        String month = (pMonth + 1) + "";
        String day = pDay + "";

        if (month.length() == 1)
            month = "0" + month;

        if (day.length() == 1)
            day = "0" + day;

        return year + month + day;
    }

    public String getHourInit() {
        return hourInitString;
    }

    public String getHourEnd() {
        return hourEndString;
    }

    /**
     * which is 1 for the _positive button and 2 for the _negative one; the returned boolean does
     * not affect closing.
     */
    public interface ButtonClick {
        boolean onClick(Dialog dialog, int which);
    }


}
