/*
 * Two custom permission name strings, exposed as constants under a nested permission class.
 */
package com.fenterex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenterex.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.fenterex.dispatchStop.permission.MAPS_RECEIVE";
    }
}
