/*
 * Shows a message taken from a string resource, with an accept button and an optional cancel
 * button. The user can close it only with these buttons. Each button closes the dialog first and
 * then calls its callback if one was given. The cancel button is made visible only when a cancel
 * callback is passed.
 */
package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belsator.abertis.aae.R;

public class InfoDialog extends StylingDialog {
    private OnAccept onAcceptListener;
    private OnCancel onCancelListener;
    Context context;

    public InfoDialog(Context context, int stringRes) {
        super(context, R.layout.dialog_info);
        setUp(context, stringRes);
    }

    /**
     * A null okStr keeps the layout's default button text.
     */
    public InfoDialog(Context context, int stringRes, String okStr, OnAccept onAcceptListener) {
        super(context, R.layout.dialog_info);
        this.onAcceptListener = onAcceptListener;
        if (okStr != null){
            ((TextView) findViewById(R.id.dialog_info_ok_btn)).setText(okStr);
        }
        setUp(context, stringRes);
    }

    public InfoDialog(Context context, int stringRes, String okStr, OnAccept onAcceptListener, String cancelStr,
            OnCancel onCancelListener) {
        super(context, R.layout.dialog_info);
        this.onAcceptListener = onAcceptListener;
        this.onCancelListener = onCancelListener;
        if (okStr != null){
            ((TextView) findViewById(R.id.dialog_info_ok_btn)).setText(okStr);
        }
        // When showing the cancel button, the accept button is given weight 1 so both share the
        // row.
        if (this.onCancelListener != null) {
            showCancelBtn();
        }
        // The text is applied even when the button stays hidden because no cancel callback was
        // given.
        if (cancelStr != null){
            ((TextView) findViewById(R.id.dialog_info_cancel_btn)).setText(cancelStr);
        }
        setUp(context, stringRes);
    }

    private void showCancelBtn() {
        findViewById(R.id.dialog_info_cancel_btn).setVisibility(View.VISIBLE);
        final Button resetBtn = (Button) findViewById(R.id.dialog_info_ok_btn);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1);
        resetBtn.setLayoutParams(params);
    }

    /**
     * Runs last in every constructor. It does not touch the button texts already set, and the
     * listeners read the callback fields when clicked.
     */
    private void setUp(Context context, int stringRes) {
        this.context = context;
        setCancelable(false);
        TextView message = (TextView)findViewById(R.id.text_info);
        message.setText(context.getResources().getString(stringRes));
        // Init buttons
        final Button acceptButton = (Button) findViewById(R.id.dialog_info_ok_btn);
        final Button cancelButton = (Button) findViewById(R.id.dialog_info_cancel_btn);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before the callback, so a callback that opens another dialog
                // does not stack it over this one.
                if (isShowing()) {
                    InfoDialog.this.dismiss();
                }
                if (onAcceptListener != null){
                    onAcceptListener.accept();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    InfoDialog.this.dismiss();
                }
                if (onCancelListener != null){
                    onCancelListener.cancel();
                }
            }
        });
    }

    public interface OnAccept {
        public void accept();
    }

    public interface OnCancel {
        public void cancel();
    }

}
