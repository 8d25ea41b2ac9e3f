/*
 * Runs on the UI thread for SignUpListener.onCodeExpired and picks one of two recoveries based on
 * newAccount.
 */
package com.pelrelio.parent.register;

import com.pelrelio.parent.AppUtils;
import com.pelrelio.sync.AuthSession;

class VerifyEmailTask implements Runnable {
    final SignUpListener listener;

    VerifyEmailTask(SignUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.callback.newAccount) {
            listener.callback.kid.submitPin();
        } else {
            // An existing account reauthenticates with its email and a hash from
            // AppUtils.md5WithSuffix over the email and mPinEnter; VerifyEmailCallback receives
            // the result.
            AuthSession.reauthenticate(
                    listener.callback.kid,
                    listener.callback.email,
                    AppUtils.md5WithSuffix(listener.callback.email, listener.callback.kid.mPinEnter),
                    new VerifyEmailCallback(this));
        }
    }
}
