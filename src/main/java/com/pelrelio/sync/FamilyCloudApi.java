package com.pelrelio.sync;

import android.content.Context;

import com.pelrelio.cloud.FamilyCloudService;
import com.pelrelio.parent.internetperms.MarkersItem;

import java.util.ArrayList;

/**
 * Client of the family cloud service: parent accounts, their PINs, and the linking of a child's
 * device. Each call runs off the UI thread and fires the callback that the service's answer names.
 */
public class FamilyCloudApi {

    public interface CheckHomeCallback {
        void onSuccess();
        void onFailure();
        void onLimitReached();
        void onPinInvalid();
        void onAccountMissing();
        void onCodeExpired();
        void onServerBusy();
    }

    public interface CreateUserCallback {
        void onSuccess();
        void onServerBusy();
        void onQuotaExceeded();
        void onAlreadyExists();
        void onLimitReached();
        void onFailure();
        void onAccountMissing();
        void onPinInvalid();
        void onCodeExpired();
    }

    public interface LinkCallback {
        void onSuccess();
        void onLimitReached();
        void onAlreadyLinked();
        void onFailure();
    }

    public interface NewPinCallback {
        void onSuccess();
        void onLimitReached();
        void onFailure();
        void onPinInvalid();
        void onCodeExpired();
    }

    public interface ForgotPinCallback {
        void onFailure();
        void onSuccess();
        void onLimitReached();
        void onPinInvalid();
        void onServerBusy();
    }

    public interface RestoreCallback {
        void onFailure();
        void onSuccess();
        void onLimitReached();
        void onPinInvalid();
        void onAccountMissing();
        void onCodeExpired();
        void onAlreadyRestored();
        void onServerBusy();
    }

    public interface ChangePinCallback {
        void onFailure();
        void onSuccess();
        void onLimitReached();
        void onPinInvalid();
        void onAccountMissing();
        void onCodeExpired();
    }

    public interface UnlinkCallback {
        void onUnlinkFailed();
        void onUnlinkError();
        void onUnlinked();
    }

    public interface HomeProfileCallback {
        void onProfile(Context context, String familyUid, ArrayList<MarkersItem> markers, ArrayList<String> blocklist, String baseFilter, String schoolFilter, int age);
        void onLimitReached();
        void onFailure();
    }

    private static void run(Runnable call) {
        new Thread(call).start();
    }

    public static void checkDeviceHome(Context context, final String email, final String serial, final CheckHomeCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().checkDeviceHome(email, serial, callback);
            }
        });
    }

    public static void createParentUser(Context context, final String email, final String pin, final String serial, final CreateUserCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().createParentUser(email, pin, serial, callback);
            }
        });
    }

    public static void linkDevice(Context context, final String serial, final LinkCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().linkDevice(serial, callback);
            }
        });
    }

    public static void requestNewParentPin(Context context, final String email, final String serial, final NewPinCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().requestNewParentPin(email, serial, callback);
            }
        });
    }

    public static void requestParentForgotPin(Context context, final String email, final String serial, final ForgotPinCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().requestParentForgotPin(email, serial, callback);
            }
        });
    }

    public static void restoreParentUser(Context context, final String email, final String serial, final String pin, final RestoreCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().restoreParentUser(email, serial, pin, callback);
            }
        });
    }

    public static void requestParentChangePin(Context context, final String account, final String deviceId, final String pin, final ChangePinCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().requestParentChangePin(account, deviceId, pin, callback);
            }
        });
    }

    public static void unlinkDevice(Context context, final String deviceId, final boolean deleteUser, final UnlinkCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().unlinkDevice(deviceId, deleteUser, callback);
            }
        });
    }

    public static void fetchDeviceHomeFilter(final Context context, final String deviceId, final HomeProfileCallback callback) {
        fetchDeviceHomeProfile(context, deviceId, callback);
    }

    public static void fetchDeviceHomeProfile(final Context context, final String deviceId, final HomeProfileCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().fetchDeviceHomeProfile(context, deviceId, callback);
            }
        });
    }
}
