/*
 * Keeps one device's notification history and a last-shown timestamp, both stored in
 * PreferenceStore under that device id. The constructor loads the Gson JSON list and the
 * timestamp. add and clear change the list and save it straight away. nextUnread hands out a newer
 * entry and moves the stored timestamp forward. showNext passes that entry to the static
 * showNotification, which builds a localized message from the action code and shows it as a
 * snackbar.
 */
package com.pelrelio.sync;

import android.app.Activity;
import android.content.Context;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.utils.ToolbarUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SyncTask {

    private final String deviceId;
    private PreferenceStore prefs = null;
    /**
     * Timestamp of the last entry returned by nextUnread. It is persisted per device, so a new
     * instance for the same device carries on from it.
     */
    private long lastShownTime = 0;
    private ArrayList<PhoneNotification> notifications;

    public SyncTask(final Context context, final String deviceId) {
        this.prefs = PreferenceStore.getInstance(context);
        this.deviceId = deviceId;
        notifications = new ArrayList<>();
        try {
            Type type = new com.google.gson.reflect.TypeToken<ArrayList<PhoneNotification>>() {
            }.getType();
            // The list and the last-shown time are both read under deviceId.
            ArrayList<PhoneNotification> datos = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(prefs.getHijoNotif(deviceId), type);
            if (datos == null) {
                notifications = new ArrayList<>();
            } else {
                notifications = datos;
            }
            lastShownTime = prefs.getHijoNotifUltima(deviceId);
            normalizeFields();
        } catch (Exception e) {
            // Both are reset together. The stored list stays as it was until the next save
            // overwrites it.
            notifications = new ArrayList<>();
            lastShownTime = 0L;
        }
    }

    /**
     * Replaces a null message, parent uid or key with an empty string. It runs after loading and
     * before every save, so neither the loaded list nor the saved JSON holds null for these
     * fields.
     */
    private void normalizeFields() {
        for (PhoneNotification item : notifications) {
            if (item.getMessage() == null) {
                item.setMessage("");
            }
            if (item.getParentUid() == null) {
                item.setParentUid("");
            }
            if (item.getKey() == null) {
                item.setKey("");
            }
        }
    }

    // true when the time is more than one hour ago
    public static boolean isExpired(final long theTime) {
        // Compares against the current time minus 3,600,000 ms. Because after is strict, a time
        // exactly one hour old does not count as expired.
        Date timestamp = SyncUtils.toDate(theTime);
        Date now = new Date();
        now.setTime(now.getTime() - 3600000L);
        return (now.after(timestamp));
    }

    /**
     * Writes the full list under this device id; a failure is swallowed and the in-memory list
     * stays changed.
     */
    private void save() {
        try {
            normalizeFields();
            String s = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(notifications);
            prefs.setHijoNotif(deviceId, s);
        } catch (Exception e) {
            // nop
        }
    }

    /**
     * Shows a snackbar for action codes 1–5, 8 and 9. Any other code gives empty text and shows
     * nothing. A parent uid known to ParentStore for this device gets the "_you" message
     * variants.
     */
    public static void showNotification(final Activity activity, final Context context, final String deviceId, final PhoneNotification item) {

        if (item == null) {
            return;
        }
        try {
            // A new ParentStore is built on every call. A non-null result from getParentByUid is
            // the only test for the own-parent wording.
            ParentStore mgr = new ParentStore(context, deviceId);
            boolean parentYou = false;
            String parentName;
            if (mgr.getParentByUid(item.getParentUid()) != null) {
                parentName = context.getString(R.string.notif_you_parent);
                parentYou = true;
            } else {
                parentName = context.getString(R.string.notif_other_parent);
            }
            // Stays empty for any action outside the cases below, and that empty value is what
            // suppresses the snackbar.
            String sms = "";
            // Each case passes the parent name and a menu label as the two format arguments.
            // Actions 3, 4, 5, 8 and 9 share the change strings and differ only in the label.
            switch (item.getAction()) {
                // listening activated
                case 1: {
                    String actionName = context.getString(R.string.mainmenu_pleaselisten);
                    if (parentYou) {
                        sms = context.getString(R.string.notif_activate_you, parentName, actionName);
                    } else {
                        sms = context.getString(R.string.notif_activate, parentName, actionName);
                    }
                }
                break;
                // listening deactivated
                case 2: {
                    String actionName = context.getString(R.string.mainmenu_pleaselisten);
                    if (parentYou) {
                        sms = context.getString(R.string.notif_deactivate_you, parentName, actionName);
                    } else {
                        sms = context.getString(R.string.notif_deactivate, parentName, actionName);
                    }
                }
                break;
                // geolocation settings changed
                case 3: {
                    String actionName = context.getString(R.string.mainmenu_geolocation);
                    if (parentYou) {
                        sms = context.getString(R.string.notif_change_you, parentName, actionName);
                    } else {
                        sms = context.getString(R.string.notif_change, parentName, actionName);
                    }
                }
                break;
                // analysis settings changed
                case 4: {
                    String actionName = context.getString(R.string.mainmenu_analysis);
                    if (parentYou) {
                        sms = context.getString(R.string.notif_change_you, parentName, actionName);
                    } else {
                        sms = context.getString(R.string.notif_change, parentName, actionName);
                    }
                }
                break;
                // internet permissions changed
                case 5: {
                    String actionName = context.getString(R.string.mainmenu_internetpermissions);
                    if (parentYou) {
                        sms = context.getString(R.string.notif_change_you, parentName, actionName);
                    } else {
                        sms = context.getString(R.string.notif_change, parentName, actionName);
                    }
                }
                break;
                // digital wellbeing settings changed
                case 8: {
                    String actionName = context.getString(R.string.mainmenu_digitalwellbeing);
                    if (parentYou) {
                        sms = context.getString(R.string.notif_change_you, parentName, actionName);
                    } else {
                        sms = context.getString(R.string.notif_change, parentName, actionName);
                    }
                }
                break;
                // app settings changed
                case 9: {
                    String changed = context.getString(R.string.mainmenu_settings);
                    if (parentYou) {
                        sms = context.getString(R.string.notif_change_you, parentName, changed);
                    } else {
                        sms = context.getString(R.string.notif_change, parentName, changed);
                    }
                }
                break;
                default:
                    break;
            }
            // Any exception, such as a failed string lookup or snackbar, is swallowed, so the
            // caller gets no sign that nothing was shown.
            if (!sms.equals("")) {
                ToolbarUtils.showSnackbar(activity, sms);
            }
        } catch (Exception e) {
            // nop
        }
    }

    /**
     * Appends the entry, re-sorts by PhoneNotification's natural order, then saves the whole list.
     * Keys are not checked, so adding the same key twice keeps both entries.
     */
    public void add(final String key, final long timestamp, final int action, final String parentUid, final String message) {
        try {
            PhoneNotification item = new PhoneNotification(key, timestamp, action, parentUid, message);
            notifications.add(item);
            Collections.sort(notifications);
            save();
        } catch (Exception e) {
            // nop
        }
    }

    /**
     * Empties and saves the list but leaves lastShownTime as it is, so entries added later must
     * still be newer than the last one shown to be returned.
     */
    public void clear() {
        try {
            notifications.clear();
            save();
        } catch (Exception e) {
            // nop
        }
    }

    /**
     * Scans from the last entry back and returns the first one whose timestamp exceeds
     * lastShownTime, then raises lastShownTime to that value. Example: lastShownTime 100 and
     * timestamps 90, 120, 150 return 150. The next call returns null, because 120 is no longer
     * above 150.
     */
    public PhoneNotification nextUnread() {
        for (int i = (notifications.size() - 1); i >= 0; i--) {
            PhoneNotification item = notifications.get(i);
            long timestamp = item.getTimestamp();
            if (timestamp > lastShownTime) {
                // mark as shown
                lastShownTime = timestamp;
                prefs.setHijoNotifUltima(deviceId, timestamp);
                return item;
            }
        }
        return null;
    }

    /**
     * Uses the activity for the snackbar and its application context for string lookups and
     * ParentStore.
     */
    public void showNext(final Activity activity) {
        PhoneNotification notification = nextUnread();
        if (notification != null) {
            showNotification(activity, activity.getApplicationContext(), deviceId, notification);
        }
    }
}
