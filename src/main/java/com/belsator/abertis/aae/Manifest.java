/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.belsator.abertis.aae;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "com.belsator.abertis.aae.permission.C2D_MESSAGE";
    }
}
