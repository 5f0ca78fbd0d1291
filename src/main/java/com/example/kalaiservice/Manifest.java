/*
 * Holds this package's custom permission name as a compile-time constant.
 */
package com.example.kalaiservice;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.example.kalaiservice.permission.JPUSH_MESSAGE";
    }
}
