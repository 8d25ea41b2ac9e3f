/*
 * Coordinates sync services around the AuthSession sign-in state and relays their events to
 * SyncListener2 callbacks posted on the main thread after 100 ms. The constructor registers
 * serviceListener with AuthSession: sign-in starts the DeviceSync, SyncManager, RequestSync and
 * NetworkMonitor listeners, and sign-out stops them and the worker thread. Device events refresh
 * subscriptions for the devices in SyncMode, and resetIfNoDevices chooses between onReset and
 * onReady from unlink and device-change flags in PreferenceStore. A lazily created HandlerThread
 * runs posted work under lock, and pollTask drives a reset by clearing preferences and signing
 * out.
 */
package com.pelrelio.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.parent.register.SplashPhoneKid;
import com.pelrelio.parent.utils.ConnectivityListener;
import com.pelrelio.parent.utils.NetworkMonitor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class SyncService {

    /**
     * Set at the end of the constructor and by init. getInstance returns it, so it is null until a
     * SyncService has been built.
     */
    private static SyncService instance;
    /**
     * Set only by enableSync; once it is true, pollTask takes its sign-out branch.
     */
    private static boolean syncReady;
    /**
     * Holds the negation of the last setPaused argument. startServices passes it to updateDevices
     * as the waitingEndUnlink flag.
     */
    private static boolean paused;
    /**
     * Static and shared by the instance and the static methods; each constructor call overwrites
     * it with its Context.
     */
    private static Context context;
    private final Vector<SyncListener2> listeners = new Vector<SyncListener2>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean servicesStarted;
    /**
     * Bridges AuthSession notifications: clear(), sent on sign-in, starts the services, and
     * reload(), sent on sign-out, stops them. Both look up the instance through getInstance and
     * skip the start or stop while none is set; reload still stops this object's worker thread.
     */
    private final Reloadable serviceListener = new Reloadable() {
        @Override
        public void clear() {
            try {
                SyncService _this = getInstance(context);

                if (_this != null) {
                    _this.startServices();
                }
            } catch (Exception ignore) {
            }
        }

        @Override
        public void reload() {
            try {
                SyncService _this = getInstance(context);

                if (_this != null) {
                    _this.stopServices();
                }

                SyncService.this.stopWorkerThread();
            } catch (Exception ignored) {
            }
        }
    };

    private static boolean flag;
    private static NetworkMonitor preferences;
    /**
     * Forwards NetworkMonitor connectivity changes to the SyncListener2 listeners. It is
     * registered only while the services are started.
     */
    private final ConnectivityListener preferenceListener = new ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean code) {
            try {
                SyncService.this.notifyConnection(code);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Attached to DeviceSync. A start or a refresh recomputes the device subscriptions, so an
     * empty device list leads to resetIfNoDevices, and then sends onReady.
     */
    private final SyncListener pauseListener = new SyncListener() {
        @Override
        public void onSyncStart() {
            SyncService.this.updateDevices(true);
            SyncService.this.notifyListenersStart();
        }

        @Override
        public void onRefresh() {
            SyncService.this.updateDevices(true);
            SyncService.this.notifyListenersStart();
        }

        @Override
        public void onSyncStop() {
        }

        @Override
        public void onError() {
        }
    };
    /**
     * Attached to SyncManager and RequestSync. Only onSyncStart recomputes the device
     * subscriptions; onRefresh just sends onReady.
     */
    private final SyncListener syncListener = new SyncListener() {
        @Override
        public void onSyncStart() {
            SyncService.this.updateDevices(true);
            SyncService.this.notifyListenersStart();
        }

        @Override
        public void onRefresh() {
            SyncService.this.notifyListenersStart();
        }

        @Override
        public void onSyncStop() {

        }

        @Override
        public void onError() {

        }
    };

    /**
     * Static and never set back to false, so tryStartPolling starts pollTask at most once per
     * process.
     */
    private static boolean polling;
    private Handler workHandler = null;
    /**
     * Guards workerThread and workHandler. synchronized is reentrant, so postToWorker can call
     * startWorkerThread while already holding it.
     */
    private final Object lock = new Object();
    private HandlerThread workerThread = null;
    /**
     * Runs on the main looper. With an empty SyncMode and a signed-in user, the first run calls
     * enableSync and reposts after 100 ms. The second run clears preferences, sets
     * setInicioPhoneKid, signs out and reposts after 500 ms, repeating until AuthSession's cached
     * user is null. Then it sends onReset and stops.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (isSynced()) {
                    PreferenceStore prefs = PreferenceStore.getInstance(context);

                    prefs.clearAll();
                    prefs.setInicioPhoneKid(true);

                    if (!AuthSession.isLoggedIn()) {
                        SyncService.this.notifyListenersReset();
                        return;
                    }

                    AuthSession.signOut();

                    // Poll again until the sign-out has taken effect
                    mainHandler.postDelayed(this, 500);
                } else {
                    // With devices present in SyncMode, the poll ends without changing anything.
                    if (!new SyncMode(context).isEmpty()) {
                        return;
                    }

                    enableSync();

                    mainHandler.postDelayed(this, 100);
                }
            } catch (Exception ignored) {

            }
        }
    };

    public SyncService(Context c) {
        try {
            context = c;

            // AuthSession and SyncUtils are initialised before serviceListener is added, so the
            // sign-in check below sees the cached user.
            AuthSession.init(c);
            SyncUtils.init(c);
            new SyncMode(c);

            AuthSession.addListener(context, serviceListener);

            // Services are started or stopped right away to match the current state, without
            // waiting for the first auth notification.
            if (AuthSession.isLoggedIn()) {
                startServices();
            } else {
                stopServices();
            }

            preferences = new NetworkMonitor();
            NetworkMonitor.register(context);

            instance = this;
        } catch (Exception ignored) {

        }
    }

    public static void setPaused(boolean v) {
        // Stores the inverse of the argument. setPaused(true) leaves paused false, so a later
        // startServices passes false to updateDevices and skips the no-device reset;
        // setPaused(false) makes it true.
        paused = !v;
    }

    public static void setFlag(boolean v) {
        try {
            flag = v;
        } catch (Exception ignore) {

        }
    }

    /**
     * Registers pauseListener with DeviceSync and syncListener with both SyncManager and
     * RequestSync, then refreshes the subscriptions.
     */
    private void startServices() {
        servicesStarted = true;

        DeviceSync.addListener(context, false, pauseListener);
        SyncManager.addListener(context, syncListener);
        RequestSync.addListener(context, false, syncListener);

        NetworkMonitor.addListener(preferenceListener);

        updateDevices(paused);
    }

    private void stopServices() {
        try {
            servicesStarted = false;
            DeviceSync.removeListener(pauseListener);
            SyncManager.removeListener(syncListener);
            RequestSync.removeListener(syncListener);
            SyncManager.updateSubscriptions(context, new ArrayList<String>());
            NetworkMonitor.removeListener(preferenceListener);
        } catch (Exception e) {
            Log.d("LocalService", e.toString());
        }
    }

    public static void init(Context c) {
        try {
            // Once an instance exists, self() returns it, so only the first call constructs one
            // and the Context of later calls is ignored.
            if (instance == null) {
                instance = new SyncService(c);
            } else {
                instance = instance.self();
            }
        } catch (Exception ignored) {
            instance = null;
        }
    }

    private void enableSync() {
        try {
            // Every stored preference is cleared before syncReady is raised, which switches
            // pollTask to its sign-out branch.
            PreferenceStore.getInstance(context).clearAll();
            syncReady = true;
        } catch (Exception ignore) {

        }
    }

    /**
     * Each listener's onReady is posted separately with a 100 ms delay, so it runs on the main
     * thread after the lock is released. Removing a listener does not cancel a callback that was
     * already posted.
     */
    private void notifyListenersStart() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener2> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    SyncListener2 listener = elements.nextElement();

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReady();
                        }
                    }, 100);
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Uses the same delayed posting for onConnectionChanged with the reported state.
     */
    private void notifyConnection(boolean code) {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener2> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    SyncListener2 listener = elements.nextElement();

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConnectionChanged(code);
                        }
                    }, 100);
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Returns null when no instance has been built; nothing here creates one.
     */
    public static SyncService getInstance(Context activity) {
        try {
            if (instance != null) {
                return instance.self();
            }
        } catch (Exception ignored) {
            clearState();

            JobService.enqueueWork(activity, new Intent());
        }
        return null;
    }

    /** Stops the sync as a sign-out does. */
    public void stop() {
        serviceListener.reload();
    }

    public static SyncService requireInstance(Activity activity) {

        SyncService __this = getInstance(activity);

        // With no instance, restarts at SplashPhoneKid as a new task that clears the current one
        // and finishes the calling activity. Callers must stop on the null return.
        if (__this == null) {
            Intent intent = new Intent(activity, SplashPhoneKid.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();

            return null;
        }

        return __this;
    }

    private static boolean isSynced() {
        return syncReady;
    }

    private void notifyListenersReset() {
        try {
            synchronized (listeners) {
                Enumeration<SyncListener2> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    SyncListener2 listener = elements.nextElement();

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReset();
                        }
                    }, 100);
                }
            }
        } catch (Exception ignore) {

        }
    }

    private static void clearState() {
    }

    public void postDelayed(Runnable r, long delay) {
        try {
            mainHandler.postDelayed(r, delay);
        } catch (Exception ignore) {

        }

    }

    /**
     * Returns false when this call started polling and true when polling had already started. The
     * first run happens on a later turn of the main looper.
     */
    public boolean tryStartPolling() {
        if (!polling) {
            polling = true;
            mainHandler.post(pollTask);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates the worker thread and its Handler once. If creation fails, both stay null and
     * postToWorker skips posting.
     */
    public void startWorkerThread() {
        synchronized (lock) {
            try {
                if (workerThread == null) {
                    workerThread = new HandlerThread("HandlerThread");
                    workerThread.start();

                    workHandler = new Handler(workerThread.getLooper());
                }
            } catch (Exception ignore) {
                workerThread = null;
                workHandler = null;
            }
        }
    }

    /**
     * True when the services are running or were started now. False only when they are stopped and
     * no user is signed in.
     */
    public boolean ensureStarted() {
        if (!servicesStarted) {
            if (AuthSession.isLoggedIn()) {
                startServices();
                return true;
            }
        } else  {
            return true;
        }

        return false;
    }

    /**
     * Clears the handler and quits the thread's looper; the finally repeats the interrupt in case the
     * inner block left the thread set.
     */
    public void  stopWorkerThread() {
        synchronized (lock) {
            try {
                // Clearing the handler makes the next postToWorker create a new thread. Quitting
                // the looper discards work still queued on the old one.
                if (workHandler != null) {
                    workHandler = null;
                }

                try {
                    if (workerThread != null) {
                        workerThread.quit();
                    }
                } catch (Exception ignore) {

                } finally {
                    workerThread = null;
                }
            } catch (Exception ignore) {
                workHandler = null;
            } finally {
                try {
                    if (workerThread != null) {
                        workerThread.interrupt();
                        workerThread = null;
                    }
                } catch (Exception ignore) {
                    workerThread = null;
                }
            }
        }
    }

    /**
     * A new listener gets no immediate callbacks. Adding one that is already present instead
     * re-sends the connection state and onReady to every listener.
     */
    public void addListener(SyncListener2 listener) {
        try {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.addElement(listener);
                } else {
                    notifyConnection(NetworkMonitor.isOnline(context));
                    notifyListenersStart();
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Only the worker handler's queue is searched, so tasks posted to the main thread are not
     * removed.
     */
    public void removeCallback(java.lang.Runnable r) {
        synchronized (lock) {
            try {

                if (workHandler != null) {
                    workHandler.removeCallbacks(r);
                }
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Starts the worker thread if needed and delays each task by 100 ms.
     */
    public void postToWorker(java.lang.Runnable r) {
        synchronized (lock) {
            try {
                startWorkerThread();

                if (workHandler != null) {
                    workHandler.postDelayed(r, 100);
                }
            } catch (Exception ignore) {

            }
        }
    }

    public SyncService self() {
        return this;
    }

    /**
     * Sends onReset when SyncMode is empty and an unlink of the last device has started, or when
     * neither an unlink from the app nor a device change is pending. Otherwise both pending flags
     * are cleared and onReady is sent. For example, a pending device change with devices still in
     * SyncMode fails both clauses, clears the flag and reports ready.
     */
    public void resetIfNoDevices() {
        try {
            PreferenceStore preference = PreferenceStore.getInstance(context);

            boolean waitingEndUnlink = preference.isUnlinkLastStarted(SyncMode.SELECTED);
            boolean waitingEndUnlinkApp = preference.isUnlinkFromApp(SyncMode.SELECTED);
            boolean waitingEndOfChange = preference.isChangingDevice(SyncMode.SELECTED);

            if ((new SyncMode(context).isEmpty() && waitingEndUnlink) || (!waitingEndUnlinkApp && !waitingEndOfChange)) {
                notifyListenersReset();
            } else {
                preference.setChangingDevice(SyncMode.SELECTED, false);
                preference.setUnlinkFromApp(SyncMode.SELECTED, false);

                notifyListenersStart();
            }
        } catch (Exception ignore) {

        }
    }

    public void removeListener(SyncListener2 listener) {
        try {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Subscribes SyncManager and RequestSync to the device uids in SyncMode. With no devices and
     * waitingEndUnlink true, it goes on to resetIfNoDevices.
     */
    public void updateDevices(boolean waitingEndUnlink) {
        try {
            ArrayList<String> uids = new SyncMode(context).getDevices();

            SyncManager.updateSubscriptions(context, uids);
            RequestSync.syncSubscriptions(context, uids);


            if (uids.size() == 0 && waitingEndUnlink) {
                resetIfNoDevices();
            }
        } catch (Exception ignore) {

        }

    }
}
