/*
 * Routes each restoreParentUser outcome to a Runnable on the UI thread, skipping the post when the
 * activity is finishing. Four outcomes run the same reset: limit reached, account missing, already
 * restored and server busy. The reset hides progress, sets operation 7, starts the device watch
 * and shows page 8. A rejected PIN runs FinishOrBackTask, and an expired code starts the
 * VerifyEmailTask chain. Plain failure shows a connection error, and success only hides progress.
 */
package com.pelrelio.parent.register;

import com.pelrelio.sync.FamilyCloudApi;

class SignUpListener implements FamilyCloudApi.RestoreCallback {
    final SignUpCallback callback;

    SignUpListener(SignUpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new NotifySignUpFailureTask(this));
        }
    }

    @Override
    public void onSuccess() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new ClearSignUpProgressTask(this));
        }
    }

    @Override
    public void onLimitReached() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new OpenHomeAfterSignUpTask(this));
        }
    }

    @Override
    public void onPinInvalid() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new FinishOrBackTask(this));
        }
    }

    @Override
    public void onAccountMissing() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new OpenHomeFromLinkTask(this));
        }
    }

    @Override
    public void onCodeExpired() {
        if (!callback.kid.isFinishing()) {
            // Starts VerifyEmailTask, which either resubmits the PIN or reauthenticates, depending
            // on newAccount.
            callback.kid.runOnUiThread(new VerifyEmailTask(this));
        }
    }

    @Override
    public void onAlreadyRestored() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new GoToStartSignUpTask(this));
        }
    }

    @Override
    public void onServerBusy() {
        if (!callback.kid.isFinishing()) {
            callback.kid.runOnUiThread(new ResetHomeTask(this));
        }
    }
}
