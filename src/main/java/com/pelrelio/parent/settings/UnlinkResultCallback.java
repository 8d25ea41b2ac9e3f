/*
 * Reacts to the unlink result. Failure and error clear the unlink-started flag and refresh the
 * settings screen. On success the app is reset and its task closed when the user was deleted or no
 * device remains; otherwise the remaining devices are reloaded.
 */
package com.pelrelio.parent.settings;

import android.util.Log;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.SyncMode;

class UnlinkResultCallback implements FamilyCloudApi.UnlinkCallback {
    final PreferenceStore prefs;
    final boolean deleteUser;
    final UnlinkConfirmCallback confirmCallback;
    UnlinkResultCallback(UnlinkConfirmCallback callback, PreferenceStore preferences, boolean removeUser) {
        confirmCallback = callback;
        prefs = preferences;
        deleteUser = removeUser;

    }

    @Override
    public void onUnlinkFailed() {
        try {
            prefs.setUnlinkLastStarted(SyncMode.SELECTED, false);
            confirmCallback.clickListener.activity.refreshData();
        } catch (Exception e) {
            Log.e("AdvancedMainActivity", e.toString());
        }
    }

    @Override
    public void onUnlinkError() {
        try {
            prefs.setUnlinkLastStarted(SyncMode.SELECTED, false);
            confirmCallback.clickListener.activity.refreshData();
        } catch (Exception e) {
            Log.e("AdvancedMainActivity", e.toString());
        }
    }

    @Override
    public void onUnlinked() {
        try {
            if (deleteUser) {
                try {
                    PreferenceStore preferences = PreferenceStore.getInstance(confirmCallback.clickListener.activity);
                    preferences.clearAll();
                    // Set after clearAll so it survives the wipe; onResume also closes the task
                    // while it is set.
                    preferences.setInicioPhoneKid(true);
                } catch (Exception ignored) {
                }

                // Posted through the activity's handler, so finishAffinity runs after this
                // callback returns.
                confirmCallback.clickListener.activity.handler.post(confirmCallback.clickListener.activity.finishAffinityTask);

            } else {
                SyncMode mode = new SyncMode(confirmCallback.clickListener.activity);

                // Devices left: stay and reload; none left: reset exactly as for a user deletion.
                if (mode.getList().size() > 0) {
                    confirmCallback.clickListener.activity.refreshData();

                } else {
                    try {
                        PreferenceStore preferences = PreferenceStore.getInstance(confirmCallback.clickListener.activity);
                        preferences.clearAll();
                        preferences.setInicioPhoneKid(true);
                    } catch (Exception ignored) {
                    }

                    confirmCallback.clickListener.activity.handler.post(confirmCallback.clickListener.activity.finishAffinityTask);

                }
            }

        } catch (Exception e) {
            Log.e("AdvancedMainActivity", e.toString());
        }
    }
}
