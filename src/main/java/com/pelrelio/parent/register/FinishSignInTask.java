/*
 * Runs on the UI thread after SignInListener.onPinInvalid and returns the wizard to step one, in
 * one of two session states chosen by newAccount.
 */
package com.pelrelio.parent.register;

class FinishSignInTask implements Runnable {
    final SignInListener listener;

    FinishSignInTask(SignInListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.kid.hideProgress();
        // A new account sets operation 14 and refreshes the recovery text on wizard page 5. An
        // existing account sets operation 15 and waitingMailPin. Both set the static sessionActive
        // before goToStepOne runs.
        if (listener.callback.newAccount) {
            listener.callback.kid.state.operation = 14;
            SplashPhoneKid.sessionActive = true;
            ((AssistantInfoFragment)listener.callback.kid.pagerAdapter.getItem(5)).refreshRecoverText();
        } else {
            listener.callback.kid.waitingMailPin = true;
            listener.callback.kid.state.operation = 15;
            SplashPhoneKid.sessionActive = true;
        }
        listener.callback.kid.goToStepOne();
    }
}
