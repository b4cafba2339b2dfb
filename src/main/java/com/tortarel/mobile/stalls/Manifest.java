/*
 * Holds the custom JPush message permission name as a constant.
 */
package com.tortarel.mobile.stalls;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.tortarel.mobile.stalls.permission.JPUSH_MESSAGE";
    }
}
