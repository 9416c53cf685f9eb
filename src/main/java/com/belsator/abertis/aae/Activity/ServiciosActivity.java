/*
 * Shows a services menu whose rows each open another screen, built from the layout and header
 * fragment in onCreate. onStart also reveals debug-only rows, depending on two boolean resources,
 * and onResume reports the screen name to Firebase Analytics. The row for other apps logs a
 * select_content analytics event and then opens a store search. It falls back to a web search URL
 * when nothing handles the market: scheme. The log row runs an AsyncTask that offers a send
 * chooser with the file at PATH_LOCATION_LOG attached.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.HeaderLayout;

public class ServiciosActivity extends Activity {

    RelativeLayout  relativeLayoutHistericoAbertis;
    RelativeLayout  relativeLayoutSobreAutopistasEnRuta, relativeAppsAbertis, relativeConfiguration, relativeConsejosSeguridadVial;
    RelativeLayout relativeLocalizaTuCoche;
    Context self = this;

    public static final String PATH_LOCATION_LOG = Environment.getExternalStorageDirectory().getPath()+"/abertis_log/abertis.log"  ;

    private FirebaseAnalytics fbAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicios);

        // Must be set before any listener or onResume uses it, since they all call into this
        // instance.
        fbAnalytics = FirebaseAnalytics.getInstance(this);

        // Relies on setContentView having already inflated the layout that holds the header
        // fragment.
        setUpHeader();

        // Each row is looked up once; an id missing from the layout yields null, and the
        // setOnClickListener call on it would throw.
        relativeLayoutHistericoAbertis  = (RelativeLayout) findViewById(R.id.RelativeLayout_histerico_abertis);
        relativeLayoutSobreAutopistasEnRuta = (RelativeLayout) findViewById(R.id.RelativeLayout_SobreAutopistasEnRuta);
        relativeAppsAbertis             = (RelativeLayout) findViewById(R.id.RelativeLayout_AltresAbertisApp);
        relativeConfiguration           = (RelativeLayout) findViewById(R.id.RelativeLayout_Configuration);
        relativeConsejosSeguridadVial   = (RelativeLayout) findViewById(R.id.RelativeLayout_ConsellsSeguretatVial);
        relativeLocalizaTuCoche         = (RelativeLayout) findViewById(R.id.RelativeLayout_localiza_tu_coche);

        relativeLayoutHistericoAbertis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), HistoricoAbertisActivity.class);
                startActivity(intent);
            }
        });

        relativeLayoutSobreAutopistasEnRuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });

        // Mostramos opcion de menu
        relativeConfiguration.setVisibility(View.VISIBLE);
        relativeConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ConfigurationActivity.class);
                startActivity(intent);
            }
        });
        relativeAppsAbertis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics failures are caught here, so logging can never stop the store
                // navigation that follows.
                try{
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("content_type", "mis servicios");
                    bundle1.putString("item_id", "salida de la aplicacion");
                    bundle1.putString("item_name","otras apps abertis");
                    fbAnalytics.logEvent("select_content", bundle1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The market: URI needs an installed store app; when none handles it,
                // ActivityNotFoundException sends the same search to the web URL instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=" + "abertis" + "&c=apps")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=" + "abertis" + "&c=apps")));
                }

            }
        });

        relativeConsejosSeguridadVial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ConsejosActivity.class);
                startActivity(intent);
            }
        });

        relativeLocalizaTuCoche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LocalitzaCotxeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setUpHeader() {
        // The fragment is cast to HeaderLayout and given the screen title and header drawable.
        HeaderLayout frag = (HeaderLayout) getFragmentManager().findFragmentById(R.id.id_header);
        frag.setUp(getResources().getString(R.string.servicios), R.drawable.servicios_header);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Either flag shows the log-sending row, while only IS_DEBUG also shows the accidents row;
        // with IS_DEBUG false and IS_ABERTIS_DEBUG true, only the log row appears. Because onStart
        // runs on every return to the screen, the listeners are set again each time, replacing the
        // previous ones.
        Boolean IS_ABERTIS_DEBUG = getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG);
        Boolean IS_DEBUG = getResources().getBoolean(R.bool.IS_DEBUG);

        if(IS_DEBUG || IS_ABERTIS_DEBUG){
            final RelativeLayout rl = (RelativeLayout)findViewById(R.id.RelativeLayout_enviarBD);
            rl.setVisibility(View.VISIBLE);

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task is created per click because an AsyncTask instance can be
                    // executed only once.
                    enviarLogDB task = new enviarLogDB();
                    task.execute(new Void[0]);
                }
            });

            if(IS_DEBUG){

                final RelativeLayout rlAccidents = (RelativeLayout)findViewById(R.id.RelativeLayout_accidents);
                rlAccidents.setVisibility(View.VISIBLE);

                rlAccidents.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), AccidentActivity.class);
                        startActivity(intent);
                    }
                });

            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        try {
            // The screen-name report is wrapped so an analytics error never interrupts resuming.
            fbAnalytics.setCurrentScreen(this, "mis servicios", null);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Inner, non-static class, so it can reach the enclosing activity to start the chooser.
     */
    private class enviarLogDB extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String archivoAdjunto = PATH_LOCATION_LOG;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // Builds an ACTION_SEND intent with recipients, a subject and the log file as
                // EXTRA_STREAM, then wraps it in a chooser so the user picks the sending app.
                intent.setType("vnd.android.cursor.dir/email");
                String para[] = {"developer@mail.example"};
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, para);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + archivoAdjunto));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[LogDB Autopistas Abertis]"+" User: DEBUG");
                ServiciosActivity.this.startActivity(Intent.createChooser(intent, "Send email..."));
            } catch (Exception e){
                e.printStackTrace();
            }


            return null;
        }
    }
}
