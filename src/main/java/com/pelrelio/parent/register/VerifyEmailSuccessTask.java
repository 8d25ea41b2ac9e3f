/*
 * Last stage of the email verification chain; it reaches the activity through
 * task.listener.callback.kid. Both outcomes end with authDone set. On success it hides loading and
 * opens the main activity unless createSessionIfMissing returns true.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.Toggle;

class VerifyEmailSuccessTask implements Toggle {
    final VerifyEmailCallback callback;

    VerifyEmailSuccessTask(VerifyEmailCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onFailure() {
        // waitingNetwork is set before hideLoadingIfWaiting runs.
        callback.task.listener.callback.kid.state.waitingNetwork = true;
        callback.task.listener.callback.kid.hideLoadingIfWaiting();
        callback.task.listener.callback.kid.state.authDone = true;
        return false;
    }

    @Override
    public void onSuccess() {
        callback.task.listener.callback.kid.state.waitingNetwork = false;
        callback.task.listener.callback.kid.showLoading(false);

        // A true result from createSessionIfMissing skips openMainActivity here.
        if (!callback.task.listener.callback.kid.createSessionIfMissing()) {
            callback.task.listener.callback.kid.openMainActivity();
        }

        callback.task.listener.callback.kid.state.authDone = true;
    }
}
