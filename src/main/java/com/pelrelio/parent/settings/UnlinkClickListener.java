/*
 * Handles OK in the unlink dialog: it closes the dialog and runs a connection check whose success
 * goes to UnlinkConfirmCallback, which reads the activity, the lastDevice flag held in deleteUser,
 * and the checkbox kept here.
 */
package com.pelrelio.parent.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.pelrelio.sync.SyncUtils;

class UnlinkClickListener implements View.OnClickListener {
    final DeviceSettingsActivity activity;
    final Dialog dialog;
    final boolean deleteUser;
    final CheckBox checkBox;

    UnlinkClickListener(DeviceSettingsActivity activity, Dialog dialog, boolean deleteUser, CheckBox checkBox) {
        this.activity = activity;
        this.dialog = dialog;
        this.deleteUser = deleteUser;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        SyncUtils.checkConnection(activity, new UnlinkConfirmCallback(this));
    }
}
