/*
 * Holds the push-message permission name as a string constant for code that needs it.
 */
package com.privatra.example.gonjay;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.privatra.example.gonjay.permission.JPUSH_MESSAGE";
    }
}
