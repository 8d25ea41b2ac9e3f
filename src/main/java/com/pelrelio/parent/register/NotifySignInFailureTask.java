/*
 * Runs for SignInListener.onFailure. It hides progress, refreshes the buttons and shows the
 * connection error, leaving operation unchanged, unlike the sign-up version, which sets 7.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.SyncUtils;

class NotifySignInFailureTask implements Runnable {
    final SignInListener listener;

    NotifySignInFailureTask(SignInListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.kid.hideProgress();
        listener.callback.kid.updateButtons();
        SyncUtils.showConnectionError(listener.callback.kid);
    }
}
