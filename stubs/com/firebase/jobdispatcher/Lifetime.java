/*
 * Stand-in for Firebase JobDispatcher's Lifetime constants, which are not served.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
