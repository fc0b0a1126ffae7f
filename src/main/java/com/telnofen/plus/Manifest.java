/*
 * Holds the app's custom permission name as a string constant.
 */
package com.telnofen.plus;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.telnofen.plus.permission.C2D_MESSAGE";
    }
}
