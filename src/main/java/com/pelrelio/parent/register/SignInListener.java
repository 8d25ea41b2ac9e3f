/*
 * Routes each requestParentForgotPin outcome to a Runnable posted with runOnUiThread, so the view
 * work runs on the UI thread. Every hook skips the post when the activity is finishing. Both limit
 * reached and server busy reset the wizard to page 8. An invalid PIN runs FinishSignInTask.
 * Success only hides progress, and failure also shows a connection error.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.FamilyCloudApi;

class SignInListener implements FamilyCloudApi.ForgotPinCallback {
    final SignInCallback callback;

    SignInListener(SignInCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new NotifySignInFailureTask(this));
        }
    }

    @Override
    public void onSuccess() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new HideProgressTask(this));
        }
    }

    @Override
    public void onLimitReached() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new OpenHomeTask(this));
        }
    }

    @Override
    public void onPinInvalid() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new FinishSignInTask(this));
        }
    }

    @Override
    public void onServerBusy() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new GoToStartTask(this));
        }
    }
}
