/*
 * A DialogFragment that asks whether to start navigation to destino. On confirmation it fires an
 * ACTION_VIEW intent with a google.navigation URI, adding walking mode when walkMode is true.
 * destino and walkMode come from a constructor or setUp. They are written to the instance-state
 * bundle and read back in onCreateDialog, so they survive when the fragment is re-created.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.belsator.abertis.aae.R;

public class NavigationDialog extends DialogFragment {

    private LatLng destino;

    /**
     * Nullable: null means no mode was set, and it is treated the same as false (no mode parameter
     * in the URI).
     */
    private Boolean walkMode;

    public NavigationDialog(LatLng destino){
        this.destino = destino;
    }

    /**
     * The framework uses this no-argument constructor when it re-creates the fragment. The fields
     * are then refilled from the saved bundle.
     */
    public NavigationDialog(){}

    public void setUp(LatLng destino){
        this.destino = destino;
    }

    public void setUp(LatLng destino, Boolean walkMode){
        this.destino = destino;
        this.walkMode = walkMode;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("destino", destino);
        // walkMode is stored only when it is set, so the containsKey check on restore leaves it
        // null when it was never given.
        if (walkMode != null) outState.putBoolean("walkMode", walkMode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            destino = savedInstanceState.getParcelable("destino");
            if (savedInstanceState.containsKey("walkMode")) walkMode = savedInstanceState.getBoolean("walkMode");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.msg_iniciar_navegacion))
               .setPositiveButton(getString(R.string.iniciar), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        try{
                            Intent intent;
                            // For example, destino (41.38, 2.17) with walkMode true gives
                            // "google.navigation:q=41.38,2.17&mode=w". With false or null, the
                            // "&mode=w" suffix is left off.
                            if(walkMode != null && walkMode) {
                                intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("google.navigation:q=" + destino.latitude
                                                + ","
                                                + destino.longitude
                                                + "&mode=w"));
                            }else{
                                intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("google.navigation:q=" + destino.latitude
                                                + ","
                                                + destino.longitude));
                            }
                            // If no app handles the URI, startActivity throws
                            // ActivityNotFoundException. The catch only prints it, and the dialog
                            // closes anyway.
                            startActivity(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                   }
               })
               .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                   // The empty handler is enough, because AlertDialog buttons dismiss the dialog
                   // on their own.
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
