/*
 * Checks, under Robolectric, when the two gesture triggers lock the screen: the assist session's
 * onShow, and the accessibility event for the package in googleAssistantPackage. The @Before step
 * saves fastLock and makes MyAdmin an active admin. Any trigger that reaches lockScreen therefore
 * locks at once, and KeyguardManager.isDeviceLocked reports whether it did.
 */
package com.pelbevia.screenlockeasy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.service.voice.VoiceInteractionSession;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssistTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences perf = context.getSharedPreferences("perf", Context.MODE_PRIVATE);
    private final KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);

    @Before
    public void fastLockWithDeviceAdmin() {
        perf.edit().putInt("lockMode", LockController.fastLock).commit();
        // Without an active admin, fastLock would open an instruction instead of locking, and no
        // test here could see a lock.
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, MyAdmin.class));
    }

    // the assist gesture shows a new session of this app
    private void assistGesture() {
        VoiceInteractionSession session = Robolectric.setupService(AssistSessionService.class).onNewSession(null);
        shadowOf(session).create();
        session.show(new Bundle(), 0);
        // Idling the main looper runs anything the session posted while showing, before the
        // assertion reads the lock state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Active Edge opens the Google assistant's window
    private void activeEdgeSqueeze() {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(TrueLockAccessibilityService.googleAssistantPackage);
        Robolectric.setupService(TrueLockAccessibilityService.class).onAccessibilityEvent(event);
    }

    @Test
    public void assistGestureLocksTheScreenWhenTheGestureIsOn() {
        perf.edit().putBoolean("gestureAssistLock", LockController.gestureAssistLock_Enabled).commit();

        assistGesture();

        assertTrue(keyguardManager.isDeviceLocked());
    }

    @Test
    public void assistGestureLocksNothingWhenTheGestureIsOff() {
        // Nothing is saved under "gestureAssistLock", so onShow's default
        // gestureAssistLock_Disabled applies and lockScreen is not called.
        assistGesture();

        assertFalse(keyguardManager.isDeviceLocked());
    }

    @Test
    public void activeEdgeLocksTheScreenOnlyWhenItIsOn() {
        perf.edit().putBoolean("gestureAssistLock", LockController.gestureAssistLock_Enabled).commit();

        activeEdgeSqueeze();
        // "activeEdgeEnabled" is still unset and reads as false, so the first event alone locks
        // nothing.
        assertFalse(keyguardManager.isDeviceLocked());

        perf.edit().putBoolean("activeEdgeEnabled", true).commit();
        // Each event gets a new service, and the preferences are read on every event, so the
        // second one sees the saved true and locks.
        activeEdgeSqueeze();
        assertTrue(keyguardManager.isDeviceLocked());
    }
}
