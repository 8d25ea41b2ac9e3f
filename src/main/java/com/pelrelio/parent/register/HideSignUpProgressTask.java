/*
 * Posted by SignUpCallback.onFailure; it hides the progress indicator on the UI thread and leaves
 * the wizard state alone.
 */
package com.pelrelio.parent.register;

class HideSignUpProgressTask implements Runnable {
    final SignUpCallback callback;

    HideSignUpProgressTask(SignUpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.kid.hideProgress();
    }
}
