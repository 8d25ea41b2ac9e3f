/*
 * Receives the reauthentication result for VerifyEmailTask. Failure resets the wizard to page 8
 * with operation 7. Success saves the account email, the entered PIN and the start flag, then
 * checks connectivity through VerifyEmailSuccessTask.
 */
package com.pelrelio.parent.register;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.SyncUtils;
import com.pelrelio.sync.Toggle;

class VerifyEmailCallback implements Toggle {
    final VerifyEmailTask task;

    VerifyEmailCallback(VerifyEmailTask task) {
        this.task = task;
    }

    @Override
    public boolean onFailure() {
        task.listener.callback.kid.hideProgress();
        task.listener.callback.kid.state.operation = 7;
        task.listener.callback.kid.startDeviceWatch();
        task.listener.callback.kid.goToPage(8);
        task.listener.callback.kid.updateButtons();
        return false;
    }

    @Override
    public void onSuccess() {
        task.listener.callback.kid.hideControls();
        // The preferences are written before the connection check, so they persist whatever that
        // check reports.
        PreferenceStore prefs = PreferenceStore.getInstance(task.listener.callback.kid);
        prefs.setAccountName(task.listener.callback.email);
        prefs.setPin(task.listener.callback.kid.mPinEnter);
        prefs.setInicioPhoneKid(false);
        SyncUtils.checkConnection(task.listener.callback.kid, new VerifyEmailSuccessTask(this));
    }
}
