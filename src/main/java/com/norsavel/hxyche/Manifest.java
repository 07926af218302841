/*
 * Holds this app's permission name constant for receiving MiPush messages.
 */
package com.norsavel.hxyche;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.norsavel.hxyche.permission.MIPUSH_RECEIVE";
    }
}
