/*
 * Handles the email dialog's cancel button: it sets operation to 2, refreshes the buttons, shows
 * the next-scan button and dismisses the dialog.
 */
package com.pelrelio.parent.register;

import android.view.View;

class EmailCancelClickListener implements View.OnClickListener {
    final EmailDialogCallback callback;

    EmailCancelClickListener(EmailDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        try {
            if (callback.kid.lastDialog != null) {
                callback.kid.state.operation = 2;
                callback.kid.updateButtons();
                callback.kid.nextScanButton.setVisibility(View.VISIBLE);
                callback.kid.lastDialog.dismiss();
            }
        } catch (Exception ignored) {
            // Dismissal failures are ignored.
        }
        // This is cleared outside the try so the reference is dropped even when dismiss throws,
        // which lets EmailDialogCallback.onSuccess build a fresh dialog next time.
        callback.kid.lastDialog = null;
    }
}
