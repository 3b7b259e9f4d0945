/*
 * Stand-in (stubs/, see README) for Firebase Authentication with e-mail and password: the
 * accounts are kept in memory for this process. An unknown e-mail, a wrong password or an e-mail
 * already registered fails the task; a new account is signed in at once, as in the service.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            return Tasks.forException(new Exception("An account already uses this e-mail address."));
        }
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        final FirebaseUser user = users.get(email);
        if (user == null) {
            return Tasks.forException(new Exception("No account uses this e-mail address."));
        }
        if (!passwords.get(email).equals(password)) {
            return Tasks.forException(new Exception("The password is wrong."));
        }
        currentUser = user;
        return Tasks.forResult((AuthResult) () -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
