/*
 * Locks the screen in the mode saved as "lockMode" in the "perf" preferences, which lockScreen
 * reads again on each call. trueLock uses the service that TrueLockAccessibilityService keeps in
 * its static connectedService. fastLock and fewSecLock use DevicePolicyManager and need MyAdmin as
 * an active admin. When the mode's permission is missing, MainActivity is started with an
 * instruction extra instead.
 */
package com.pelbevia.screenlockeasy;

import android.accessibilityservice.AccessibilityService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class LockController {

    /*
     * lock modes, saved as "lockMode" in the "perf" preferences*/
    public static final int nullLock = 0;
    public static final int trueLock = 1;
    public static final int fastLock = 2;
    public static final int fewSecLock = 3;

    /*
     * "gestureAssistLock" in the "perf" preferences*/
    public static final boolean gestureAssistLock_Enabled = true;
    public static final boolean gestureAssistLock_Disabled = false;

    // how long fewSecLock waits before the device locks
    public static final long fewSecLockDelayMillis = 5000;


    public void lockScreen(Context context) {

        // An unset key gives nullLock, and nullLock or any other unknown value matches none of the
        // branches below, so the call then does nothing.
        int lockMode = context.getSharedPreferences("perf", Context.MODE_PRIVATE).getInt("lockMode", nullLock);

        if (lockMode == trueLock) {

            if (TrueLockAccessibilityService.connectedService != null) {
                TrueLockAccessibilityService.connectedService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
            } else {
                openInstruction(context, "instructAccessibility");
            }

        } else if (lockMode == fastLock || lockMode == fewSecLock) {

            final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            if (!devicePolicyManager.isAdminActive(new ComponentName(context, MyAdmin.class))) {
                openInstruction(context, "instructAdminDevice");

            } else if (lockMode == fastLock) {
                devicePolicyManager.lockNow();

            } else {
                // Posted to the main looper, so the lock runs 5000 ms later on the main thread,
                // whatever thread called lockScreen; nothing keeps the Runnable to cancel it.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        devicePolicyManager.lockNow();
                    }
                }, fewSecLockDelayMillis);
            }
        }
    }

    // the permission of the lock mode is missing: MainActivity.onStart shows the instruction
    private void openInstruction(Context context, String instruction) {
        Intent intent = new Intent(context, MainActivity.class);
        // The context can be a service or the application rather than an activity, and starting an
        // activity from such a context needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 1 only marks the extra as present; readers compare it against a default of 0.
        intent.putExtra(instruction, 1);
        context.startActivity(intent);
    }
}
