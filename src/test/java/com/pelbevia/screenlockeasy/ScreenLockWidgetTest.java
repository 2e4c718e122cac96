/*
 * Checks that tapping a ScreenLockWidget locks in the saved lockMode. With fastLock saved and
 * MyAdmin active, the device ends up locked. Without an active admin nothing locks, and
 * MainActivity is started with the "instructAdminDevice" extra instead.
 */
package com.pelbevia.screenlockeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockWidgetTest {

    private final Application context = RuntimeEnvironment.getApplication();

    // a widget placed on the home screen, tapped
    private void tapNewWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Robolectric's widget manager creates the widget and inflates R.layout.screen_lock_widget
        // for it; the returned id is used to find that view.
        int widgetId = widgets.createWidget(ScreenLockWidget.class, R.layout.screen_lock_widget);
        View frame = widgets.getViewFor(widgetId).findViewById(R.id.appwidget_frame);
        frame.performClick();
        // Runs anything the click queued on the main looper before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapLocksTheScreenInTheSavedMode() {
        context.getSharedPreferences("perf", Context.MODE_PRIVATE).edit().putInt("lockMode", LockController.fastLock).commit();
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, MyAdmin.class));

        tapNewWidget();

        assertTrue(context.getSystemService(KeyguardManager.class).isDeviceLocked());
    }

    @Test
    public void tapWithoutThePermissionOpensTheInstruction() {
        // fastLock is saved but no admin is made active, so the tap cannot lock.
        context.getSharedPreferences("perf", Context.MODE_PRIVATE).edit().putInt("lockMode", LockController.fastLock).commit();

        tapNewWidget();

        assertFalse(context.getSystemService(KeyguardManager.class).isDeviceLocked());
        Intent opened = shadowOf(context).getNextStartedActivity();
        // The started activity has the component and the extra that LockController.openInstruction
        // builds.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // 1 rather than the default 0 shows that the extra is present.
        assertEquals(1, opened.getIntExtra("instructAdminDevice", 0));
    }
}
