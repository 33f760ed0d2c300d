/*
 * Exposes the app's custom JPUSH_MESSAGE permission name as a constant for code.
 */
package com.prilavia.baiheyisheng;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE =
                "com.prilavia.baiheyisheng.permission.JPUSH_MESSAGE";
    }
}
