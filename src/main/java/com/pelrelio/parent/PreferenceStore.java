/*
 * Wraps one SharedPreferences file named "interface" behind a single shared instance, with typed
 * getters and setters for app-wide and per-id settings. Most keys are a fixed lowercase prefix
 * joined directly to the id passed in, so each id gets its own copy of each setting. A few keys
 * are global, such as the account name, PIN, device list and settings categories. getInstance must
 * run before any other call because it sets the preferences handle. Writing the filter kind or the
 * keysavefamilyexists flag also rewrites the four internetpermsbtn values to match.
 */
package com.pelrelio.parent;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrelio.parent.utils.SerialCodec;
import com.pelrelio.sync.LocalizedName;

import java.util.ArrayList;

public class PreferenceStore {
    /**
     * Static, so it holds whichever context the most recent initialize call passed in.
     */
    private static Context context = null;
    private static PreferenceStore instance = null;
    /**
     * Null until initialize runs. Every accessor dereferences it, so using an instance before
     * initialize would throw NullPointerException.
     */
    private SharedPreferences prefs = null;

    private PreferenceStore() {
    }

    /**
     * Creates the instance only on the first call, but calls initialize on every call.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        // Because this runs each time, an existing instance switches to the context and
        // preferences handle of the latest caller.
        instance.initialize(context);
        return instance;
    }

    // Resets the internet permission buttons to match the current filter kind.
    private void updateInternetPerms(String id_genesis_escudo) {
        // For kinds 0 to 2, exactly one button ends at 1. Kind 0 sets btn2 and kind 2 sets btn1.
        // Kind 1 sets btn3 when keysavefamilyexists is true, else btn4. Any other kind returns
        // without writing, so the previous button values stay.
        int kind = getFilterKind(id_genesis_escudo);
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    return;
                }
                setInternetPermsBtn1(id_genesis_escudo, 1);
                setInternetPermsBtn2(id_genesis_escudo, 0);
                setInternetPermsBtn3(id_genesis_escudo, 0);
            } else {
                // Read before the writes so that kind 1 reflects the flag most recently stored by
                // setKeySaveFamilyExists.
                boolean keyExists = isKeySaveFamilyExists(id_genesis_escudo);
                setInternetPermsBtn1(id_genesis_escudo, 0);
                setInternetPermsBtn2(id_genesis_escudo, 0);
                if (!keyExists) {
                    setInternetPermsBtn3(id_genesis_escudo, 0);
                    setInternetPermsBtn4(id_genesis_escudo, 1);
                    return;
                }
                setInternetPermsBtn3(id_genesis_escudo, 1);
            }
        } else {
            setInternetPermsBtn1(id_genesis_escudo, 0);
            setInternetPermsBtn2(id_genesis_escudo, 1);
            setInternetPermsBtn3(id_genesis_escudo, 0);
        }
        // Reached by kind 0, kind 2, and kind 1 with the flag set. Kind 1 without the flag has
        // already set btn4 to 1 and returned.
        setInternetPermsBtn4(id_genesis_escudo, 0);
    }

    private void setInternetPermsBtn1(String id_genesis_escudo, int value) {
        // Each button write opens its own editor and applies separately. apply updates the
        // in-memory map at once, so a get right afterwards sees the value before it reaches disk.
        this.prefs.edit().putInt("internetpermsbtn1" + id_genesis_escudo, value).apply();
    }

    private void setInternetPermsBtn2(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("internetpermsbtn2" + id_genesis_escudo, value).apply();
    }

    private void setInternetPermsBtn3(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("internetpermsbtn3" + id_genesis_escudo, value).apply();
    }

    private void setInternetPermsBtn4(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("internetpermsbtn4" + id_genesis_escudo, value).apply();
    }

    public String getArrayBlacklist(String id_genesis_escudo) {
        // Returns the stored string unchanged, or an empty string if the key was never written; no
        // parsing happens here.
        return this.prefs.getString("arrayblacklist" + id_genesis_escudo, "");
    }

    public String getArrayBlacklistSaved(String id_genesis_escudo) {
        // The Saved variants use their own keys, so the working copy and saved copy of each list
        // are stored and read independently.
        return this.prefs.getString("arrayblacklistsaved" + id_genesis_escudo, "");
    }

    public String getArrayCategories(String id_genesis_escudo) {
        return this.prefs.getString("arraycategories" + id_genesis_escudo, "");
    }

    public String getArrayCategoriesSaved(String id_genesis_escudo) {
        return this.prefs.getString("arraycategoriessaved" + id_genesis_escudo, "");
    }

    public String getArrayDispositivos() {
        // Global key, shared by every id.
        return this.prefs.getString("arraydispositivos", "");
    }

    public String getArrayGeo(String id_genesis_escudo) {
        return this.prefs.getString("arraygeo" + id_genesis_escudo, "");
    }

    public String getArrayMarkers(String id_genesis_escudo) {
        return this.prefs.getString("arraymarkers" + id_genesis_escudo, "");
    }

    public String getArrayMarkersSaved(String id_genesis_escudo) {
        return this.prefs.getString("arraymarkerssaved" + id_genesis_escudo, "");
    }

    public String getArrayUrlList(String id_genesis_escudo) {
        return this.prefs.getString("arrayurllist" + id_genesis_escudo, "");
    }

    public String getArrayUrlListSaved(String id_genesis_escudo) {
        return this.prefs.getString("arrayurllistsaved" + id_genesis_escudo, "");
    }

    public String getArrayWhitelist(String id_genesis_escudo) {
        return this.prefs.getString("arraywhitelist" + id_genesis_escudo, "");
    }

    public String getArrayWhitelistSaved(String id_genesis_escudo) {
        return this.prefs.getString("arraywhitelistsaved" + id_genesis_escudo, "");
    }

    public String getArrayWordList(String id_genesis_escudo) {
        return this.prefs.getString("arraywordlist" + id_genesis_escudo, "");
    }

    public String getArrayWordListSaved(String id_genesis_escudo) {
        return this.prefs.getString("arraywordlistsaved" + id_genesis_escudo, "");
    }

    public String getDevicesSection(String id_genesis_escudo) {
        return this.prefs.getString("devicessection" + id_genesis_escudo, "");
    }

    public void setDevicesSection(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("devicessection" + id_genesis_escudo, value).apply();
    }

    public void setDevicesSchedule(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("devicesschedule" + id_genesis_escudo, value).apply();
    }

    public ArrayList<String> newStringList() {
        return new ArrayList<>();
    }

    public ArrayList<String> getPlannerForGenioraList(String id_genesis_escudo) {
        try {
            // Stored as the SerialCodec form of a list. When the key is missing, the serialized
            // empty list is used as the default and then decoded. Any exception while serializing
            // or decoding yields a new empty list.
            return (ArrayList<String>) SerialCodec.deserialize(this.prefs.getString("plannerforgeniora" + id_genesis_escudo, SerialCodec.serialize(newStringList())), newStringList());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns true only when it writes. It returns false when the new serialized form equals the
     * stored one, or when an exception is thrown. An absent key counts as the serialized empty
     * list, so saving an empty list for a fresh id returns false and stores nothing.
     */
    public boolean setPlannerForGenioraListValue(String id_genesis_escudo, ArrayList<String> arrayList) {
        try {
            String serialized = SerialCodec.serialize(arrayList);
            String emptySerialized = SerialCodec.serialize(newStringList());
            if (serialized.equals(this.prefs.getString("plannerforgeniora" + id_genesis_escudo, emptySerialized))) {
                return false;
            }
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putString("plannerforgeniora" + id_genesis_escudo, serialized);
            edit.apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getPlannerForGenioraEnd(String id_genesis_escudo) {
        return this.prefs.getString("plannerforgenioraend" + id_genesis_escudo, "");
    }

    public void setPlannerForGenioraEnd(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("plannerforgenioraend" + id_genesis_escudo, value).apply();
    }

    public void setPlannerForGenioraStart(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("plannerforgeniorastart" + id_genesis_escudo, value).apply();
    }

    public int getPlannerForGenioraState(String id_genesis_escudo) {
        // 0 when never written for this id.
        return this.prefs.getInt("plannerforgeniorastate" + id_genesis_escudo, 0);
    }

    public void setPlannerForGenioraState(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("plannerforgeniorastate" + id_genesis_escudo, value).apply();
    }

    public ArrayList<LocalizedName> newSettingsCategoriesList() {
        return new ArrayList<>();
    }

    public ArrayList<LocalizedName> getSettingsCategories() {
        try {
            // Global key, not tied to an id. The serialized empty list is the default when the key
            // is absent.
            ArrayList<LocalizedName> arrayList = (ArrayList) SerialCodec.deserialize(this.prefs.getString("arraysettingscategories", SerialCodec.serialize(newSettingsCategoriesList())), newSettingsCategoriesList());
            // A null decode result and any exception both give a new empty list, so this method
            // returns a non-null list in every case.
            return arrayList != null ? arrayList : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void setArrayDispositivos(String value) {
        // Global counterpart of the per-id setters; getArrayDispositivos reads the same key.
        this.prefs.edit().putString("arraydispositivos", value).apply();
    }

    public void setArrayBlacklist(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arrayblacklist" + id_genesis_escudo, value).apply();
    }

    public void setArrayBlacklistSaved(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arrayblacklistsaved" + id_genesis_escudo, value).apply();
    }

    public void setArrayCategories(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraycategories" + id_genesis_escudo, value).apply();
    }

    public void setArrayCategoriesSaved(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraycategoriessaved" + id_genesis_escudo, value).apply();
    }

    public void setArrayGeo(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraygeo" + id_genesis_escudo, value).apply();
    }

    public void setArrayMarkers(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraymarkers" + id_genesis_escudo, value).apply();
    }

    public void setArrayMarkersSaved(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraymarkerssaved" + id_genesis_escudo, value).apply();
    }

    public void setArrayUrlList(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arrayurllist" + id_genesis_escudo, value).apply();
    }

    public void setArrayUrlListSaved(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arrayurllistsaved" + id_genesis_escudo, value).apply();
    }

    public void setArrayWhitelist(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraywhitelist" + id_genesis_escudo, value).apply();
    }

    public void setArrayWhitelistSaved(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraywhitelistsaved" + id_genesis_escudo, value).apply();
    }

    public void setArrayWordList(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraywordlist" + id_genesis_escudo, value).apply();
    }

    public void setArrayWordListSaved(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("arraywordlistsaved" + id_genesis_escudo, value).apply();
    }

    public int getPleaseListenTime(String id_genesis_escudo) {
        // Defaults to 0 when never written for this id.
        return this.prefs.getInt("pleaselistentime" + id_genesis_escudo, 0);
    }

    public String getPleaseListenEnd(String id_genesis_escudo) {
        return this.prefs.getString("pleaselistenend" + id_genesis_escudo, "");
    }

    public void setPleaseListenEnd(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("pleaselistenend" + id_genesis_escudo, value).apply();
    }

    public String getPleaseListenStart(String id_genesis_escudo) {
        return this.prefs.getString("pleaselistenstart" + id_genesis_escudo, "");
    }

    public int getPleaseListenValue(String id_genesis_escudo) {
        return this.prefs.getInt("pleaselistenvalue" + id_genesis_escudo, 0);
    }

    public void setPleaseListenStart(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("pleaselistenstart" + id_genesis_escudo, value).apply();
    }

    public void setPleaseListenValue(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("pleaselistenvalue" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen1(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten1" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen10(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten10" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen11(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten11" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen2(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten2" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen3(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten3" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen4(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten4" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen5(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten5" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen6(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten6" + id_genesis_escudo, value).apply();
    }

    public void setBtnPleaseListen7(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("btnpleaselisten7" + id_genesis_escudo, value).apply();
    }

    public String getAccountName() {
        // Global key. setAccountName writes it, and clearAccount resets it to an empty string.
        return this.prefs.getString("accountname", "");
    }

    public void setAccountName(String value) {
        this.prefs.edit().putString("accountname", value).apply();
    }

    public void setFamilyLinkEnabled(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("familylinkenabled" + id_genesis_escudo, value).apply();
    }

    public void setFamilyPin(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("familypin" + id_genesis_escudo, value).apply();
    }

    public String getAccountMailForDevice(String id_genesis_escudo) {
        // Reads the devicesemail key that setDevicesEmail writes.
        return this.prefs.getString("devicesemail" + id_genesis_escudo, "");
    }

    public void setDevicesEmail(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("devicesemail" + id_genesis_escudo, value).apply();
    }

    public void setDevicesEmail2(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("devicesemail2" + id_genesis_escudo, value).apply();
    }

    public String getDevicesEmailActive(String id_genesis_escudo) {
        return this.prefs.getString("devicesemailactive" + id_genesis_escudo, "");
    }

    public void setDevicesEmailActive(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("devicesemailactive" + id_genesis_escudo, value).apply();
    }

    public void setDevicesEmailActive2(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("devicesemailactive2" + id_genesis_escudo, value).apply();
    }

    public int getFilterKind(String id_genesis_escudo) {
        // Defaults to 0, so updateInternetPerms treats an id with no stored kind as kind 0.
        return this.prefs.getInt("filterkind" + id_genesis_escudo, 0);
    }

    public void setFilterKind(String id_genesis_escudo, int value) {
        // Stored before updateInternetPerms runs, so its getFilterKind read sees the new kind from
        // the in-memory map.
        this.prefs.edit().putInt("filterkind" + id_genesis_escudo, value).apply();
        updateInternetPerms(id_genesis_escudo);
    }

    public int getFamilyGeo(String id_genesis_escudo) {
        return this.prefs.getInt("familygeo" + id_genesis_escudo, 0);
    }

    public void setFamilyGeo(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("familygeo" + id_genesis_escudo, value).apply();
    }

    public int getFamilyHistory(String id_genesis_escudo) {
        return this.prefs.getInt("familyhistory" + id_genesis_escudo, 0);
    }

    public void setFamilyHistory(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("familyhistory" + id_genesis_escudo, value).apply();
    }

    public int getSettingsFDays(String id_genesis_escudo) {
        // Defaults to 7 when never set for this id.
        return this.prefs.getInt("settingsfdays" + id_genesis_escudo, 7);
    }

    public void setSettingsFDays(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("settingsfdays" + id_genesis_escudo, value).apply();
    }

    public String getKeyArrayFilterHistory(String id_genesis_escudo) {
        return this.prefs.getString("keyarrayfilterhistory" + id_genesis_escudo, "");
    }

    public void setKeyArrayFilterHistory(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("keyarrayfilterhistory" + id_genesis_escudo, value).apply();
    }

    public String getKeyArrayFilterEventsHistory(String id_genesis_escudo) {
        return this.prefs.getString("keyarrayfiltereventshistory" + id_genesis_escudo, "");
    }

    public void setKeyArrayFilterEventsHistory(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("keyarrayfiltereventshistory" + id_genesis_escudo, value).apply();
    }

    public String getKeyArrayWordsFilterHistory(String id_genesis_escudo) {
        return this.prefs.getString("keyarraywordsfilterhistory" + id_genesis_escudo, "");
    }

    public void setKeyArrayWordsFilterHistory(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("keyarraywordsfilterhistory" + id_genesis_escudo, value).apply();
    }

    public int getInternetPermsBtn1(String id_genesis_escudo) {
        // Across the four buttons the defaults are 1, 0, 0, 0. That matches the layout
        // updateInternetPerms writes for kind 2, and holds until a write stores values for the id.
        return this.prefs.getInt("internetpermsbtn1" + id_genesis_escudo, 1);
    }

    public int getInternetPermsBtn2(String id_genesis_escudo) {
        return this.prefs.getInt("internetpermsbtn2" + id_genesis_escudo, 0);
    }

    public int getInternetPermsBtn3(String id_genesis_escudo) {
        return this.prefs.getInt("internetpermsbtn3" + id_genesis_escudo, 0);
    }

    public int getInternetPermsBtn4(String id_genesis_escudo) {
        return this.prefs.getInt("internetpermsbtn4" + id_genesis_escudo, 0);
    }

    public boolean isUnlinkFromApp(String id_genesis_escudo) {
        return this.prefs.getBoolean("unlinkfromapp" + id_genesis_escudo, false);
    }

    public void setUnlinkFromApp(String id_genesis_escudo, boolean value) {
        this.prefs.edit().putBoolean("unlinkfromapp" + id_genesis_escudo, value).apply();
    }

    public long getHijoNotifUltima(String id_genesis_escudo) {
        // Held as a long; 0 when never set.
        return this.prefs.getLong("hijonotifultima" + id_genesis_escudo, 0L);
    }

    public void setHijoNotifUltima(String id_genesis_escudo, long value) {
        this.prefs.edit().putLong("hijonotifultima" + id_genesis_escudo, value).apply();
    }

    public boolean getInicioPhoneKid() {
        // Global key, not tied to an id.
        return this.prefs.getBoolean("iniciophonekid", false);
    }

    public void setInicioPhoneKid(boolean value) {
        this.prefs.edit().putBoolean("iniciophonekid", value).apply();
    }

    public long getDevicesFilterPerms(String id_genesis_escudo) {
        // Held as a long and defaults to 0. The separate devicesfilterpermschange flag is stored
        // under its own key, so writing one leaves the other unchanged.
        return this.prefs.getLong("devicesfilterperms" + id_genesis_escudo, 0L);
    }

    public void setDevicesFilterPerms(String id_genesis_escudo, long value) {
        this.prefs.edit().putLong("devicesfilterperms" + id_genesis_escudo, value).apply();
    }

    public int getDevicesKindHome(String id_genesis_escudo) {
        return this.prefs.getInt("deviceskindhome" + id_genesis_escudo, 0);
    }

    public void setDevicesKindHome(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("deviceskindhome" + id_genesis_escudo, value).apply();
    }

    public void setDevicesHomeMode(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("deviceshomemode" + id_genesis_escudo, value).apply();
    }

    public boolean getDevicesFilterPermsChange(String id_genesis_escudo) {
        return this.prefs.getBoolean("devicesfilterpermschange" + id_genesis_escudo, false);
    }

    public void setDevicesFilterPermsChange(String id_genesis_escudo, boolean value) {
        this.prefs.edit().putBoolean("devicesfilterpermschange" + id_genesis_escudo, value).apply();
    }

    public boolean isChangingDevice(String id_genesis_escudo) {
        return this.prefs.getBoolean("changingdevice" + id_genesis_escudo, false);
    }

    public void setChangingDevice(String id_genesis_escudo, boolean value) {
        this.prefs.edit().putBoolean("changingdevice" + id_genesis_escudo, value).apply();
    }

    public void setUnlinkLastStarted(String id_genesis_escudo, boolean value) {
        this.prefs.edit().putBoolean("unlinklaststarted" + id_genesis_escudo, value).apply();
    }

    public boolean isUnlinkLastStarted(String id_genesis_escudo) {
        return this.prefs.getBoolean("unlinklaststarted" + id_genesis_escudo, false);
    }

    public String getHijoNombre(String id_genesis_escudo) {
        return this.prefs.getString("hijonombre" + id_genesis_escudo, "");
    }

    public void setHijoNombre(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("hijonombre" + id_genesis_escudo, value).apply();
    }

    public String getHijoUid(String id_genesis_escudo) {
        return this.prefs.getString("hijouid" + id_genesis_escudo, "");
    }

    public void setHijoUid(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("hijouid" + id_genesis_escudo, value).apply();
    }

    public void setHijoUidReverse(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("hijouidreverse" + id_genesis_escudo, value).apply();
    }

    public String getHijoNotif(String id_genesis_escudo) {
        return this.prefs.getString("hijonotif" + id_genesis_escudo, "");
    }

    public void setHijoNotif(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("hijonotif" + id_genesis_escudo, value).apply();
    }

    public String getProfileData(String id_genesis_escudo) {
        return this.prefs.getString("profiledata" + id_genesis_escudo, "");
    }

    public void setProfileData(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("profiledata" + id_genesis_escudo, value).apply();
    }

    public void setShowGeoDialog(String id_genesis_escudo, boolean value) {
        this.prefs.edit().putBoolean("showgeodialog" + id_genesis_escudo, value).apply();
    }

    public boolean isShowGeoDialog(String id_genesis_escudo) {
        // Defaults to true; every other boolean flag in this class defaults to false.
        return this.prefs.getBoolean("showgeodialog" + id_genesis_escudo, true);
    }

    public String getKeyParentName(String id_genesis_escudo) {
        return this.prefs.getString("keyparentname" + id_genesis_escudo, "");
    }

    public boolean isHijoRegisteredDone(String id_genesis_escudo) {
        return this.prefs.getBoolean("hijoregistereddone" + id_genesis_escudo, false);
    }

    public void setHijoRegisteredDone(String id_genesis_escudo) {
        // Only ever stores true. The flag returns to false only when clearAll removes the key.
        this.prefs.edit().putBoolean("hijoregistereddone" + id_genesis_escudo, true).apply();
    }

    public String getSNumberHijo() {
        // Global key. The fixed fallback string is returned until setSNumberHijo stores a value.
        return this.prefs.getString("snumberhijo", "x00000000000000000000000000000001");
    }

    public void setSNumberHijo(String value) {
        this.prefs.edit().putString("snumberhijo", value).apply();
    }

    public String getListaPadresHijo(String id_genesis_escudo) {
        return this.prefs.getString("listapadreshijo" + id_genesis_escudo, "");
    }

    public void setListaPadresHijo(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("listapadreshijo" + id_genesis_escudo, value).apply();
    }

    public String getSaveFamilySchoolFilter(String id_genesis_escudo) {
        // savefamilyschoolfilter and familyschoolfilter are separate keys, so this value and
        // getFamilySchoolFilter's are stored independently.
        return this.prefs.getString("savefamilyschoolfilter" + id_genesis_escudo, "");
    }

    public void setSaveFamilySchoolFilter(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("savefamilyschoolfilter" + id_genesis_escudo, value).apply();
    }

    public boolean isKeySaveFamilyExists(String id_genesis_escudo) {
        // Defaults to false. updateInternetPerms reads it to choose between btn3 and btn4 for kind
        // 1.
        return this.prefs.getBoolean("keysavefamilyexists" + id_genesis_escudo, false);
    }

    public void setKeySaveFamilyExists(String id_genesis_escudo, boolean value) {
        this.prefs.edit().putBoolean("keysavefamilyexists" + id_genesis_escudo, value).apply();
        // Rewrites the permission buttons because the kind 1 layout depends on this flag. The flag
        // is applied first, so the rewrite reads the new value.
        updateInternetPerms(id_genesis_escudo);
    }

    public void setNeedRefreshMain(boolean value) {
        this.prefs.edit().putBoolean("needrefreshmain", value).apply();
    }

    public void setIsNewUser(boolean value) {
        this.prefs.edit().putBoolean("isnewuser", value).apply();
    }

    public String getPin() {
        // Returns "0000" only while the key is absent. After clearAccount stores "", this returns
        // "".
        return this.prefs.getString("pin", "0000");
    }

    public void setPin(String value) {
        this.prefs.edit().putString("pin", value).apply();
    }

    public boolean checkPin(String pin) {
        // Trims only the entered pin, not the stored one, so " 1234 " matches a stored "1234". A
        // null pin throws NullPointerException. After clearAccount, an empty or all-blank entry
        // matches.
        return getPin().equals(pin.trim());
    }

    public boolean isSchoolFilterForYourFilter(String id_genesis_escudo) {
        return this.prefs.getBoolean("schoolfilterforyourfilter" + id_genesis_escudo, false);
    }

    public void setSchoolFilterForYourFilter(String id_genesis_escudo, boolean value) {
        this.prefs.edit().putBoolean("schoolfilterforyourfilter" + id_genesis_escudo, value).apply();
    }

    public String getFamilyBaseFilter(String id_genesis_escudo) {
        return this.prefs.getString("familybasefilter" + id_genesis_escudo, "");
    }

    public void setFamilyBaseFilter(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("familybasefilter" + id_genesis_escudo, value).apply();
    }

    public String getFamilySchoolFilter(String id_genesis_escudo) {
        return this.prefs.getString("familyschoolfilter" + id_genesis_escudo, "");
    }

    public void setFamilySchoolFilter(String id_genesis_escudo, String value) {
        this.prefs.edit().putString("familyschoolfilter" + id_genesis_escudo, value).apply();
    }

    public void setFamilyAccess(String id_genesis_escudo, int value) {
        this.prefs.edit().putInt("familyaccess" + id_genesis_escudo, value).apply();
    }

    public void initialize(Context context) {
        // The context is stored first because getContext, used on the next line, returns this
        // static field.
        PreferenceStore.context = context;
        // Mode 0 is Context.MODE_PRIVATE. Every call fetches the handle again from the current
        // context.
        this.prefs = getContext().getSharedPreferences("interface", 0);
    }

    public Context getContext() {
        // Returns the context from the most recent initialize call; null before any call.
        return context;
    }

    public void clearAccount() {
        // Writes empty strings rather than removing the keys, so getAccountName and getPin return
        // "" afterwards, not their defaults.
        setAccountName("");
        setPin("");
    }

    public void clearAll() {
        // Removes every key in the file, per-id and global alike. Afterwards each getter returns
        // its default: getPin gives "0000", getSettingsFDays gives 7, and isShowGeoDialog gives
        // true.
        this.prefs.edit().clear().apply();
    }
}
