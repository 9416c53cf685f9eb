/*
 * Collects consent to the terms of use and to two advertising choices, one for the app and one for
 * partners, before the app goes on. The read checkbox can only be checked after the terms link has
 * been tapped. Each advertising toggle starts at mid, meaning undecided, and must be set on or
 * off. A master toggle drives both sub-toggles, and the sub-toggles drive it back. Each side
 * removes the other's listener while changing it and reattaches it afterwards. Accepting stores
 * the consent and both choices and sets accept. Declining stores the terms flag as false. Both
 * paths cancel the dialog.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.ClickSpan;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;

public class CondicionesUsoDialog extends CustomDialog {
    private static final String TAG = "CondicionesUsoDialog";
    private CondicionesUsoDialog self = this;
    Activity context;
    boolean accept = false;
    /**
     * Set when the terms link is tapped and never reset. It gates checking the read checkbox.
     */
    private boolean mLinkClicked = false;
    TriStateToggleButton triStateToggleButtonSendPubliAll;
    TriStateToggleButton triStateToggleButtonSendPubli;
    TriStateToggleButton triStateToggleButtonSendPubliPartner;
    Button positiveButton, negativeButton;
    final CheckBox chLeerCondiciones;

    public CondicionesUsoDialog(final Activity activity) {
        super(activity, R.layout.dialog_condiciones_de_uso);
        this.context = activity;
        accept = false;
        // Not cancelable, so only the two buttons close it.
        setCancelable(false);
        positiveButton = (Button) findViewById(R.id.dialog_gps_disabled_positive);
        negativeButton = (Button) findViewById(R.id.dialog_gps_disabled_negative);

        chLeerCondiciones = (CheckBox) findViewById(R.id.checkbox_leer_condiciones);
        triStateToggleButtonSendPubliAll = (TriStateToggleButton) findViewById(R.id.checkbox_ofertas_all);
        triStateToggleButtonSendPubli = (TriStateToggleButton) findViewById(R.id.checkbox_ofertas);
        triStateToggleButtonSendPubliPartner = (TriStateToggleButton) findViewById(R.id.checkbox_ofertas_partner);

        // All three toggles start at mid, which keeps accepting blocked until both advertising
        // choices are made.
        triStateToggleButtonSendPubliAll.setToggleMid();
        triStateToggleButtonSendPubliAll.setOffBorderColor(getContext().getResources().getColor(R.color.White));

        triStateToggleButtonSendPubli.setToggleMid();
        triStateToggleButtonSendPubli.setOffBorderColor(getContext().getResources().getColor(R.color.White));

        triStateToggleButtonSendPubliPartner.setToggleMid();
        triStateToggleButtonSendPubliPartner.setOffBorderColor(getContext().getResources().getColor(R.color.White));


        // The sub-toggle listeners are attached before the master's, the same state both update
        // methods restore.
        addListenerSubToggleButton();
        addListenerToggleButtonSendAll();

        TextView textViewCondicionesDeUso = (TextView) findViewById(R.id.textView);
        textViewCondicionesDeUso.setMovementMethod(LinkMovementMethod.getInstance());

        chLeerCondiciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking before the link is tapped shows a toast and unchecks the box. That
                // uncheck fires this listener again with false, which goes to the else branch and
                // refreshes the button.
                if(!mLinkClicked && isChecked) {
                    Toast.makeText(context, R.string.obligatori_leer_condiciones, Toast.LENGTH_LONG).show();
                    chLeerCondiciones.setChecked(false);
                } else {
                    updateStateButton();
                }

            }
        });
        TextView textViewCondiciones = (TextView)  findViewById(R.id.textview_leer_condiciones);


        // Tapping the link text both unlocks the checkbox and opens the terms dialog.
        ClickSpan.clickify(textViewCondiciones, getContext().getResources().getString(R.string.link_condiciones), new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                mLinkClicked = true;
                openDialogPolicity();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These checks repeat updateStateButton's conditions, so a click made while they
                // fail only shows a toast and saves nothing.
                if(!chLeerCondiciones.isChecked()) {
                    Toast.makeText(context, R.string.obligatori_leer_condiciones, Toast.LENGTH_LONG).show();
                } else if(triStateToggleButtonSendPubli.getToggleStatus()==TriStateToggleButton.ToggleStatus.mid ||
                        triStateToggleButtonSendPubliPartner.getToggleStatus()==TriStateToggleButton.ToggleStatus.mid){
                    Toast.makeText(context, R.string.obligatori_publi_checkbox, Toast.LENGTH_LONG).show();
                } else {
                    // A choice is stored as true only when its toggle is on. Off stores false, and
                    // mid cannot reach here.
                    AppPreferences.getAppPreferences(activity).edit()
                            .putBoolean("Condiciones_uso_2", true)
                            .putBoolean("Publicitat_app", triStateToggleButtonSendPubli.getToggleStatus()==TriStateToggleButton.ToggleStatus.on)
                            .putBoolean("Publicitat_app_partner", triStateToggleButtonSendPubliPartner.getToggleStatus()==TriStateToggleButton.ToggleStatus.on)
                            .apply();
                    accept= true;
                    // cancel() runs any cancel listener before dismissing, and the caller can then
                    // read getAccept.
                    self.cancel();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = AppPreferences.getAppPreferences(activity);
                SharedPreferences.Editor ed = sharedPref.edit();
                // Declining clears only the terms flag and leaves any stored advertising choices
                // as they were.
                ed.putBoolean("Condiciones_uso_2", false);
                ed.apply();
                self.cancel();
            }
        });
    }

    /**
     * Enabled only when the checkbox is checked and neither sub-toggle is mid. The master toggle
     * is not considered.
     */
    private void updateStateButton() {
        positiveButton.setEnabled(chLeerCondiciones.isChecked() &&
                !isMid(triStateToggleButtonSendPubli.getToggleStatus()) &&
                !isMid(triStateToggleButtonSendPubliPartner.getToggleStatus())
        );
    }

    /**
     * Each sub-toggle listener sends its own new status plus the other's current status, so the
     * master is recomputed from both.
     */
    private void addListenerSubToggleButton() {
        triStateToggleButtonSendPubli.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(TriStateToggleButton.ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue) {
                updateStateTriStateToggleButtons(toggleStatus, triStateToggleButtonSendPubliPartner.getToggleStatus());
                switch (toggleStatus) {
                    case off:
                        // Toggle is off
                        Log.d(TAG, "triStateToggleButtonSendPubli: off");
                        // Off and on both show orange, and mid shows grey.
                        triStateToggleButtonSendPubli.setSpotColor(getContext().getResources().getColor(R.color.Orange));
                        break;
                    case mid:
                        // Toggle is mid
                        Log.d(TAG, "triStateToggleButtonSendPubli: mid");
                        triStateToggleButtonSendPubli.setSpotColor(getContext().getResources().getColor(R.color.Grey_Black));
                        break;
                    case on:
                        // Toggle is on
                        Log.d(TAG, "triStateToggleButtonSendPubli: on");
                        triStateToggleButtonSendPubli.setSpotColor(getContext().getResources().getColor(R.color.Orange));
                        break;
                }
            }
        });
        triStateToggleButtonSendPubliPartner.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(TriStateToggleButton.ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue) {
                updateStateTriStateToggleButtons(triStateToggleButtonSendPubli.getToggleStatus(), toggleStatus);
                switch (toggleStatus) {
                    case off:
                        // Toggle is off
                        Log.d(TAG, "triStateToggleButtonSendPubliPartner: off");
                        triStateToggleButtonSendPubliPartner.setSpotColor(getContext().getResources().getColor(R.color.Orange));
                        break;
                    case mid:
                        // Toggle is mid
                        Log.d(TAG, "triStateToggleButtonSendPubliPartner: mid");
                        triStateToggleButtonSendPubliPartner.setSpotColor(getContext().getResources().getColor(R.color.Grey_Black));
                        break;
                    case on:
                        // Toggle is on
                        Log.d(TAG, "triStateToggleButtonSendPubliPartner: on");
                        triStateToggleButtonSendPubliPartner.setSpotColor(getContext().getResources().getColor(R.color.Orange));
                        break;
                }
            }
        });
    }

    /**
     * The master listener pushes its state down to both sub-toggles before recolouring itself.
     */
    private void addListenerToggleButtonSendAll() {
        triStateToggleButtonSendPubliAll.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(TriStateToggleButton.ToggleStatus state, boolean booleanToggleStatus, int toggleIntValue) {
                updateStatesSubTriStateToggleButtons(state);
                switch (state) {
                    case off:
                        // Toggle is off
                        Log.d(TAG, "triStateToggleButtonSendPubliAll: off");
                        triStateToggleButtonSendPubliAll.setSpotColor(getContext().getResources().getColor(R.color.Orange));
                        break;
                    case mid:
                        // Toggle is mid
                        Log.d(TAG, "triStateToggleButtonSendPubliAll: mid");
                        triStateToggleButtonSendPubliAll.setSpotColor(getContext().getResources().getColor(R.color.Grey_Black));
                        break;
                    case on:
                        // Toggle is on
                        Log.d(TAG, "triStateToggleButtonSendPubliAll: on");
                        triStateToggleButtonSendPubliAll.setSpotColor(getContext().getResources().getColor(R.color.Orange));
                        break;
                }
            }
        });
    }

    /**
     * The master's listener is removed first, so setting it here does not feed back into
     * updateStatesSubTriStateToggleButtons and reset the sub-toggles. Only both on gives on. For
     * example, app on with partner mid gives off.
     */
    private void updateStateTriStateToggleButtons(TriStateToggleButton.ToggleStatus sub1, TriStateToggleButton.ToggleStatus sub2) {
        triStateToggleButtonSendPubliAll.setOnToggleChanged(null);
        if (isOn(sub1) && isOn(sub2)) {
            triStateToggleButtonSendPubliAll.setSpotColor(getContext().getResources().getColor(R.color.Orange));
            triStateToggleButtonSendPubliAll.setToggleOn();
        } else {
            triStateToggleButtonSendPubliAll.setSpotColor(getContext().getResources().getColor(R.color.Orange));
            triStateToggleButtonSendPubliAll.setToggleOff();
        }
        updateStateButton();
        addListenerToggleButtonSendAll();
    }

    /**
     * isOn and isMid name the three-way status checks used by the update methods.
     */
    private boolean isOn(TriStateToggleButton.ToggleStatus sub1) {
        return sub1 == TriStateToggleButton.ToggleStatus.on;
    }
    private boolean isMid(TriStateToggleButton.ToggleStatus sub1) {
        return sub1 == TriStateToggleButton.ToggleStatus.mid;
    }

    private boolean isOff(TriStateToggleButton.ToggleStatus sub1) {
        return sub1 == TriStateToggleButton.ToggleStatus.off;
    }

    /**
     * Both sub-toggle listeners are removed while the master changes them, then reattached at the
     * end. Master on turns both on in orange. Master off or mid puts both back to mid in grey,
     * which leaves accept disabled until the user picks each again.
     */
    private void updateStatesSubTriStateToggleButtons(TriStateToggleButton.ToggleStatus status) {
        triStateToggleButtonSendPubli.setOnToggleChanged(null);
        triStateToggleButtonSendPubliPartner.setOnToggleChanged(null);
        int color = isOn(status) ? R.color.Orange : R.color.Grey_Black ;

        triStateToggleButtonSendPubli.setSpotColor(getContext().getResources().getColor(color));
        triStateToggleButtonSendPubliPartner.setSpotColor(getContext().getResources().getColor(color));

        triStateToggleButtonSendPubli.setSpotColor(getContext().getResources().getColor(color));
        triStateToggleButtonSendPubliPartner.setSpotColor(getContext().getResources().getColor(color));

       // Master mid hides both choice rows. INVISIBLE keeps their space in the layout.
       findViewById(R.id.send_publi_wraper).setVisibility(isMid(status)? View.INVISIBLE : View.VISIBLE);
       findViewById(R.id.send_publi_partner_wraper).setVisibility(!isMid(status)? View.VISIBLE : View.INVISIBLE);

        if(isOn(status) ) {
            triStateToggleButtonSendPubli.toggleOn();
            triStateToggleButtonSendPubliPartner.toggleOn();
        }else {
            triStateToggleButtonSendPubli.setToggleMid();
            triStateToggleButtonSendPubliPartner.setToggleMid();
        }

        updateStateButton();
        addListenerSubToggleButton();
    }

    /**
     * Opens the terms text in its own dialog on top of this one, using the activity.
     */
    private void openDialogPolicity() {
        PolicityDialog alertDialog = new PolicityDialog(context);
        alertDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
            WindowManager wm = context.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int maxheight = (int) (size.y * 0.45);
            try {
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = maxheight;
                scrollView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only after the positive button has passed both checks and stored the choices.
     */
    public boolean getAccept() {
        return accept;
    }

}
