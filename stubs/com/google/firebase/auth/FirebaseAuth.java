// Stand-in for Firebase Auth, a sign-in service: email and password accounts kept in memory, with
// the members that the app and the family cloud service stand-in call.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }


    /**
     * Completes at once and calls listeners on this thread; Firebase signs in asynchronously.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            user = accounts.get(email);
            // Null or empty input just fails the task here; Firebase throws
            // IllegalArgumentException.
            if (user == null || !passwords.get(email).equals(password)) {
                return Tasks.forException(new Exception("wrong email or password"));
            }
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    // The accounts' administration, which the family cloud service stand-in does.

    public synchronized void createAccount(String email, String password) {
        accounts.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email));
        passwords.put(email, password);
    }

    public synchronized void deleteAccount(String email) {
        accounts.remove(email);
        passwords.remove(email);
    }

    public synchronized boolean hasPassword(String email, String password) {
        return password.equals(passwords.get(email));
    }

    /** The account of an email, or null. */
    public synchronized FirebaseUser findUserByEmail(String email) {
        return accounts.get(email);
    }

    /** Sets an account's password, as a new PIN does. */
    public synchronized void setPassword(String email, String password) {
        if (accounts.containsKey(email)) passwords.put(email, password);
    }

    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        FirebaseUser user = getCurrentUser();
        if (user == null) return Tasks.forException(new Exception("not signed in"));
        return user.getIdToken(forceRefresh);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        listener.onAuthStateChanged(this);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener l : copy) l.onAuthStateChanged(this);
    }
}
