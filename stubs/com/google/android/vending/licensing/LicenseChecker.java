/*
 * Stand-in for the Google Play licensing client and Google Play's licence server, which can't be
 * had here: with no server to ask, checkAccess always refuses the licence.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    /** the reason handed to dontAllow: no licence server answered for this app */
    public static final int NOT_LICENSED = 1;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
