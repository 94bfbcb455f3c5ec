/*
 * Holds the permission name string JPUSH_MESSAGE as a constant.
 */
package com.belnelia.photoweaver;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.belnelia.photoweaver.permission.JPUSH_MESSAGE";
    }
}
