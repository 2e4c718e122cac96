/*
 * Keeps itself in the static connectedService while Android has it connected, which LockController
 * needs for the trueLock mode. On each window-state change from the package in
 * googleAssistantPackage, it reads "perf" and calls lockScreen when "gestureAssistLock" and
 * "activeEdgeEnabled" are both true; lockScreen then locks in whatever lockMode is saved.
 */
package com.pelbevia.screenlockeasy;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/*
 * locks the screen for the trueLock mode (Android 9+), and when Active Edge opens the Google assistant*/
public class TrueLockAccessibilityService extends AccessibilityService {

    public static final String googleAssistantPackage = "com.google.android.googlequicksearchbox";

    // the service while Android has it connected, for LockController
    static TrueLockAccessibilityService connectedService;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        connectedService = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared on unbind so that LockController opens the accessibility instruction instead of
        // calling a disconnected service.
        connectedService = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && TextUtils.equals(event.getPackageName(), googleAssistantPackage)) {

            SharedPreferences preferences = getSharedPreferences("perf", MODE_PRIVATE);
            // Both keys read as false while unset, so nothing locks until both have been saved as
            // true.
            if (preferences.getBoolean("gestureAssistLock", LockController.gestureAssistLock_Disabled)
                    && preferences.getBoolean("activeEdgeEnabled", false)) {
                new LockController().lockScreen(this);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
