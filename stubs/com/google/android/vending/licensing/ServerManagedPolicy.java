/*
 * Stand-in for the Google Play licensing client's policy, which no registry here serves:
 * only the constructor MainActivity calls.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
