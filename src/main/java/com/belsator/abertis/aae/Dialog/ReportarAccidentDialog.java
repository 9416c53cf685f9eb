/*
 * Offers two accident types and reports the one tapped to the callback, passing the dialog itself
 * so that the callback decides whether to close it. The negative button only hides the dialog, and
 * only if it is showing.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belsator.abertis.aae.R;

public class ReportarAccidentDialog extends StylingDialog {

  public interface Callback {
    void onAccidentTypeClick(Dialog dialog, String accidentCode, int accidentIndex);
  }

  public ReportarAccidentDialog(Context context, final Callback callback) {
    super(context, R.layout.dialog_reportar_accident);

    findViewById(R.id.inc_slight).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Each option sends a fixed code and index: "AL" with 0 here, and "AG" with 1 below.
        callback.onAccidentTypeClick(ReportarAccidentDialog.this, "AL", 0);
      }
    });
    findViewById(R.id.inc_critical).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        callback.onAccidentTypeClick(ReportarAccidentDialog.this, "AG", 1);
      }
    });
    findViewById(R.id.dialog_negative_button).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Neither accident button hides the dialog itself; only this one does.
        if(isShowing()) {
          hide();
        }
      }
    });
  }

}
