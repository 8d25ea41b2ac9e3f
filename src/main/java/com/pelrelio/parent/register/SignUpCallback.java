/*
 * First stage of the restore path. On success it calls FamilyCloudApi.restoreParentUser with the
 * email, the code and the activity's mPinEnter, and passes a SignUpListener to handle the outcome.
 * On failure it only hides progress.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.Toggle;

class SignUpCallback implements Toggle {
    final SplashPhoneKid kid;
    final String email;
    final String code;
    final boolean newAccount;

    SignUpCallback(SplashPhoneKid kid, String email, String code, boolean newAccount) {
        this.kid = kid;
        this.email = email;
        this.code = code;
        this.newAccount = newAccount;
    }

    @Override
    public boolean onFailure() {
        if (!kid.isFinishing()) {
            kid.runOnUiThread(new HideSignUpProgressTask(this));
        }
        return false;
    }

    @Override
    public void onSuccess() {
        // mPinEnter is read at call time, not when this object was constructed.
        FamilyCloudApi.restoreParentUser(kid, email, code, kid.mPinEnter, new SignUpListener(this));
    }
}
