/*
 * A Runnable that SignUpListener.onSuccess posts to the UI thread; it only calls hideProgress on
 * the activity.
 */
package com.pelrelio.parent.register;

class ClearSignUpProgressTask implements Runnable {
    final SignUpListener listener;

    ClearSignUpProgressTask(SignUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.kid.hideProgress();
    }
}
