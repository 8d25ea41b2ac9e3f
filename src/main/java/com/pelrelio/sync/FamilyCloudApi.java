package com.pelrelio.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelrelio.cloud.FamilyCloudService;
import com.pelrelio.parent.internetperms.MarkersItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * Client of the family cloud service: parent accounts, their PINs, and the linking of a child's
 * device. Each call runs off the UI thread, and the callback that the service's answer names runs on
 * the main thread.
 */
public class FamilyCloudApi {

    /**
     * The service picks which method to call. Through onMainThread, each call reaches the caller's
     * callback on the main thread.
     */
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

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each call gets a thread of its own: calls are neither queued nor limited, and answers to
     * separate calls can arrive in any order.
     */
    private static void run(Runnable call) {
        new Thread(call).start();
    }

    /** The service's answer reaches the callback on the main thread, as the screens that it updates need. */
    @SuppressWarnings("unchecked")
    private static <T> T onMainThread(Class<T> type, final T callback) {
        // The proxy returns null at once. That fits only methods returning void or an object; a
        // callback method with a primitive return type would throw when called.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) {
                // The call is posted, never run inline, so the service's thread returns at once,
                // and callbacks posted from one thread run in posting order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // args is null for the no-argument methods, which Method.invoke
                            // accepts.
                            method.invoke(callback, args);
                        } catch (Exception e) {
                            Log.d("FamilyCloudApi", Log.getStackTraceString(e));
                        }
                    }
                });
                return null;
            }
        });
    }

    public static void checkDeviceHome(Context context, final String email, final String serial, final CheckHomeCallback callback) {
        final CheckHomeCallback answer = onMainThread(CheckHomeCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                // The service receives the proxy, never the caller's callback, so whichever thread
                // it answers on, the callback runs on the main thread.
                FamilyCloudService.getInstance().checkDeviceHome(email, serial, answer);
            }
        });
    }

    public static void createParentUser(Context context, final String email, final String pin, final String serial, final CreateUserCallback callback) {
        final CreateUserCallback answer = onMainThread(CreateUserCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().createParentUser(email, pin, serial, answer);
            }
        });
    }

    public static void linkDevice(Context context, final String serial, final LinkCallback callback) {
        final LinkCallback answer = onMainThread(LinkCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().linkDevice(serial, answer);
            }
        });
    }

    public static void requestNewParentPin(Context context, final String email, final String serial, final NewPinCallback callback) {
        final NewPinCallback answer = onMainThread(NewPinCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().requestNewParentPin(email, serial, answer);
            }
        });
    }

    public static void requestParentForgotPin(Context context, final String email, final String serial, final ForgotPinCallback callback) {
        final ForgotPinCallback answer = onMainThread(ForgotPinCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().requestParentForgotPin(email, serial, answer);
            }
        });
    }

    /**
     * Argument order differs between calls: createParentUser takes the PIN before the serial,
     * restoreParentUser after it.
     */
    public static void restoreParentUser(Context context, final String email, final String serial, final String pin, final RestoreCallback callback) {
        final RestoreCallback answer = onMainThread(RestoreCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().restoreParentUser(email, serial, pin, answer);
            }
        });
    }

    public static void requestParentChangePin(Context context, final String account, final String deviceId, final String pin, final ChangePinCallback callback) {
        final ChangePinCallback answer = onMainThread(ChangePinCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().requestParentChangePin(account, deviceId, pin, answer);
            }
        });
    }

    public static void unlinkDevice(Context context, final String deviceId, final boolean deleteUser, final UnlinkCallback callback) {
        final UnlinkCallback answer = onMainThread(UnlinkCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().unlinkDevice(deviceId, deleteUser, answer);
            }
        });
    }

    /**
     * Same as fetchDeviceHomeProfile; both names make one request.
     */
    public static void fetchDeviceHomeFilter(final Context context, final String deviceId, final HomeProfileCallback callback) {
        fetchDeviceHomeProfile(context, deviceId, callback);
    }

    public static void fetchDeviceHomeProfile(final Context context, final String deviceId, final HomeProfileCallback callback) {
        final HomeProfileCallback answer = onMainThread(HomeProfileCallback.class, callback);
        run(new Runnable() {
            @Override
            public void run() {
                FamilyCloudService.getInstance().fetchDeviceHomeProfile(context, deviceId, answer);
            }
        });
    }
}
