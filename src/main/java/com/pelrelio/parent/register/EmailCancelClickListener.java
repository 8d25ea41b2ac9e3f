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
            if (callback.kid.currentDialog != null) {
                callback.kid.state.step = 2;
                callback.kid.updateButtons();
                callback.kid.nextScanButton.setVisibility(View.VISIBLE);
                callback.kid.currentDialog.dismiss();
            }
        } catch (Exception ignored) {
            // Dismissal failures are ignored.
        }
        callback.kid.currentDialog = null;
    }
}
