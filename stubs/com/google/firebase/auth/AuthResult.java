/* Firebase Auth's AuthResult, as the stand-in of stubs/ gives it. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
