/*
 * Exposes the app's permission name as a compile-time constant under Manifest.permission.
 */
package com.jalrivia.byechat;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive C2D messages.
         */
        public static final String C2D_MESSAGE =
                "com.jalrivia.byechat.permission.C2D_MESSAGE";
    }
}
