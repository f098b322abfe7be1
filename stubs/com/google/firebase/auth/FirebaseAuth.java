// Stand-in for Firebase Auth, a sign-in service that is not served here (see README). As with the real
// service, the signed-in user belongs to the app install: a new install (a new Application) has none.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Application app;
    private FirebaseUser currentUser;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // The code is matched here against PhoneAuthProvider's in-memory map, while Firebase Auth
        // checks it on its servers.
        final boolean valid = credential.smsCode.equals(PhoneAuthProvider.sentCodes.get(credential.verificationId));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    currentUser = new FirebaseUser();
                    source.setResult(new AuthResult());
                } else {
                    source.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
                }
            }
        });
        return source.getTask();
    }
}
