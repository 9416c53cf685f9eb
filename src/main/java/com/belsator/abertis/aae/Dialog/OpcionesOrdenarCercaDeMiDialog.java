/*
 * Shows the ordering options for the "cerca de mí" list: order by proximity, or order by price
 * with one of four fuels. The constructor first checks the radio buttons that match the values
 * passed in, then wires the listeners. The fuel section is visible only while the price option is
 * checked, and the fuel radios are kept to one checked option by hand. Apply reads the current
 * checks, hands them to the adapter's onClickApply and hides the dialog. Cancel hides it without
 * calling the adapter, so the caller keeps its previous settings.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.belsator.abertis.aae.Adapter.CercaDeMiResultListAdapter;
import com.belsator.abertis.aae.R;

/**
 * Clase para mostrar las opciones de orden de la pantalla de "cerca de mí"
 */
public class OpcionesOrdenarCercaDeMiDialog extends StylingDialog {

    /**
     * Fuel codes shared in both directions: the constructor matches the incoming value against
     * them ignoring case, and apply sends them back spelled exactly as here.
     */
    public static final String DIESEL_A= "DIESEL_A";
    public static final String DIESEL_A_PLUS = "DIESEL_A_PLUS";
    public static final String GAS95 = "GAS95";
    public static final String GAS98 = "GAS98";

    /**
     * Adapter that receives the chosen options; the apply listener calls the constructor parameter
     * callback, which is this same object.
     */
    private final CercaDeMiResultListAdapter mCallBack;
    private final Context context;
    /**
     * Reference to the dialog so the anonymous listeners can call hide() on it.
     */
    private OpcionesOrdenarCercaDeMiDialog self = this;

