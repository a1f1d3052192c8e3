/* Stand-in for Firebase Auth's FirebaseUser (stubs/): a signed-in user and its uid. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
