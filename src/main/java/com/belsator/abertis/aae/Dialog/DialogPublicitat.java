/*
 * Shows an advert's URL in a web dialog that cannot be scrolled, and removes the system
 * notification with the advert's id. When save is set, each display also updates the advert's view
 * count in a local table. The row for the advert's code is incremented, or created with a count of
 * one when no row has that code. The count is not kept in IS_ABERTIS_DEBUG builds.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.belsator.abertis.aae.Model.Drupal.Publicitat;
import com.belsator.abertis.aae.Model.Drupal.PublicitatProximity;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.notification.NotificationBuilder;
import com.belsator.abertis.aae.sqlite.DrupalDB;
import com.belsator.abertis.aae.sqlite.models.PublicitatDrupalDD;

import java.util.List;

public class DialogPublicitat extends WebViewDialog {

    private Publicitat publicitat_;
    /**
     * Minus one means no proximity variant, so the advert's own code is used.
     */
    private int publicitatProximityIndex_;
    private boolean save = true; // si s'ha de guardar l'estat a DB
    Context context;

    public DialogPublicitat(Context context, Publicitat publicitat) {
        super(context, publicitat.getUrl());
        init(context, publicitat, -1, true);
    }

    public DialogPublicitat(Context context, Publicitat publicitat, int index) {
        super(context, publicitat.getUrl());
        init(context, publicitat, index, true);
    }

    public DialogPublicitat(Context context, Publicitat publicitat, boolean save) {
        super(context, publicitat.getUrl());
        init(context, publicitat, -1, save);
    }

    private void init(Context context, Publicitat publicitat, int index, boolean save){

        this.save = save;
        this.context = context;
        publicitat_ = publicitat;
        publicitatProximityIndex_ = index;

        getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumeix els moviments perque la web no es desplaci
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        //esborrar notificació
        NotificationBuilder.borrarNotificacio(context, publicitat_.getId().intValue());
    }

    @Override
    public void show() {
        try {
            // The count is stored before the dialog is drawn, so an exception from either step is
            // only printed.
            if (save && !context.getResources().getBoolean(R.bool.IS_ABERTIS_DEBUG))
                guardar();
            super.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void guardar(){

        if (publicitat_.getId() != null) {

            Integer id = publicitat_.getId();

            String codi = publicitat_.getCodi();

            // A proximity advert with an index uses the code of that entry, so each entry is
            // counted under its own code.
            if (publicitatProximityIndex_ != -1 && publicitat_ instanceof PublicitatProximity){
                codi = ((PublicitatProximity)publicitat_).getCodi(Integer.valueOf(publicitatProximityIndex_));
            }

            // A null result skips saving entirely, so nothing is created in that case.
            List<PublicitatDrupalDD> p = DrupalDB.getPublicitatByCode(getContext(), codi);

            if (p != null) {

                boolean updatePublicitat = false;

                // Stops at the first row whose code matches exactly, so only that row's times is
                // incremented even if the query returned duplicates.
                for (int i = 0; i < p.size() && !updatePublicitat; i++) {
                    PublicitatDrupalDD actualPublicitatDrupalDD = p.get(i);
                    if (actualPublicitatDrupalDD.getCode().equals(codi)) {

                        //publicitat existente
                        updatePublicitat = true;
                        DrupalDB.updateByCode(getContext(), codi, actualPublicitatDrupalDD.getTimes()+1);
                    }
                }

                // The new row takes the advert's id and type and a count of one.
                if (!updatePublicitat){
                    //publicitat nova
                    DrupalDB.create(getContext(), id, codi, publicitat_.getType(), 1);
                }

            }
        }
    }

}
