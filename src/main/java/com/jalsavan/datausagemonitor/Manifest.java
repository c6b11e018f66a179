/*
 * Holds the app-specific C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.jalsavan.datausagemonitor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalsavan.datausagemonitor.permission.C2D_MESSAGE";
    }
}
