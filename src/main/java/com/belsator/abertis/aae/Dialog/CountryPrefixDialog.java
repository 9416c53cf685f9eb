/*
 * Builds a tappable list of international dialling prefixes from libphonenumber's supported
 * regions. Andorra and Spain are pinned first above a thick separator, followed by every distinct
 * country display name sorted for the configured locale. hashMapCountries, filled in the
 * constructor before any row is added, maps each display name back to its region code so each row
 * can look up its calling code. Tapping a row stores the code and region in the fields read by the
 * getters, writes "+code" into the callback field, saves it in app preferences and dismisses.
 * Until a row is tapped, the getters return Spain's 34 and "ES".
 */
package com.belsator.abertis.aae.Dialog;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.AndroidUtils.LinearLayoutFactory;
import com.belsator.abertis.aae.utils.AndroidUtils.TextViewFactory;
import com.belsator.abertis.aae.utils.ListUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CountryPrefixDialog extends StylingDialog {

    public static final String codeCountryAndorra = "AD";

    private LinearLayout content;
    PhoneNumberUtil phoneUtil;

    private static int DEFOULD_CODE = 34;
    private static String DEFOULD_CODE_COUNTRY_SPAIN = "ES";
    private int codeSeleted = DEFOULD_CODE;
    private String codeCountrySeleted = DEFOULD_CODE_COUNTRY_SPAIN;
    EditText editTextCallBack;
    private EditText editTextTelephone;


    /**
     * Keyed by localized display name, so if two regions share a name the later one overwrites the
     * earlier and only one row is built for that name.
     */
    HashMap<String, String> hashMapCountries;

    private Context context;

    public CountryPrefixDialog(final Context context, EditText editTextCallBack, EditText editTextTelephone){
        super(context, R.layout.dialog_country_prefix);

        this.editTextTelephone = editTextTelephone;
        this.editTextCallBack = editTextCallBack;
        this.context = context;

        phoneUtil = PhoneNumberUtil.getInstance();

        content = (LinearLayout) findViewById(R.id.content_prefix_list);

        // get the list of all known country codes
        Set<String> regionCodes = phoneUtil.getSupportedRegions();
        // A set, so the sorted list holds each display name once even if several regions produce
        // it.
        Set<String> countries =  new HashSet<String>();
        String curCountry;

        hashMapCountries = new HashMap<String, String>() ;

        for (String region : regionCodes) {
            // A Locale with an empty language and only a region gives the country's name in the
            // default locale, and that name becomes the row label and map key.
            curCountry = new Locale("", region).getDisplayCountry();
            countries.add( curCountry);
            hashMapCountries.put( curCountry, region);
        }

        // sort by the configured locale
        List<String> list = ListUtils.asSortedList(countries, context.getResources().getConfiguration().locale);

        // The pinned rows are added before the sorted loop so they sit at the top; Andorra and
        // Spain also appear again in their sorted positions.
        printDefould();

        for (String country : list) {
            addCountry(country);
        }
    }

    private void printDefould(){

        String codeCountry = CountryPrefixDialog.codeCountryAndorra;
        String country = new Locale("", codeCountry).getDisplayCountry();
        int code = phoneUtil.getCountryCodeForRegion(codeCountry);
        printCountry(country, codeCountry, code);

        codeCountry = CountryPrefixDialog.DEFOULD_CODE_COUNTRY_SPAIN;
        country = new Locale("", codeCountry).getDisplayCountry();
        code = phoneUtil.getCountryCodeForRegion(codeCountry);
        printCountry(country, codeCountry, code);

        printSeparatorDefould();
    }

    private void addCountry(String country){
        String codeCountry;
        int code;

        try{
            // Rows are built only for names found in the map; any exception while resolving a
            // country is printed and that country is skipped without stopping the loop.
            if(hashMapCountries.containsKey(country)){
                codeCountry = hashMapCountries.get(country);
                code = phoneUtil.getCountryCodeForRegion(codeCountry);
                printCountry(country, codeCountry, code);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void printCountry(String country, String codeCountry, int code){
        // Each row is full width with a height of 45 and a bottom margin of 1, and its white
        // background shows as separate bands.
        LinearLayout line = LinearLayoutFactory.create(context, LinearLayout.LayoutParams.MATCH_PARENT, 45);
        LinearLayoutFactory.setMargin(context, line, 0, 0, 0, 1);
        LinearLayoutFactory.setPadding(line, 5, 0, 0, 0);
        line.setGravity(Gravity.CENTER_VERTICAL);

        content.addView(line);

        if (android.os.Build.VERSION.SDK_INT > 15) {
            line.setBackgroundColor(context.getResources().getColor(R.color.White));
        } else {
            line.setBackgroundColor(context.getResources().getColor(R.color.White));
        }

        float size = context.getResources().getDimension(R.dimen.lletra_mitjana_vs_sp);
        // Label is the display name plus the calling code, for example "Andorra (+376)" under an
        // English locale.
        TextView t = TextViewFactory.create(context, country + " (+" + code + ")", size);
        t.setTextColor(context.getResources().getColor(R.color.Black));
        line.addView(t);

        setOnclick(line, code, codeCountry);
    }

    private void printSeparatorDefould(){
        View vline = new View(context);
        vline.setLayoutParams(new ActionBar.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4));
        vline.setBackgroundColor(context.getResources().getColor(R.color.Black));
        content.addView(vline);
    }

    /**
     * code and codeCountry are captured per row, so each listener reports its own country
     * whichever row was tapped last.
     */
    private void setOnclick(LinearLayout line, final int code, final String codeCountry){
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                codeSeleted = code;
                codeCountrySeleted = codeCountry;

                editTextCallBack.setText("+" + code);

                // Focus moves to the telephone field only when one was passed and it can take
                // focus.
                if(editTextTelephone != null && editTextTelephone.isFocusable()){
                    editTextTelephone.requestFocus();
                }

                SharedPreferences prefs = AppPreferences.getAppPreferences(getContext());
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("phone_prefix_sos", "+" + code);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                prefsEditor.apply();

                dismiss();
            }
        });
    }

    public int getCodeSeleted(){
        return codeSeleted;
    }

    public String getCodeCountrySeleted(){
        return codeCountrySeleted;
    }
}
