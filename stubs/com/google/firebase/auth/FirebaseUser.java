// Stand-in for Firebase Auth's FirebaseUser: the user signed in by phone (see README).
package com.google.firebase.auth;

/**
 * Empty here; Firebase's FirebaseUser is abstract and gives getUid.
 */
public class FirebaseUser {
}
