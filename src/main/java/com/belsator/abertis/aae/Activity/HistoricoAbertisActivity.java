/*
 * Shows the routes recorded for one chosen day, fetched from the REST service and drawn as a list
 * of row layouts. The day starts as today. Picking a date reformats the label and calls refresh,
 * which clears the list, builds start and end values from the day and calls getRoutes. getRoutes
 * retries requests that fail and ignores replies for any day other than the one in mDateInit. It
 * parses the JSON array with Gson and passes it to updateList. The progress view is shown for each
 * request and hidden once a reply is parsed, found empty or fails, or when retries run out.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.belsator.abertis.aae.Dialog.ErrorServerDialog;
import com.belsator.abertis.aae.Model.ResponseABERTISGetRoutes;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.REST.TokenError;
import com.belsator.abertis.aae.layout.HeaderLayout;
import com.belsator.abertis.aae.layout.RecorregutLayout;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.DateUtils;
import com.belsator.abertis.aae.utils.StringUtils;

import java.text.ParseException;
import java.util.Calendar;

public class HistoricoAbertisActivity extends Activity {

    private static final String TAG = "HistoricoAbActivity";

    private Context self = this;
    /**
     * These resource flags decide whether logTag writes to the log at all.
     */
    private boolean IS_DEBUG;
    private boolean IS_ABERTIS_DEBUG;
    private FirebaseAnalytics fbAnalytics;
    private TextView txtDatepiker;
    private ImageButton btnPickDate;
    private LinearLayout mLinearLayoutWrappRecorregut;
    /**
     * The month is zero-based, as Calendar and DatePicker give it, so 1 is added whenever it is
     * formatted or converted.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Start value of the day last requested; a reply whose start differs from it is dropped.
     */
    private String mDateInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_abertis);
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        setUpHeader();
        IS_DEBUG = getResources().getBoolean(R.bool.IS_DEBUG);
        IS_ABERTIS_DEBUG = getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG);
        // initObjects must come before initDatePiker, which writes to the date label and the list
        // container at once.
        initObjects();
        initDatePiker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SEND ANALITYCS SCREEN
        try {
            fbAnalytics.setCurrentScreen(this, "mis servicios:historico de recorridos", null /* class override */);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpHeader() {
        HeaderLayout headerFragment = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        headerFragment.setUp(getResources().getString(R.string.historico_de_recorridos), R.drawable.historico_header);
    }

    private void initDatePiker() {
        Calendar calendar = Calendar.getInstance();

        pYear = calendar.get(Calendar.YEAR);
        pMonth = calendar.get(Calendar.MONTH);
        pDay = calendar.get(Calendar.DAY_OF_MONTH);
        // With pDay 5 and pMonth 2, the label reads "05/03/" followed by the year.
        txtDatepiker.setText(formatDate(pDay, (pMonth + 1), pYear));
        refresh();

        btnPickDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Show the DatePicker Dialog
                DatePickerDialog dialog = new DatePickerDialog(self, pDateSetListener, pYear, pMonth, pDay);
                dialog.show();
            }
        });
    }

    private String formatDate(int day, int month, int year) {
        String dayStr, monthStr, yearStr;
        // A single-digit number gets a leading zero, so 7 becomes "07" and 12 stays "12"; the year
        // is not padded.
        dayStr = ("" + day).length() == 1 ? "0" + day : day + "";
        monthStr = ("" + month).length() == 1 ? "0" + month : month + "";
        yearStr = year + "";
        return dayStr + "/" + monthStr + "/" + yearStr;
    }

    private void initObjects() {
        btnPickDate = (ImageButton) findViewById(R.id.btn_datepiker);
        txtDatepiker = (TextView) findViewById(R.id.txt_datepiker);
        mLinearLayoutWrappRecorregut = (LinearLayout) findViewById(R.id.linearLayout_wrapp_recorreguts);
    }

    private void refresh() {
        mLinearLayoutWrappRecorregut.removeAllViews();
        try {
            String user = getUser_2();
            String date_init = DateUtils.convert(pYear, (pMonth + 1), pDay).getTime() + "";
            // The end value uses the next day number, so the request spans one day from the start
            // value.
            String date_end = DateUtils.convert(pYear, (pMonth + 1), (pDay + 1)).getTime() + "";
            if (StringUtils.isNotEmpty(date_init) && StringUtils.isNotEmpty(date_end)) {
                // mDateInit is set before the request is sent, so the reply check in getRoutes
                // compares against this day.
                mDateInit = date_init;
                getRoutes(user, date_init, date_end, 0);
            }
        } catch (ParseException pe) {
            logTag("*** ERROR EN EL PARSE DELS PARAMETRES !!!!!\n");
            pe.printStackTrace();
        }
    }

    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker,
                              int year, int monthOfYear, int dayOfMonth) {
            pYear = year;
            pMonth = monthOfYear;
            pDay = dayOfMonth;
            // The day is stored even when the label is missing, but the label and list update only
            // when the label exists.
            if (txtDatepiker != null) {
                txtDatepiker.setText(formatDate(pDay, (pMonth + 1), pYear));
                refresh();
            }
        }
    };

    // Requests the routes, retrying on failure up to 4 times before showing an error
    private void getRoutes(final String user, final String date_init, final String date_end, final int intent) {
        // The first attempt uses 0, so the call with 5 shows the error dialog and no request is
        // sent. The progress view is opened and closed right away on that path.
        openProgress();
        if (intent > 4) {
            closeProgress();
            ErrorServerDialog.showError(self);
            return;
        }
        logTag("PETICIO REST intent -> " + intent + "\n");
        // The token and user id come from AppPreferences and the device id from getUUID. A Handler
        // created here on the UI thread delivers the result back to this thread.
        AbertisRESTService.getRoutes(this, AppPreferences.getToken(this), user, date_init, date_end, getUUID(), new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Responses for a day other than the one currently displayed are ignored.
                if (!date_init.equals(mDateInit)) {
                    return;
                }
                if (resultCode == 200) {
                    try {
                        String myLogs = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                        // An expired token is renewed and the request made again, so its reply is
                        // left for the retry.
                        if (TokenError.isTokenExpiredError(self, myLogs)) return;
                        logTag("*** json rebut!!!!!\n");
                        Gson gson = new Gson();
                        if (StringUtils.isNotEmpty(myLogs)) {
                            // The body is expected to be a JSON array of routes.
                            ResponseABERTISGetRoutes[] bono = gson.fromJson(myLogs, ResponseABERTISGetRoutes[].class);
                            if (bono != null) {
                                updateList(bono);
                                closeProgress();
                            } else {
                                logTag("*** ERROR PETICIÓ REST !!!!!\n");
                                closeProgress();
                                updateList(null);
                            }
                        } else {
                            // An empty body clears the list and hides the progress view without an
                            // error.
                            closeProgress();
                            updateList(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logTag("*** ERROR PETICIÓ REST (try/catch) !!!!! message: " + e.getMessage());
                        closeProgress();
                        ErrorServerDialog.showError(self);
                    }
                } else {
                    logTag("*** ERROR PETICIÓ REST !!!!! resultCode: " + resultCode);
                    // Any status other than 200 is retried at once with the same day and the
                    // attempt count raised by one, without any delay.
                    getRoutes(user, date_init, date_end, (intent + 1));
                }
            }
        });
    }

    private void updateList(ResponseABERTISGetRoutes[] recorregutsArray) {
        // Existing rows are removed first so that a second reply does not duplicate them; a null
        // array leaves the list empty.
        mLinearLayoutWrappRecorregut.removeAllViews();
        if (recorregutsArray != null) {
            for (ResponseABERTISGetRoutes recorregut : recorregutsArray) {
                RecorregutLayout recorregutLayout = new RecorregutLayout(this, recorregut);
                recorregutLayout.print(mLinearLayoutWrappRecorregut);
            }
        }
    }

    public void openProgress() {
        (findViewById(R.id.linlaHeaderProgress)).setVisibility(View.VISIBLE);
    }

    public void closeProgress() {
        (findViewById(R.id.linlaHeaderProgress)).setVisibility(View.GONE);
    }

    private String getUser_2() {
        return AppPreferences.getUserId(this);
    }

    public void logTag(String msg) {
        if (IS_DEBUG || IS_ABERTIS_DEBUG)
            Log.i(TAG, msg);
    }

    private String getUUID() {
        SharedPreferences prefs = AppPreferences.getAppPreferences(this);
        // Returns an empty string when no device id has been stored.
        String deviceID = prefs.getString("DEVICE_ID", "");
        return deviceID;
    }

}
