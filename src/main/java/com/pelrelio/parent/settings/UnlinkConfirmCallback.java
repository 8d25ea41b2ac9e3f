/*
 * Carries out the unlink once the connection check succeeds: it shows the activity's progress
 * dialog, records the unlink in PreferenceStore, erases history and location when the user is
 * deleted, and calls FamilyCloudApi.unlinkDevice with an UnlinkResultCallback.
 */
package com.pelrelio.parent.settings;

import android.util.Log;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.FirebaseHistorySync;
import com.pelrelio.sync.GeoSync;
import com.pelrelio.sync.HistorySync;
import com.pelrelio.sync.HistorySync2;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.Toggle;

class UnlinkConfirmCallback implements Toggle {
    final UnlinkClickListener clickListener;
    UnlinkConfirmCallback(UnlinkClickListener parent) {
        clickListener = parent;
    }

    @Override
    public boolean onFailure() {
        return false;
    }

    @Override
    public void onSuccess() {
        try {
            clickListener.activity.progress.show();

            // The user is deleted only for the last device with the box ticked; lastDevice true
            // with the box unticked gives false.
            boolean deleteUser = clickListener.deleteUser && clickListener.checkBox.isChecked();

            PreferenceStore preferences = PreferenceStore.getInstance(clickListener.activity);
            // Stores the lastDevice flag, not the combined value; UnlinkResultCallback resets it
            // to false on failure.
            preferences.setUnlinkLastStarted(SyncMode.SELECTED, clickListener.deleteUser);
            preferences.setUnlinkFromApp(SyncMode.SELECTED, true);

            if (deleteUser) {
                HistorySync.clearPath(SyncMode.SELECTED);
                HistorySync2.logRequest(SyncMode.SELECTED);
                FirebaseHistorySync.clearSyncedHistory(SyncMode.SELECTED);
                GeoSync.unsubscribe(SyncMode.SELECTED);
            }

            FamilyCloudApi.unlinkDevice(clickListener.activity, SyncMode.SELECTED, deleteUser, new UnlinkResultCallback(this, preferences, deleteUser));
        } catch (Exception e) {
            Log.e("AdvancedMainActivity", e.toString());
        }
    }
}
