/*
 * Handles the email dialog's OK button. It closes the dialog, checks the typed address, saves it,
 * and then moves on to the camera-based QR scanner. An empty or invalid address sends the activity
 * back to startSubscriptionCheck instead. Any exception closes and clears the dialog again.
 */
package com.pelrelio.parent.register;

import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.utils.ToolbarUtils;

class EmailOkClickListener implements View.OnClickListener {
    final EmailDialogCallback callback;
    final EditText text;

    EmailOkClickListener(EmailDialogCallback callback, EditText text) {
        this.callback = callback;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        try {
            // The dialog is closed and forgotten before validation, so every branch below starts
            // with no dialog referenced.
            if (callback.kid.lastDialog != null) {
                callback.kid.lastDialog.dismiss();
            }
            callback.kid.lastDialog = null;

            if (text.getText().toString().toLowerCase().trim().length() <= 0) {
                callback.kid.startSubscriptionCheck();
                return;
            }

            if (!ToolbarUtils.isValidEmail(text.getText().toString().toLowerCase().trim())) {
                callback.kid.startSubscriptionCheck();
                return;
            }

            callback.kid.mAccountMail = text.getText().toString().toLowerCase().trim();
            // The normalized address is kept both in mAccountMail and as the PreferenceStore
            // account name.
            PreferenceStore.getInstance(callback.kid).setAccountName(callback.kid.mAccountMail);

            int cameraPermission = ContextCompat.checkSelfPermission(callback.kid, android.Manifest.permission.CAMERA);
            if (Build.VERSION.SDK_INT >= 21) {
                // 0 is PackageManager.PERMISSION_GRANTED. Any other value requests CAMERA, and the
                // user's answer arrives in the activity's onRequestPermissionsResult with request
                // code 10001.
                if (cameraPermission != 0) {
                    ActivityCompat.requestPermissions(
                            callback.kid,
                            new String[]{android.Manifest.permission.CAMERA},
                            10001);
                } else {
                    // When permission is already held, the scanner launch is posted through
                    // RequestCameraTask.
                    callback.kid.runOnUiThread(new RequestCameraTask(this));
                }
            } else {
                // Below API 21 no permission request is made, and the scanner opens directly.
                callback.kid.launchQrScanner();
            }
        } catch (Exception e) {
            try {
                if (callback.kid.lastDialog != null) {
                    callback.kid.lastDialog.dismiss();
                }
            } catch (Exception ignored) {
                // Dismissal failures are ignored.
            }
            // Cleared here as well, so a failure partway through leaves no stale dialog reference.
            callback.kid.lastDialog = null;
        }
    }
}
