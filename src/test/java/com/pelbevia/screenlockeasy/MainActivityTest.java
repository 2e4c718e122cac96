/*
 * Drives MainActivity under Robolectric and checks how its lock-mode radios, app toggle, gesture
 * toggle and activeEdgeEnabled checkbox write the "perf" preferences and follow the system
 * settings. A checked toggle shows OFF, so the tests expect isChecked true before a permission
 * exists and false after. Settings change when a test writes Settings.Secure or the shadow
 * DevicePolicyManager. A new activity, or a pause and resume, then makes the screen show the
 * change. An instruction appears as an AlertDialog whose OK button starts the matching settings
 * screen; okInDialog presses OK and returns what was started.
 */
package com.pelbevia.screenlockeasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences perf = context.getSharedPreferences("perf", Context.MODE_PRIVATE);
    private final ComponentName admin = new ComponentName(context, MyAdmin.class);

    private MainActivity start() {
        // setup runs create, start and resume, so the activity's start-up work is done by the time
        // it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private CompoundButton button(Activity activity, int id) {
        return activity.findViewById(id);
    }

    // clicks OK in the instruction dialog that shows the given text, and returns what it started
    private Intent okInDialog(MainActivity activity, int instruction) {
        // The latest dialog Robolectric recorded; the checks fail if it is no longer showing or
        // shows another text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(instruction), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void enableAccessibilityService() {
        // One flattened component, the form Android keeps in this setting, marks
        // TrueLockAccessibilityService as enabled.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(context, TrueLockAccessibilityService.class).flattenToString());
    }

    private void setAssistApp(String component) {
        // Writes the flattened component under the secure setting named "assistant"; the gesture
        // toggle follows what is written here.
        Settings.Secure.putString(context.getContentResolver(), "assistant", component);
    }

    @Test
    public void startShowsScreenWithTrueLockOnAndroid9() {
        MainActivity activity = start();

        assertTrue(activity.findViewById(R.id.toggleApp).isShown());
        assertTrue(button(activity, R.id.truefastLockRadio).isEnabled());
        assertTrue(button(activity, R.id.truefastLockRadio).isChecked());
        assertFalse(button(activity, R.id.fastLockRadio).isEnabled());
        assertFalse(button(activity, R.id.secLockRadio).isEnabled());
        // Nothing was saved before start, so the trueLock read here was written by the activity
        // itself.
        assertEquals(LockController.trueLock, perf.getInt("lockMode", LockController.nullLock));
        // no permission yet: both toggles show OFF
        assertTrue(button(activity, R.id.toggleApp).isChecked());
        assertTrue(button(activity, R.id.lockscreenAssistBtn).isChecked());
    }

    @Test
    public void choicesAreSavedAndShownOnTheNextStart() {
        MainActivity activity = start();
        button(activity, R.id.secLockRadio).performClick();
        button(activity, R.id.isActiveEdgeOn_checkBox).performClick();

        assertEquals(LockController.fewSecLock, perf.getInt("lockMode", LockController.nullLock));
        assertTrue(perf.getBoolean("activeEdgeEnabled", false));

        // A new activity reads the saved choices back into the radio and the checkbox.
        MainActivity again = start();
        assertTrue(button(again, R.id.secLockRadio).isChecked());
        assertFalse(button(again, R.id.truefastLockRadio).isChecked());
        assertTrue(button(again, R.id.isActiveEdgeOn_checkBox).isChecked());
    }

    @Test
    public void appToggleInTrueLockOpensAccessibilitySettings() {
        MainActivity activity = start();
        button(activity, R.id.toggleApp).performClick();

        // In trueLock the app toggle asks for the accessibility service, and OK opens the
        // accessibility settings.
        Intent started = okInDialog(activity, R.string.instructionEnableAccessibility);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started.getAction());

        // the service turned on in those settings: on resume the toggle shows ON
        enableAccessibilityService();
        // Built afresh after the setting changed, so its start-up sees the enabled service.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(button(controller.get(), R.id.toggleApp).isChecked());

        // off again: back to the accessibility settings
        button(controller.get(), R.id.toggleApp).performClick();
        // With the service on, the click starts the settings at once, with no instruction dialog.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void appToggleInFastLockAsksForDeviceAdminAndRemovesIt() {
        // Saved before the activity is built, so it starts in fastLock and the toggle asks for
        // device admin.
        perf.edit().putInt("lockMode", LockController.fastLock).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        button(activity, R.id.toggleApp).performClick();

        Intent request = okInDialog(activity, R.string.instructionEnableDeviceAdmin);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // The request names MyAdmin, the admin that LockController checks with isAdminActive.
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // Feeds the result back as if the system admin screen had returned; only the result code
        // differs from the call below.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Problem to enable the Admin Device features", ShadowToast.getTextOfLatestToast());

        DevicePolicyManager devicePolicyManager = context.getSystemService(DevicePolicyManager.class);
        // Made active by hand before RESULT_OK, since no admin screen actually runs under
        // Robolectric.
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("You have enabled the Admin Device features", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // After pause and resume the toggle is unchecked, meaning ON.
        assertFalse(button(activity, R.id.toggleApp).isChecked());

        button(activity, R.id.toggleApp).performClick();
        // With the admin active, a click removes it at once, with no dialog.
        assertFalse(devicePolicyManager.isAdminActive(admin));
        controller.pause().resume();
        assertTrue(button(activity, R.id.toggleApp).isChecked());
    }

    @Test
    public void gestureToggleNeedsThisAppAsAssistApp() {
        enableAccessibilityService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        CompoundButton gesture = button(activity, R.id.lockscreenAssistBtn);

        gesture.performClick();
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, okInDialog(activity, R.string.instructionSetThisAppAsAssistApp).getAction());
        // false is also the default read here, so this only shows that no true was saved.
        assertFalse(perf.getBoolean("gestureAssistLock", false));

        // chosen as assist app in those settings, then back here: the toggle shows OFF and opens nothing
        setAssistApp(new ComponentName(context, AssistAppService.class).flattenToString());
        controller.pause().resume();
        assertTrue(gesture.isChecked());
        // okInDialog already took the earlier settings intent, so null shows the resume itself
        // opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        gesture.performClick();
        // Now that this app is the assist app, the click saves true instead of asking.
        assertTrue(perf.getBoolean("gestureAssistLock", false));
        controller.pause().resume();
        assertFalse(gesture.isChecked());
        // While the gesture lock is on, the activeEdgeEnabled checkbox is disabled; turning the
        // gesture off enables it again.
        assertFalse(button(activity, R.id.isActiveEdgeOn_checkBox).isEnabled());

        gesture.performClick();
        // The default is true here, so false proves the click wrote false rather than leaving the
        // key unset.
        assertFalse(perf.getBoolean("gestureAssistLock", true));
        // Turning the gesture off opens the voice input settings directly, with no dialog.
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(button(activity, R.id.isActiveEdgeOn_checkBox).isEnabled());
    }

    @Test
    public void gestureToggleWithActiveEdgeNeedsGoogleAsAssistApp() {
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        button(activity, R.id.isActiveEdgeOn_checkBox).performClick();
        CompoundButton gesture = button(activity, R.id.lockscreenAssistBtn);

        setAssistApp(new ComponentName(context, AssistAppService.class).flattenToString());
        gesture.performClick();
        // With activeEdgeEnabled on, being the assist app is not enough: the click shows the
        // instructionSetGoogleAsAssistApp text and saves nothing.
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, okInDialog(activity, R.string.instructionSetGoogleAsAssistApp).getAction());
        assertFalse(perf.getBoolean("gestureAssistLock", false));

        // Its package part equals TrueLockAccessibilityService.googleAssistantPackage, the package
        // whose windows that service watches.
        setAssistApp("com.google.android.googlequicksearchbox/com.google.android.voiceinteraction.GsaVoiceInteractionService");
        controller.pause().resume();
        gesture.performClick();
        assertTrue(perf.getBoolean("gestureAssistLock", false));
        controller.pause().resume();
        // Unchecked means ON, as for the app toggle.
        assertFalse(gesture.isChecked());
    }
}
