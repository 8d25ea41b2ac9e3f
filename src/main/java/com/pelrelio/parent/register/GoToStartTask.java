/*
 * Runs for SignInListener.onServerBusy. It hides progress, sets operation 7, starts the device
 * watch, moves to page 8 and refreshes the buttons.
 */
package com.pelrelio.parent.register;

class GoToStartTask implements Runnable {
    final SignInListener listener;

    GoToStartTask(SignInListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.kid.hideProgress();
        listener.callback.kid.state.operation = 7;
        listener.callback.kid.startDeviceWatch();
        listener.callback.kid.goToPage(8);
        listener.callback.kid.updateButtons();
    }
}
