/*
 * Shows an account form with name, surname, email, birth date and two sex radio buttons, and
 * closes when its back button or title bar is tapped. onCreate binds the views before anything
 * else, because the back handler, the save button and the date picker setup all read the view
 * fields that initObjects fills. The birth date field opens a DatePickerDialog whose listener
 * writes the chosen day, month and year into the shared pYear, pMonth and pDay fields, so each
 * later dialog opens on the last chosen date.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.utils.StringUtils;

import java.util.Calendar;

public class MiCuentaActivity extends Activity {

    private Context self = this;
    EditText etNom;
    EditText etCognoms;
    EditText etEmail;
    EditText etDataNaixament;
    RadioButton rbHome;
    RadioButton rbDona;
    Button btnGuardar;
    private DatePickerDialog dialog;
    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Stores the picked date and writes it into the field. DatePicker months run from 0 to 11, so
     * the month is shown plus one: year 2000, month 4, day 9 becomes "9/5/2000". If the field is
     * not bound yet, only the fields are updated.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            pYear = i;
            pMonth = i1;
            pDay = i2;
            if(etDataNaixament != null)etDataNaixament.setText(pDay+"/"+(pMonth+1)+"/"+pYear);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_cuenta);

        initBtnBackHome();
        initObjects();
        initObjectFunctions();

        initDatePiker();
    }

    /**
     * Seeds pYear, pMonth and pDay with today's date moved back 18 years and shows it as the
     * field's hint. It also builds a first dialog, so the listeners below can call isShowing
     * without a null check. It must run after initObjects, since it uses etDataNaixament.
     */
    private void initDatePiker() {
        //datepicker, 18 years ago by default

        Calendar cal = Calendar.getInstance();
        pYear = cal.get(Calendar.YEAR)-18;
        pMonth = cal.get(Calendar.MONTH);
        pDay = cal.get(Calendar.DAY_OF_MONTH);

        etDataNaixament.setHint(pDay+"/"+(pMonth+1)+"/"+ pYear);

        dialog = new DatePickerDialog(self, pDateSetListener, pYear, pMonth, pDay);

            // Focus and click both open the picker, because a tap on a field that already has
            // focus raises no new focus change. Each open builds a fresh dialog from the current
            // pYear, pMonth and pDay, so it starts on the last chosen date. The isShowing check
            // stops a second dialog from stacking over the first when focus and click fire for the
            // same tap.
            etDataNaixament.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus && !dialog.isShowing()) {
                        dialog = new DatePickerDialog(self, pDateSetListener, pYear, pMonth, pDay);
                        dialog.show();
                    }
                }
            });
            etDataNaixament.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!dialog.isShowing()) {
                        dialog = new DatePickerDialog(self, pDateSetListener, pYear, pMonth, pDay);
                        dialog.show();
                    }
                }
            });
    }
    private void initObjectFunctions() {
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardar();
            }
        });
    }
    //Dades de formulari --->

    private boolean check() {
        boolean ok = true;
        if(StringUtils.isEmptyTrim(etNom.getText().toString()))
        {
            ok = false;
            etNom.setError(getResources().getString(R.string.error_no_buit));
        }
        if(StringUtils.isEmptyTrim(etCognoms.getText().toString()))
        {
            ok =false;
            etCognoms.setError(getResources().getString(R.string.error_no_buit));
        }
        if(StringUtils.isEmptyTrim(etEmail.getText().toString()))
        {
            ok =false;
            etEmail.setError(getResources().getString(R.string.error_no_buit));
        }
        if(StringUtils.isEmptyTrim(etDataNaixament.getText().toString()))
        {
            ok =false;
            etDataNaixament.setError(getResources().getString(R.string.error_no_buit));
        }
        return ok;
    }
    private void guardar() {
    }
    /**
     * findViewById returns null for an id that is not in the inflated layout, so this has to run
     * after setContentView. The casts rely on activity_mi_cuenta holding these view types under
     * these ids.
     */
    private void initObjects() {
        etNom = (EditText) findViewById(R.id.editText_nombre_id);
        etCognoms = (EditText) findViewById(R.id.editText_apellidos_id);
        etEmail = (EditText) findViewById(R.id.editText_mail_id);
        etDataNaixament = (EditText) findViewById(R.id.editText_fecha_nacimiento_id);
        rbHome = (RadioButton) findViewById(R.id.RadioBtn_sexo_hombre_id);
        rbDona = (RadioButton) findViewById(R.id.RadioBtn_sexo_mujer_id);
        btnGuardar = (Button) findViewById(R.id.btn_guardar_id);
    }

    /**
     * The back image button and the whole title bar both finish the activity, which returns to
     * whatever screen started it.
     */
    private void initBtnBackHome() {
        LinearLayout linlaTitle = (LinearLayout) findViewById(R.id.title_activity);
        ImageButton imbuBack = (ImageButton) findViewById(R.id.btn_back_home);
        imbuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        linlaTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


}
