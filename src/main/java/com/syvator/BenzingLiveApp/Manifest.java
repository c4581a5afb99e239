/*
 * Declares one custom permission name as a compile-time string constant.
 */
package com.syvator.BenzingLiveApp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.syvator.BenzingLiveApp.permission.C2D_MESSAGE";
    }
}
