// Stand-in for Firebase Auth's PhoneAuthProvider, a sign-in service that is not served here (see README):
// no SMS is sent; the code that the phone would get is written to the log under the tag "PhoneAuthProvider".
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, String> sentCodes = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // timeout, unit and activity are unused here, and onVerificationCompleted is never called;
        // Firebase may call it itself when it reads the SMS on the device.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!phoneNumber.matches("\\+[0-9]{8,15}")) {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("Invalid phone number " + phoneNumber));
                    return;
                }
                String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
                String verificationId = UUID.randomUUID().toString();
                sentCodes.put(verificationId, code);
                Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": your verification code is " + code);
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
