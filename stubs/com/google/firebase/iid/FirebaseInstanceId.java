/* Stand-in for Firebase Instance ID (stubs/), a Google service not rebuilt here: one random token per installation. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never null here, whereas the real getToken can return null before a token exists.
        return token;
    }
}
