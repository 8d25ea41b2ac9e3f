/*
 * A Runnable posted by SignInListener.onSuccess; it hides the activity's progress indicator and
 * changes nothing else.
 */
package com.pelrelio.parent.register;

class HideProgressTask implements Runnable {
    final SignInListener listener;

    HideProgressTask(SignInListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.kid.hideProgress();
    }
}
