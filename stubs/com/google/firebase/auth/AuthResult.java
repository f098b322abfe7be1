// Stand-in for Firebase Auth's AuthResult: the result of a sign-in (see README).
package com.google.firebase.auth;

/**
 * Empty class here; Firebase's AuthResult is an interface that gives getUser.
 */
public class AuthResult {
}
