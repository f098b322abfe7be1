// Stand-in for Firebase's FirebaseException: the Firebase SDK is not served here (see README).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
