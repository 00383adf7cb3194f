/*
 * Holds the custom push message permission name as a referenceable constant.
 */
package com.norberen.jiayuclient;

public final class Manifest {
    public final static class permission {
        public static final String JPUSH_MESSAGE = "com.norberen.jiayuclient.permission.JPUSH_MESSAGE";
    }
}