    /**
     * Only order_by_proximity decides which order radio is checked and whether the fuel section
     * shows; order_by_price is not read in the constructor.
     */
    public OpcionesOrdenarCercaDeMiDialog(
            final Context context, final CercaDeMiResultListAdapter callback, boolean order_by_proximity, boolean order_by_price, String combustible) {
        super(context, R.layout.dialog_ordenar_cerca_de_mi);
        mCallBack = callback;
        this.context = context;

        // Cargamos valores guardados
        if (order_by_proximity) {
            ((RadioButton)findViewById(R.id.RadioBtn_proximity_id)).setChecked(true);
            // The fuel choice only applies to ordering by price, so it stays hidden while
            // proximity is selected.
            findViewById(R.id.order_by_price_layout).setVisibility(View.GONE);
        }
        else {
            ((RadioButton)findViewById(R.id.RadioBtn_price_id)).setChecked(true);
            findViewById(R.id.order_by_price_layout).setVisibility(View.VISIBLE);
        }

        // The constant is the receiver of equalsIgnoreCase, so a null combustible does not throw;
        // null or any unknown code falls to the last branch and checks 95. For example "gas98"
        // checks the 98 radio.
        if ( DIESEL_A_PLUS.equalsIgnoreCase(combustible) ) {
            ((RadioButton)findViewById(R.id.cd_diesel_a_plus)).setChecked(true);
        }
        else if ( DIESEL_A.equalsIgnoreCase(combustible) ) {
            ((RadioButton)findViewById(R.id.cb_diesel_a)).setChecked(true);
        }
        else if ( GAS95.equalsIgnoreCase(combustible) ) {
            ((RadioButton)findViewById(R.id.cb_gasolina_95)).setChecked(true);
        }
        else if ( GAS98.equalsIgnoreCase(combustible) ) {
            ((RadioButton)findViewById(R.id.cb_gasolina_98)).setChecked(true);
        }
        else {
            ((RadioButton)findViewById(R.id.cb_gasolina_95)).setChecked(true);
        }


        //Listeners

        ((RadioButton)findViewById(R.id.RadioBtn_price_id)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the fuel section in step with the price radio whenever its checked state
                // changes, whether the change comes from the user or from code.
                if (isChecked) {
                    findViewById(R.id.order_by_price_layout).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.order_by_price_layout).setVisibility(View.GONE);
                }
            }
        });

        // Tapping anywhere in a fuel row checks that row's radio, which then runs the radio's own
        // listener below.
        findViewById(R.id.cb_gasolina_95_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)findViewById(R.id.cb_gasolina_95)).setChecked(true);
            }
        });

        findViewById(R.id.cb_gasolina_98_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)findViewById(R.id.cb_gasolina_98)).setChecked(true);
            }
        });

        findViewById(R.id.cb_diesel_a_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)findViewById(R.id.cb_diesel_a)).setChecked(true);
            }
        });

        findViewById(R.id.cd_diesel_a_plus_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton)findViewById(R.id.cd_diesel_a_plus)).setChecked(true);
            }
        });

        ((RadioButton)findViewById(R.id.cb_gasolina_95)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one fuel radio unchecks the other three. Their listeners then run with
                // isChecked false and do nothing, so the calls do not loop; setting this radio to
                // true again changes nothing.
                if (isChecked) {
                    // Las demás a false
                    ((RadioButton)findViewById(R.id.cd_diesel_a_plus)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_diesel_a)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_gasolina_95)).setChecked(true);
                    ((RadioButton)findViewById(R.id.cb_gasolina_98)).setChecked(false);
                }
            }
        });

        ((RadioButton)findViewById(R.id.cb_gasolina_98)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Las demás a false
                    ((RadioButton)findViewById(R.id.cd_diesel_a_plus)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_diesel_a)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_gasolina_95)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_gasolina_98)).setChecked(true);
                }
            }
        });

        ((RadioButton)findViewById(R.id.cb_diesel_a)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Las demás a false
                    ((RadioButton)findViewById(R.id.cd_diesel_a_plus)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_diesel_a)).setChecked(true);
                    ((RadioButton)findViewById(R.id.cb_gasolina_95)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_gasolina_98)).setChecked(false);
                }
            }
        });

        ((RadioButton)findViewById(R.id.cd_diesel_a_plus)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Las demás a false
                    ((RadioButton)findViewById(R.id.cd_diesel_a_plus)).setChecked(true);
                    ((RadioButton)findViewById(R.id.cb_diesel_a)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_gasolina_95)).setChecked(false);
                    ((RadioButton)findViewById(R.id.cb_gasolina_98)).setChecked(false);
                }
            }
        });

        // Closes without calling the adapter.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                self.hide();
            }
        });

        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // guardamos opcion order by
                boolean order_by_proximity = ((RadioButton)findViewById(R.id.RadioBtn_proximity_id)).isChecked();
                boolean order_by_price = ((RadioButton)findViewById(R.id.RadioBtn_price_id)).isChecked();
                String combustible = "";
                // The fuel code is sent only when ordering by price; otherwise it stays "". It
                // also stays "" if no fuel radio happens to be checked.
                if ( !order_by_price ) {
                    combustible = "";
                }
                else {
                    if ( ((RadioButton)findViewById(R.id.cd_diesel_a_plus)).isChecked() ) {
                        combustible = DIESEL_A_PLUS;
                    }
                    else if ( ((RadioButton)findViewById(R.id.cb_diesel_a)).isChecked() ) {
                        combustible = DIESEL_A;
                    }
                    else if ( ((RadioButton)findViewById(R.id.cb_gasolina_95)).isChecked() ) {
                        combustible = GAS95;
                    }
                    else if ( ((RadioButton)findViewById(R.id.cb_gasolina_98)).isChecked() ) {
                        combustible = GAS98;
                    }
                }

                // For example, price with 98 selected sends (false, true, "GAS98"), and proximity
                // sends (true, false, "").
                callback.onClickApply( order_by_proximity, order_by_price, combustible);

                // >>>>> Cerramos el dialogo!
                self.hide();
            }
        });

    }

}
