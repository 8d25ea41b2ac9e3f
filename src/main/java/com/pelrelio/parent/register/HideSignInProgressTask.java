/*
 * Posted by SignInCallback.onFailure to hide the progress indicator on the UI thread; no other
 * state changes.
 */
package com.pelrelio.parent.register;

class HideSignInProgressTask implements Runnable {
    final SignInCallback callback;

    HideSignInProgressTask(SignInCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.kid.hideProgress();
    }
}
