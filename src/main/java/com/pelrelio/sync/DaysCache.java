package com.pelrelio.sync;

import com.pelrelio.parent.PreferenceStore;

/**
 * The number of days of history and location that are kept and shown for a device.
 */
public class DaysCache {

    public static int getCachedDays(String deviceId) {
        // The value is read for the device id on every call; nothing is kept here.
        return PreferenceStore.getInstance(SyncUtils.appContext).getSettingsFDays(deviceId);
    }
}
