/*
 * Checks the two lockScreen paths that depend on state outside the preferences: the static
 * connectedService for trueLock, and the main-looper delay for fewSecLock. The trueLock test takes
 * the service through not connected, connected and unbound. Each time it checks whether a global
 * action ran or MainActivity was started with "instructAccessibility". The fewSecLock test
 * advances Robolectric's main-looper clock to just before, then exactly at, fewSecLockDelayMillis.
 */
package com.pelbevia.screenlockeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockControllerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void disconnectService() {
        // connectedService is static and outlives each test, so it is cleared here to keep one
        // test's service from reaching the next.
        TrueLockAccessibilityService.connectedService = null;
    }

    @Test
    public void trueLockNeedsTheConnectedAccessibilityService() {
        context.getSharedPreferences("perf", Context.MODE_PRIVATE).edit().putInt("lockMode", LockController.trueLock).commit();

        new LockController().lockScreen(context);
        assertEquals(1, shadowOf(context).getNextStartedActivity().getIntExtra("instructAccessibility", 0));

        TrueLockAccessibilityService service = Robolectric.setupService(TrueLockAccessibilityService.class);
        // onServiceConnected is what sets connectedService, so the test calls it itself.
        service.onServiceConnected();
        new LockController().lockScreen(context);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
        // Null means no activity was started, so the connected path opened no instruction.
        assertEquals(null, shadowOf(context).getNextStartedActivity());

        // turned off in the accessibility settings: Android unbinds it
        service.onUnbind(null);
        new LockController().lockScreen(context);
        // Still one action: the call after unbind performed none.
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
        assertEquals(1, shadowOf(context).getNextStartedActivity().getIntExtra("instructAccessibility", 0));
    }

    @Test
    public void fewSecLockLocksAFewSecondsLater() {
        context.getSharedPreferences("perf", Context.MODE_PRIVATE).edit().putInt("lockMode", LockController.fewSecLock).commit();
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, MyAdmin.class));
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);

        new LockController().lockScreen(context);
        // At 4999 ms, one millisecond short of the delay, the posted lock has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LockController.fewSecLockDelayMillis - 1));
        assertFalse(keyguardManager.isDeviceLocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(keyguardManager.isDeviceLocked());
    }
}
