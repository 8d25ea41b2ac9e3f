/*
 * Runs on the UI thread when sign-up reports a rejected PIN. It hides progress and sets
 * bWrongPinInfo, then either finishes the activity or shows the PIN dialog again, depending on
 * finishPinDialog.
 */
package com.pelrelio.parent.register;

class FinishOrBackTask implements Runnable {
    final SignUpListener listener;

    FinishOrBackTask(SignUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.kid.hideProgress();
        // Set before showPinDialog runs, so the flag is already in place when the dialog opens.
        listener.callback.kid.bWrongPinInfo = true;

        if (listener.callback.kid.finishPinDialog) {
            listener.callback.kid.finish();
        } else {
            listener.callback.kid.showPinDialog();
        }
    }
}
