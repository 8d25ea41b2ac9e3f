/*
 * First stage of the sign-in path. On success it sends the email and code to
 * FamilyCloudApi.requestParentForgotPin, together with a SignInListener that later reads
 * newAccount from here. On failure it only hides progress.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.Toggle;

class SignInCallback implements Toggle {
    final SplashPhoneKid kid;
    final String email;
    final String code;
    final boolean newAccount;

    SignInCallback(SplashPhoneKid kid, String email, String code, boolean newAccount) {
        this.kid = kid;
        this.email = email;
        this.code = code;
        this.newAccount = newAccount;
    }

    @Override
    public boolean onFailure() {
        // Nothing is posted once the activity is finishing.
        if (!kid.isFinishing()) {
            kid.runOnUiThread(new HideSignInProgressTask(this));
        }
        return false;
    }

    @Override
    public void onSuccess() {
        FamilyCloudApi.requestParentForgotPin(kid, email, code, new SignInListener(this));
    }
}
