// Stand-in for the family cloud service, the server behind com.pelrelio.sync.FamilyCloudApi: it
// creates parent accounts, mails PINs, links and unlinks a child's device and serves a device's
// home profile. It runs in-process and answers from its own state: accounts live in the Auth
// stand-in (password AppUtils.md5WithSuffix(email, pin)), an account's devices under
// dp/<uid>/de/<deviceId>, and each device's own node at FamilyPaths.devicesRef(id). PINs that it
// "mails" stay in its state (mailedPin).
package com.pelrelio.cloud;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.internetperms.MarkersItem;
import com.pelrelio.sync.FamilyCloudApi;
import com.pelrelio.sync.FamilyPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FamilyCloudService {
    private static final FamilyCloudService instance = new FamilyCloudService();

    private final Map<String, String> mailedPins = new HashMap<>();
    private final Map<String, Object[]> homeProfiles = new HashMap<>();
    private final Random random = new Random();

    public static FamilyCloudService getInstance() {
        return instance;
    }

    /** The PIN last mailed to an email, or null. */
    public synchronized String mailedPin(String email) {
        return mailedPins.get(email);
    }

    /** The home profile of a device, as its school would have set it. */
    public synchronized void setHomeProfile(String deviceId, ArrayList<MarkersItem> markers,
                                            ArrayList<String> blocklist, String baseFilter, String schoolFilter, int age) {
        homeProfiles.put(deviceId, new Object[]{markers, blocklist, baseFilter, schoolFilter, age});
    }

    private synchronized String mailPin(String email) {
        String pin = String.format("%04d", random.nextInt(10000));
        mailedPins.put(email, pin);
        return pin;
    }

    private static FirebaseAuth auth() {
        return FirebaseAuth.getInstance();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The uid of the account that a device is linked to, or null. */
    private static String ownerOf(String deviceId) {
        Object dp = read("dp");
        if (dp instanceof Map) {
            for (Map.Entry<?, ?> account : ((Map<?, ?>) dp).entrySet()) {
                Object de = account.getValue() instanceof Map ? ((Map<?, ?>) account.getValue()).get("de") : null;
                if (de instanceof Map && ((Map<?, ?>) de).containsKey(deviceId)) return (String) account.getKey();
            }
        }
        return null;
    }

    private static Object read(String path) {
        return FirebaseDatabase.getInstance().read(path);
    }

    private static boolean deviceKnown(String deviceId) {
        return FirebaseDatabase.getInstance().read(FamilyPaths.devicesRef(deviceId)) != null;
    }

    private static void link(String uid, String deviceId) {
        FirebaseDatabase.getInstance().getReference("dp").child(uid).child("de").child(deviceId).setValue(true);
    }

    private static String signedInUid(String email) {
        FirebaseUser user = auth().getCurrentUser();
        return user != null && (email == null || user.getEmail().equals(email)) ? user.getUid() : null;
    }

    public void checkDeviceHome(String email, String serial, FamilyCloudApi.CheckHomeCallback callback) {
        if (empty(email) || empty(serial)) { callback.onFailure(); return; }
        FirebaseUser account = auth().findUserByEmail(email);
        if (account == null) { callback.onPinInvalid(); return; }
        String owner = ownerOf(serial);
        if (owner != null && !owner.equals(account.getUid())) { callback.onServerBusy(); return; }
        if (owner != null && account.getUid().equals(signedInUid(email))) { callback.onLimitReached(); return; }
        if (mailedPin(email) != null) { callback.onCodeExpired(); return; }
        if (!deviceKnown(serial)) { callback.onSuccess(); return; }
        callback.onAccountMissing();
    }

    public void requestNewParentPin(String email, String serial, FamilyCloudApi.NewPinCallback callback) {
        if (empty(email)) { callback.onFailure(); return; }
        if (auth().findUserByEmail(email) != null) { callback.onLimitReached(); return; }
        if (ownerOf(serial) != null) { callback.onSuccess(); return; }
        boolean again = mailedPin(email) != null;
        mailPin(email);
        if (again) callback.onCodeExpired();
        else callback.onPinInvalid();
    }

    public void createParentUser(String email, String pin, String serial, FamilyCloudApi.CreateUserCallback callback) {
        if (empty(email)) { callback.onFailure(); return; }
        if (empty(serial)) { callback.onLimitReached(); return; }
        FirebaseUser account = auth().findUserByEmail(email);
        if (account != null) {
            if (auth().hasPassword(email, AppUtils.md5WithSuffix(email, pin))) callback.onServerBusy();
            else callback.onAlreadyExists();
            return;
        }
        String mailed = mailedPin(email);
        if (mailed == null) { callback.onAccountMissing(); return; }
        if (!mailed.equals(pin)) { callback.onPinInvalid(); return; }
        if (ownerOf(serial) != null) { callback.onQuotaExceeded(); return; }
        synchronized (this) {
            mailedPins.remove(email);
        }
        auth().createAccount(email, AppUtils.md5WithSuffix(email, pin));
        link(auth().findUserByEmail(email).getUid(), serial);
        callback.onCodeExpired();
    }

    /** Signed out, a device that is linked already answers so, and the caller signs in next. */
    public void linkDevice(String serial, FamilyCloudApi.LinkCallback callback) {
        String uid = signedInUid(null);
        String owner = empty(serial) ? null : ownerOf(serial);
        if (uid == null) {
            if (owner != null) callback.onAlreadyLinked();
            else callback.onFailure();
        } else if (owner == null) {
            link(uid, serial);
            callback.onSuccess();
        } else if (owner.equals(uid)) {
            callback.onAlreadyLinked();
        } else {
            callback.onLimitReached();
        }
    }

    public void requestParentForgotPin(String email, String serial, FamilyCloudApi.ForgotPinCallback callback) {
        if (empty(email) || auth().findUserByEmail(email) == null) { callback.onFailure(); return; }
        mailPin(email);
        callback.onPinInvalid();
    }

    public void restoreParentUser(String email, String serial, String pin, FamilyCloudApi.RestoreCallback callback) {
        if (empty(email)) { callback.onFailure(); return; }
        if (auth().findUserByEmail(email) == null) { callback.onAccountMissing(); return; }
        String mailed = mailedPin(email);
        if (mailed == null) { callback.onAlreadyRestored(); return; }
        if (!mailed.equals(pin)) { callback.onPinInvalid(); return; }
        synchronized (this) {
            mailedPins.remove(email);
        }
        auth().setPassword(email, AppUtils.md5WithSuffix(email, pin));
        callback.onCodeExpired();
    }

    public void requestParentChangePin(String account, String deviceId, String pin, FamilyCloudApi.ChangePinCallback callback) {
        FirebaseUser user = auth().findUserByEmail(account);
        if (user == null) { callback.onAccountMissing(); return; }
        if (!user.getUid().equals(signedInUid(account))) { callback.onFailure(); return; }
        if (pin == null || !pin.matches("\\d{4}")) { callback.onPinInvalid(); return; }
        if (!user.getUid().equals(ownerOf(deviceId))) { callback.onLimitReached(); return; }
        if (auth().hasPassword(account, AppUtils.md5WithSuffix(account, pin))) { callback.onSuccess(); return; }
        auth().setPassword(account, AppUtils.md5WithSuffix(account, pin));
        // The app's handler that stores the new PIN.
        callback.onCodeExpired();
    }

    public void unlinkDevice(String deviceId, boolean deleteUser, FamilyCloudApi.UnlinkCallback callback) {
        String uid = signedInUid(null);
        if (uid == null) { callback.onUnlinkError(); return; }
        if (!uid.equals(ownerOf(deviceId))) { callback.onUnlinkFailed(); return; }
        FirebaseDatabase.getInstance().getReference("dp").child(uid).child("de").child(deviceId).removeValue();
        if (deleteUser) auth().deleteAccount(auth().getCurrentUser().getEmail());
        callback.onUnlinked();
    }

    @SuppressWarnings("unchecked")
    public void fetchDeviceHomeProfile(Context context, String deviceId, FamilyCloudApi.HomeProfileCallback callback) {
        String uid = signedInUid(null);
        if (uid == null || !uid.equals(ownerOf(deviceId))) { callback.onLimitReached(); return; }
        Object[] p;
        synchronized (this) {
            p = homeProfiles.get(deviceId);
        }
        if (p == null) { callback.onFailure(); return; }
        // A device's family node is keyed by the device's id.
        callback.onProfile(context, deviceId, new ArrayList<>((ArrayList<MarkersItem>) p[0]),
                new ArrayList<>((ArrayList<String>) p[1]), (String) p[2], (String) p[3], (Integer) p[4]);
    }
}
