/*
 * Runs for SignUpListener.onFailure. It hides progress, resets operation to 7, refreshes the
 * buttons and shows the connection error. It stays on the current page and starts no device watch.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.SyncUtils;

class NotifySignUpFailureTask implements Runnable {
    final SignUpListener listener;

    NotifySignUpFailureTask(SignUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.kid.hideProgress();
        listener.callback.kid.state.operation = 7;
        listener.callback.kid.updateButtons();
        SyncUtils.showConnectionError(listener.callback.kid);
    }
}
