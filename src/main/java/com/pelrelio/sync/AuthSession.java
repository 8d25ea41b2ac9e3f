/*
 * Keeps one process-wide Firebase email sign-in session in static fields and tells registered
 * Reloadable listeners when it is signed in or out, calling clear() on sign-in and reload() on
 * sign-out. init caches the FirebaseAuth instance and the current user, and for a stored user
 * forces a token refresh before the first notification. A single AuthStateListener is attached to
 * FirebaseAuth while at least one Reloadable is registered. It refreshes the cached user that
 * isLoggedIn, getEmail and getUid read, and it notifies only once ready is true. signIn and
 * reauthenticate check connectivity through SyncUtils first, and reauthenticate lowers ready while
 * it runs so its sign-in sends no notifications.
 */
package com.pelrelio.sync;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Enumeration;
import java.util.Vector;

public class AuthSession {
    //region Private Fields
    private static final Vector<Reloadable> listeners = new Vector<Reloadable>();
    private static Context appContext;
    private static FirebaseAuth auth;
    /**
     * Cached copy of the Firebase user, refreshed by init, by the token-refresh callback and by
     * authListener. Null means signed out for isLoggedIn, getEmail and getUid.
     */
    private static FirebaseUser currentUser = null;

    /**
     * Gates authListener: while it is false, auth changes update currentUser without notifying
     * anyone. init raises it after the first report, or at once when no user is stored; signIn
     * raises it at once; reauthenticate lowers it for the duration of its sign-in.
     */
    private static boolean ready = false;
    private static final FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
            try {
                // Reads the user from the cached auth field, not from the callback argument;
                // addListener assigns auth before it registers this listener.
                currentUser = auth.getCurrentUser();

                if (ready) {
                    if (currentUser != null) {
                        notifyLoggedIn();
                    } else {
                        notifyLoggedOut();
                    }
                }
            } catch (Exception ignored) {
                // An exception while reading the user or notifying falls back to the signed-out
                // notification.
                notifyLoggedOut();
            }
        }
    };
    //endregion

    public static void init(Context context) {

        try {
            SyncUtils.init(context);

            if (appContext == null) {
                appContext = context.getApplicationContext();
            }

            if (auth == null) {
                auth = FirebaseAuth.getInstance();
            }

            currentUser = auth.getCurrentUser();

            if (currentUser != null) {
                // Refresh the token before reporting the session state
                auth.getAccessToken(true).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.GetTokenResult>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.GetTokenResult> task) {


                        // The task's result is not examined: only whether Firebase still has a
                        // user once the refresh completes decides which notification is sent.
                        currentUser = auth.getCurrentUser();

                        if (currentUser != null) {
                            notifyLoggedIn();
                        } else {
                            notifyLoggedOut();
                        }

                        // ready is raised only after this first report, so auth changes seen while
                        // the refresh was pending were not reported on their own.
                        ready = true;
                    }
                });
            } else {
                ready = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Signed-in notification: calls clear() on each listener in registration order. An exception
     * from any listener ends the walk for the rest.
     */
    private static void notifyLoggedIn() {
        try {
            synchronized (listeners) {
                Enumeration<Reloadable> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    Reloadable listener = elements.nextElement();

                    listener.clear();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Signed-out notification: calls reload() on each listener, with the same lock and the same
     * early stop on an exception.
     */
    private static void notifyLoggedOut() {
        try {
            synchronized (listeners) {
                Enumeration<Reloadable> elements = listeners.elements();

                while (elements.hasMoreElements()) {
                    Reloadable listener = elements.nextElement();

                    listener.reload();
                }
            }
        } catch (Exception e) {

        }
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    //region Public Methods

    public static void signIn(Context context, final String email, final String password) {
        // Raising ready before the sign-in lets authListener report the state change that the
        // sign-in causes.
        ready = true;
        SyncUtils.checkConnection(context, new Toggle() {
            @Override
            public boolean onFailure() {
                return false;
            }

            @Override
            public void onSuccess() {
                try {

                    if (auth == null) {
                        auth = FirebaseAuth.getInstance();
                    }

                    // Captured before signing in. When a user was already signed in, the success
                    // handler sends the signed-in notification itself; when none was, it sends
                    // nothing and the report comes only from authListener.
                    boolean isLoggedIn = (auth.getCurrentUser() != null);

                    auth.signInWithEmailAndPassword(email, password)
                            .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<AuthResult>() {

                                @Override
                                public void onSuccess(AuthResult authResult) {

                                    if (isLoggedIn) {
                                        notifyLoggedIn();
                                    }
                                }
                            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Any failed sign-in, including wrong credentials, notifies listeners
                            // as signed out.
                            notifyLoggedOut();
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    public static void reauthenticate(Context context, final String email, final String password, final Toggle callback) {
        // The caller's ready value is restored on every completion path below, so reauthenticating
        // does not change whether later auth changes are reported.
        boolean readyBefore = ready;
        // With ready false, authListener still updates currentUser during this sign-in but sends
        // no clear() or reload().
        ready = false;
        SyncUtils.checkConnection(context, new Toggle() {
            @Override
            public void onSuccess() {
                try {
                    if (auth == null) {
                        auth = FirebaseAuth.getInstance();
                    }

                    auth.signInWithEmailAndPassword(email, password)
                            .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    try {
                                        // An exception from the success callback is only logged;
                                        // ready is restored either way.
                                        callback.onSuccess();
                                    } catch (Exception e) {
                                        Log.d("FBAuth", e.toString());
                                    }
                                    ready = readyBefore;
                                }
                            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            try {
                                callback.onFailure();
                            } catch (Exception ignore) {

                            }
                            ready = readyBefore;
                        }
                    });
                } catch (Exception ignore) {
                    try {
                        // If starting the sign-in throws before a task exists, the caller still
                        // gets onFailure and ready is restored.
                        callback.onFailure();
                    } catch (Exception ignored) {

                    }
                    ready = readyBefore;
                }
            }

            @Override
            public boolean onFailure() {
                try {
                    // No connection: the callback fails at once and Firebase is not called.
                    callback.onFailure();
                } catch (Exception ignore) {

                }
                ready = readyBefore;
                return false;
            }
        });
    }

    public static void signOut() {
        try {
            if (auth == null) {
                auth = FirebaseAuth.getInstance();
            }

            // Only Firebase state changes here. Listeners learn of the sign-out through
            // authListener, provided it is registered and ready is true.
            auth.signOut();
        } catch (Exception ignored) {

        }
    }

    public static void refreshToken() {
        try {
            if (isLoggedIn()) {
                // Forces a fresh ID token for the signed-in user. The returned task is not
                // awaited, so callers get neither a result nor an error.
                auth.getCurrentUser().getIdToken(true);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Registers a listener once; a duplicate is ignored. auth is obtained before registration so
     * that authListener can read it.
     */
    public static void addListener(Context context, Reloadable listener) {
        try {
            SyncUtils.init(context);
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }

            if (auth == null) {
                auth = FirebaseAuth.getInstance();
            }
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.addElement(listener);

                    // authListener is attached to FirebaseAuth only when the first Reloadable
                    // arrives, so it is attached once however many listeners there are.
                    if (listeners.size() == 1) {
                        auth.addAuthStateListener(authListener);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static void removeListener(Reloadable listener) {
        try {
            synchronized (listeners) {
                listeners.remove(listener);

                // authListener is detached when the last Reloadable leaves. Removing a listener
                // that was never added still runs this check.
                if (listeners.size() == 0 && auth != null) {
                    auth.removeAuthStateListener(authListener);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static String getEmail() {
        // Signed out yields an empty string. Signed in yields whatever the Firebase user reports,
        // which is also what getUid does below.
        return isLoggedIn() ? currentUser.getEmail() : "";
    }

    public static String getUid() {
        return isLoggedIn() ? currentUser.getUid() : "";
    }

    //endregion

}
