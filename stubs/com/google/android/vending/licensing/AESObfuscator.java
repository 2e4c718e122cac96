/*
 * Stand-in for the Google Play licensing client's obfuscator, which no registry here serves:
 * only the constructor MainActivity calls.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
