/*
 * Fills a dialog with one grey row per Subtravel, showing each destination's accumulated travel
 * time. When a subtravel has no time, its row shows distance and coordinates instead. Any such row
 * switches the title to the distance title. The rows are built once, in the constructor.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.Model.Subtravel;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.layout.TiempoLayout;
import com.belsator.abertis.aae.utils.AndroidUtils.LinearLayoutFactory;
import com.belsator.abertis.aae.utils.ListUtils;

import java.util.List;

public class DialogTiempos extends StylingDialog {

    Context context;
    private DialogTiempos self = this;
    private List<Subtravel> infoRecorregutList;


    public DialogTiempos(Context context, List<Subtravel> infoRecorregutList) {
        super(context, R.layout.dialog_tiempos);
        this.context = context;
        this.infoRecorregutList = infoRecorregutList;
        initRecorreguts();
    }

    private void initRecorreguts() {
        LinearLayout tiemposWrapper = (LinearLayout) findViewById(R.id.tiempos_box_wrapp);
        // Clears whatever the layout placed in the container before adding the rows.
        tiemposWrapper.removeAllViews();


        // Set when at least one row has no time. A single distance row among time rows is enough
        // to change the title.
        boolean pintarDistancia = false;
        if (ListUtils.isNotEmpty(infoRecorregutList)) {

            for (Subtravel subtravel : infoRecorregutList) {

                TiempoLayout tiempoLayout = new TiempoLayout(context);
                Integer min = subtravel.getTimeAcum();

                // wrapper add tiempo
                LinearLayout row = LinearLayoutFactory.create(getContext());
                row.setBackgroundColor(getContext().getResources().getColor(R.color.Grey));
                tiemposWrapper.addView(row);

                // Example: with two subtravels whose times are 12 and null, the first row prints
                // 12 minutes. The second prints its distance and X/Y, and the dialog takes the
                // distance title.
                if (min != null) {
                    tiempoLayout.print(row, subtravel.getDestination(), min);
                } else {
                    pintarDistancia = true;
                    tiempoLayout.print(row, subtravel.getDestination(), subtravel.getDistance(), subtravel.getX(), subtravel.getY());
                }

            }

        }

        // The title differs between the two branches, but both set the same icon. Both null-check
        // the views, so a layout without them is tolerated.
        if (pintarDistancia) {
            TextView title = ((TextView) findViewById(R.id.title_dialog_tiempos));
            if (title != null){
                title.setText(context.getResources().getString(R.string.distanca_de_recorrido));
            }
            ImageView icon = ((ImageView) findViewById(R.id.icon_dialog_tiempos));
            if (icon != null){
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_avis_tiempo));
            }
        } else {
            TextView title = ((TextView) findViewById(R.id.title_dialog_tiempos));
            if (title != null){
                title.setText(context.getResources().getString(R.string.tiempos_de_recorrido));
            }
            ImageView icon = ((ImageView) findViewById(R.id.icon_dialog_tiempos));
            if (icon != null){
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_avis_tiempo));
            }
        }

    }

}
