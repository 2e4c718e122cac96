/*
 * Settings screen for the lock feature. It stores the chosen lock mode and gesture options in the
 * "perf" preferences, and it leads the user to the system screens that grant the device-admin or
 * accessibility access each mode needs. onCreate reads the saved choices, fills in
 * version-specific defaults and wires listeners that write changes back through one shared editor.
 * onResume recomputes the two on/off toggles from the live system state each time the screen
 * returns, with updatingToggles raised so their listeners ignore those changes. Both toggles use
 * checked to mean off, and the instruction dialogs are tracked in onlyOkAlert so onPause can
 * dismiss them.
 */
package com.pelbevia.screenlockeasy;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class MainActivity extends AppCompatActivity {


    /**
     * Copy of the "lockMode" preference. Every method that acts on it rereads the preference
     * first, because the radio listeners write only to the preferences and never update this
     * field.
     */
    int lockMode;
    /**
     * Builder and dialog for the single-button instruction dialogs; onlyOkAlert holds the most
     * recently shown one so onPause can dismiss it.
     */
    public AlertDialog.Builder dialogBuilder;
    private CheckBox isActiveEdgeOn_checkBox;
    /**
     * Mirror of the "activeEdgeEnabled" preference, reread in onCreate, enableGesture and
     * onResume. When true, the gesture path expects Google's assistant instead of this app's
     * AssistAppService.
     */
    boolean activeEdgeEnabled;
    public AlertDialog onlyOkAlert;
    /*
    * License check*/
    private Handler handler;
    /**
     * Created in onCreate and released in onDestroy; doCheck starts an asynchronous check whose
     * outcome goes to licenseCheckerCallback.
     */
    private LicenseChecker checker;
    private LicenseCheckerCallback licenseCheckerCallback;
    // Placeholder salt for the license obfuscator; replace with your own random bytes.
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /*
    * end License check*/
    private Context thiscontext;
    /**
     * Checked means the lock permission is off: onResume checks it when neither the device admin
     * nor the accessibility service is active, and its listener calls disableApp on checked and
     * enableApp on unchecked.
     */
    private ToggleButton toggleApp;
    private RadioButton fastLockRadio, secLockRadio, truefastLockRadio;

    /**
     * Checked means the assist gesture is off; its listener calls disableGesture on checked and
     * enableGesture on unchecked, and the active-edge checkbox is enabled only while it is
     * checked.
     */
    private ToggleButton lockscreenAssistBtn;


    /**
     * Request code for the device-admin request started in enableLockPermission and matched in
     * onActivityResult.
     */
    public static final int RESULT_ENABLE = 11;
    public DevicePolicyManager devicePolicyManager;
    public ComponentName deviceComp;
    public SharedPreferences preferences;
    /**
     * One editor is shared by all listeners and methods; commit writes synchronously, so a
     * preference reread right afterwards, as onCreate does, sees the new value.
     */
    private SharedPreferences.Editor edit;

    /**
     * Whether TrueLockAccessibilityService is listed as enabled in system settings, refreshed in
     * onCreate, onResume and, below Android 9, in enableGesture.
     */
    boolean accessibilityEnabled;
    // true while onResume shows the saved state on the toggles, so that their listeners don't act on it
    boolean updatingToggles;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        /* License check*/
        handler = new Handler();

        licenseCheckerCallback = new ScreenOffLicenseCheckerCallback();

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        checker = new LicenseChecker(
                this,
                new ServerManagedPolicy(
                        this,
                        new AESObfuscator(SALT, getPackageName(), deviceId)
                ), BASE64_PUBLIC_KEY);

        // doCheck catches its own exceptions around checkAccess; this outer catch also covers the
        // progress-indicator call it makes first.
        try {
            doCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
        /*End License check*/

        thiscontext = this;


        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        deviceComp = new ComponentName(this, MyAdmin.class);
        secLockRadio = findViewById(R.id.secLockRadio);
        fastLockRadio = findViewById(R.id.fastLockRadio);
        truefastLockRadio = findViewById(R.id.truefastLockRadio);
        isActiveEdgeOn_checkBox = findViewById(R.id.isActiveEdgeOn_checkBox);
        // All settings live in the private preferences file "perf" under the keys "lockMode",
        // "activeEdgeEnabled" and "gestureAssistLock".
        preferences = getSharedPreferences("perf", Context.MODE_PRIVATE);
        edit = preferences.edit();

        // Read before the version defaults below are committed; lockMode is reread afterwards to
        // pick up whatever those defaults wrote.
        lockMode = preferences.getInt("lockMode", LockController.nullLock);

        activeEdgeEnabled = preferences.getBoolean("activeEdgeEnabled", false);


        if (activeEdgeEnabled) {
            isActiveEdgeOn_checkBox.setChecked(true);
        }


        /*
        * android 9 +
        * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 only the trueLock radio can be chosen and the other two are disabled;
            // a first run with no saved mode (nullLock) stores trueLock.
            truefastLockRadio.setEnabled(true);
            fastLockRadio.setEnabled(false);
            secLockRadio.setEnabled(false);

            truefastLockRadio.setChecked(true);

            if (lockMode == LockController.nullLock) {

                edit.putInt("lockMode", LockController.trueLock);
                edit.commit();
            }
        }/*
         * android 8-
         * */
        else {
            // Below Android 9 the trueLock radio is disabled, fastLock and fewSecLock stay
            // selectable, and a first run stores fastLock.
            truefastLockRadio.setEnabled(false);
            fastLockRadio.setEnabled(true);
            secLockRadio.setEnabled(true);

            fastLockRadio.setChecked(true);

            if (lockMode == LockController.nullLock) {

                edit.putInt("lockMode", LockController.fastLock);
                edit.commit();
            }
        }
        /* End android 8-*/



        //save the chosen options to the preferences when they change
        isActiveEdgeOn_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Saves the checkbox state as "activeEdgeEnabled", which enableGesture and onResume
            // read to decide whether Google's assistant or this app must hold the assistant role.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.i("isActiveEdgeOn_checkBox", "is Checked");
                    edit.putBoolean("activeEdgeEnabled", true);
                    edit.commit();
                } else {
                    Log.i("isActiveEdgeOn_checkBox", "not Checked");
                    edit.putBoolean("activeEdgeEnabled", false);
                    edit.commit();
                }

            }
        });

        // Each radio listener stores its mode only when its button becomes checked, so the button
        // being deselected writes nothing.
        truefastLockRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    edit.putInt("lockMode", LockController.trueLock);
                    edit.commit();
                }

            }
        });


        fastLockRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edit.putInt("lockMode", LockController.fastLock);
                    edit.commit();
                }

            }
        });

        secLockRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edit.putInt("lockMode", LockController.fewSecLock);
                    edit.commit();
                }

            }
        });

        // Reread after any first-run default was committed. Example: below Android 9 with
        // fewSecLock saved, fastLockRadio was checked above, but this read returns fewSecLock, so
        // secLockRadio becomes checked and its listener stores fewSecLock again.
        lockMode = preferences.getInt("lockMode", LockController.nullLock);

        //checking saved choice when open the app
        if (lockMode == LockController.trueLock) {
            truefastLockRadio.setChecked(true);
        } else if (lockMode == LockController.fastLock) {
            fastLockRadio.setChecked(true);
        } else if (lockMode == LockController.fewSecLock) {
            secLockRadio.setChecked(true);
        }


        /*
        * app permission toggleApp*/
        toggleApp = findViewById(R.id.toggleApp);

        // Initial state only: the toggle is unchecked (shown as on) when either permission is
        // already granted. No listener is attached yet, so nothing reacts, and onResume recomputes
        // it from both permissions afterwards.
        boolean checkPermissionAdminDevice = devicePolicyManager.isAdminActive(deviceComp);
        if (checkPermissionAdminDevice) {
            toggleApp.setChecked(false);
        }

        accessibilityEnabled = isAccessibilityServiceEnabled(this, TrueLockAccessibilityService.class);
        if (accessibilityEnabled) {
            toggleApp.setChecked(false);
        }


        // updatingToggles makes the programmatic setChecked calls in onResume return here early,
        // so only user taps reach disableApp or enableApp.
        toggleApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingToggles)
                    return;
                if (isChecked) {

                    disableApp(buttonView);
                } else {

                    enableApp(buttonView);
                }
            }
        });

        /*
         * gesture toggleGesture */
        lockscreenAssistBtn = findViewById(R.id.lockscreenAssistBtn);

        // On Android 9 and later the initial state follows the saved preference: a saved enabled
        // state leaves the button unchecked, meaning the gesture is on.
        boolean lockscreenAssistBtnState = preferences.getBoolean("gestureAssistLock", LockController.gestureAssistLock_Disabled);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (lockscreenAssistBtnState == true) {
                lockscreenAssistBtn.setChecked(false);
            } else {
                lockscreenAssistBtn.setChecked(true);
            }
        } else {
            /*Note: below android 9 the initial state follows the device admin permission only,
            regardless of the current state of the assist app*/
            if (checkPermissionAdminDevice) {
                /*OFF*/
                lockscreenAssistBtn.setChecked(false);
            } else {
                /*ON*/
                lockscreenAssistBtn.setChecked(true);
            }
        }


        // After the gesture action starts, the active-edge checkbox is made editable only while
        // the gesture is off (button checked).
        lockscreenAssistBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingToggles)
                    return;

                if (isChecked) {
                    disableGesture(buttonView);
                    isActiveEdgeOn_checkBox.setEnabled(true);
                } else {
                    enableGesture(buttonView);
                    isActiveEdgeOn_checkBox.setEnabled(false);
                }
            }
        });

        lockMode = preferences.getInt("lockMode", LockController.nullLock);
        Log.i("===lockMode: ", lockMode + "");

        /*End gesture toggleGesture*/
    }//end create


    /* License check*/

    private void displayResult(final String result) {

        Log.i("LVL displayResult: ", result);

        // Posted through handler, which onCreate created on the UI thread, so the progress
        // indicator is changed there whichever thread calls displayResult.
        handler.post(new Runnable() {
            public void run() {
                Log.i("LVL displayResult: ", result);
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * Shows the indeterminate progress indicator, then starts the license check. checkAccess
     * returns without waiting, and the answer arrives later on licenseCheckerCallback; any
     * exception is printed and the activity carries on.
     */
    private void doCheck() {

        Log.i("LVL", "checking_license");

        setProgressBarIndeterminateVisibility(true);

        try {

            checker.checkAccess(licenseCheckerCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ScreenOffLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int reason) {

        }

        @Override
        public void dontAllow(int reason) {

        }

        @Override
        public void applicationError(int errorCode) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the licensing checker's service connection, which doCheck may have opened.
        checker.onDestroy();
    }
    /*End License check*/

    /*
    * App permission toggle logic*/

    public void disableApp(View view) {

        // Turns the lock permission off for the saved mode. For trueLock the accessibility
        // settings screen is opened so the user can switch the service off, but only if it is
        // currently on. For fastLock and fewSecLock the device-admin grant is removed directly.
        // With no saved mode (nullLock) nothing happens.
        lockMode = preferences.getInt("lockMode", LockController.nullLock);

        if (lockMode == LockController.trueLock && accessibilityEnabled == true) {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));

        } else if (lockMode == LockController.fastLock) {
            disableLockPermission();

        } else if (lockMode == LockController.fewSecLock) {
            disableLockPermission();

        }
    }


    public void enableApp(View view) {

        // Shows a non-cancelable instruction for the saved mode, so only OK closes it. OK opens
        // accessibility settings for trueLock, or requests device admin through
        // enableLockPermission for fastLock and fewSecLock; nullLock shows nothing.
        lockMode = preferences.getInt("lockMode", LockController.nullLock);

        if (lockMode == LockController.trueLock) {

            dialogBuilder = new AlertDialog.Builder(thiscontext);
            String insInstructAccessibility = getResources().getString(R.string.instructionEnableAccessibility);


            dialogBuilder.setMessage(insInstructAccessibility)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));

                        }
                    });
            onlyOkAlert = dialogBuilder.create();
            onlyOkAlert.show();

        } else if (lockMode == LockController.fastLock || lockMode == LockController.fewSecLock) {
            dialogBuilder = new AlertDialog.Builder(thiscontext);
            String insInstructAdminDevice = getResources().getString(R.string.instructionEnableDeviceAdmin);

            dialogBuilder.setMessage(insInstructAdminDevice)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            enableLockPermission();
                        }
                    });
            onlyOkAlert = dialogBuilder.create();
            onlyOkAlert.show();

        }

    }

    /*End of App permission logic */


    public void enableGesture(View view) {
        // The gesture needs the lock permission first. While toggleApp is checked (permission
        // off), this only starts enableApp and saves nothing, so the gesture stays saved as off
        // and onResume shows it off.
        if (toggleApp.isChecked()) {
            enableApp(view);
        } else {

            // With active edge on, the current assistant must be Google's; with it off, this app's
            // AssistAppService must hold the assistant role. The state is saved as enabled only
            // when that holds; otherwise a dialog sends the user to the voice input settings.
            activeEdgeEnabled = preferences.getBoolean("activeEdgeEnabled", false);


            if (activeEdgeEnabled) {

                if (isAssistAppGoogle(view.getContext()) == true) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                        Log.i("gestureAssistLock", "gestureAssistLock_Enabled");
                        edit.putBoolean("gestureAssistLock", LockController.gestureAssistLock_Enabled);
                        edit.commit();

                    } else {
                        /*
                         * android 8-
                         * */
                        accessibilityEnabled = isAccessibilityServiceEnabled(this, TrueLockAccessibilityService.class);
                        // Below Android 9 the Google path also needs TrueLockAccessibilityService
                        // to be enabled, checked fresh here rather than taken from the field.
                        if (accessibilityEnabled == true) {
                            Log.i("gestureAssistLock", "gestureAssistLock_Enabled");
                            edit.putBoolean("gestureAssistLock", LockController.gestureAssistLock_Enabled);
                            edit.commit();


                        } else {
                            dialogBuilder = new AlertDialog.Builder(thiscontext);
                            String insInstructAccessibility = getResources().getString(R.string.instructionEnableAccessibility);

                            dialogBuilder.setMessage(insInstructAccessibility)
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                        }
                                    });
                            onlyOkAlert = dialogBuilder.create();
                            onlyOkAlert.show();
                        }
                    }


                } else {


                    dialogBuilder = new AlertDialog.Builder(thiscontext);
                    String strSetGoogleAsAssistApp = getResources().getString(R.string.instructionSetGoogleAsAssistApp);

                    dialogBuilder.setMessage(strSetGoogleAsAssistApp)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));

                                }
                            });
                    onlyOkAlert = dialogBuilder.create();
                    onlyOkAlert.show();

                }

            }

            // activeEdgeEnabled is not changed in the branch above, so at most one of the two
            // branches runs.
            if (activeEdgeEnabled == false) {

                if (isAssistAppEnabled(view.getContext())) {


                    Log.i("gestureAssistLock", "gestureAssistLock_Enabled");
                    edit.putBoolean("gestureAssistLock", LockController.gestureAssistLock_Enabled);
                    edit.commit();

                } else {

                    dialogBuilder = new AlertDialog.Builder(thiscontext);
                    String StrSetThisAppAsAssistApp = getResources().getString(R.string.instructionSetThisAppAsAssistApp);

                    dialogBuilder.setMessage(StrSetThisAppAsAssistApp)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));

                                }
                            });
                    onlyOkAlert = dialogBuilder.create();
                    onlyOkAlert.show();

                }

            }
        }


    }

    /**
     * Saves the gesture as disabled on every Android version. If this app still holds the
     * assistant role, the voice input settings open so the user can give the role to another app.
     * Both version branches take the same steps; the Android 9+ branch also logs.
     */
    public void disableGesture(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Log.i("gestureAssistLock", "gestureAssistLock_Disabled");
            edit.putBoolean("gestureAssistLock", LockController.gestureAssistLock_Disabled);
            edit.commit();

            boolean isAssignedToThisApp = isAssistAppEnabled(view.getContext());
            if (isAssignedToThisApp) {
                startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
            }

        } else {
            /*
             * android 8-
             * */
            edit.putBoolean("gestureAssistLock", LockController.gestureAssistLock_Disabled);
            edit.commit();


            boolean isAssignedToThisApp = isAssistAppEnabled(view.getContext());
            if (isAssignedToThisApp) {
                startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
            }
        }


    }


    /**
     * Reads the secure "assistant" setting, a flattened component of the form "package/class", and
     * unflattens it. It returns null when the setting is missing, and unflattenFromString also
     * gives null for a value without a slash.
     */
    public ComponentName getCurrentAssist(Context context) {
        String flattenKey = "assistant";
        String defaultApp = Settings.Secure.getString(context.getContentResolver(), flattenKey);
        if (defaultApp != null) {
            return ComponentName.unflattenFromString(defaultApp);
        } else {
            return null;
        }
    }

    /**
     * Compares only the class name of the current assistant with Google's voice interaction
     * service class. A missing assistant makes getCurrentAssist return null; the resulting
     * NullPointerException is caught, so the answer is false.
     */
    public boolean isAssistAppGoogle(Context context) {

        try {


            final String assistClassNamephone_google = "com.google.android.voiceinteraction.GsaVoiceInteractionService";

            ComponentName componentName = getCurrentAssist(context);
            String fullClassName = componentName.getClassName();

            boolean currentAssistApp;

            if (fullClassName.equals(assistClassNamephone_google)) {
                currentAssistApp = true;

            } else {
                currentAssistApp = false;
            }
            return currentAssistApp;

        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Reads the same setting as getCurrentAssist, but answers true only when the class is this
     * app's AssistAppService; a missing setting gives false.
     */
    public boolean isAssistAppEnabled(Context context) {

        String AssistAppLockerKey = "assistant";
        String AssistAppLockerClassName = "com.pelbevia.screenlockeasy.AssistAppService";
        String defaultApp = Settings.Secure.getString(context.getContentResolver(), AssistAppLockerKey);
        if (defaultApp != null) {

            ComponentName componentName = ComponentName.unflattenFromString(defaultApp);
            // an empty or malformed setting (e.g. no assistant chosen) yields no component
            if (componentName != null && componentName.getClassName().equals(AssistAppLockerClassName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks whether the given service appears in the secure enabled-accessibility-services
     * setting, a colon-separated list of flattened components. Example: for "a.b/a.b.X:c.d/c.d.Y"
     * and a context in package c.d with service class c.d.Y, the second entry unflattens to an
     * equal ComponentName, so the result is true. A null setting, or no matching entry, gives
     * false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        ComponentName expectedComponentName = new ComponentName(context, accessibilityService);

        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (enabledService != null && enabledService.equals(expectedComponentName))
                return true;
        }

        return false;
    }


    /*app permission*/
    public void enableLockPermission() {

        // Opens the system screen that asks the user to activate deviceComp (MyAdmin) as device
        // admin, using the admin instruction string as its explanation. The outcome arrives in
        // onActivityResult under RESULT_ENABLE.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceComp);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.instructionEnableDeviceAdmin));
        startActivityForResult(intent, RESULT_ENABLE);


        if (devicePolicyManager.isAdminActive(deviceComp)) {
            toggleApp.setChecked(false);
        }
    }


    public void disableLockPermission() {
        // Withdraws the device-admin grant from deviceComp without showing any confirmation
        // screen.
        devicePolicyManager.removeActiveAdmin(deviceComp);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the device-admin request is handled. RESULT_OK means the user activated the admin;
        // any other result code, including a back press, reports a problem. The toggle itself is
        // refreshed by onResume, which runs after this.
        switch (requestCode) {
            case RESULT_ENABLE:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(MainActivity.this, "You have enabled the Admin Device features", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(MainActivity.this, "Problem to enable the Admin Device features", Toast.LENGTH_SHORT).show();

                }

                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /*end app permission*/



    /*
    onInstructionForAccessibility intent
    * */


    @Override
    protected void onStart() {
        super.onStart();
        // An intent that starts this screen can carry "instructAccessibility" or
        // "instructAdminDevice" set to 1; the matching dialog then shows on every start of the
        // activity with that intent. Absent extras default to 0 and show nothing. If both are 1,
        // both dialogs show and onlyOkAlert refers to the second.
        int instructAccessibility = getIntent().getIntExtra("instructAccessibility", 0);
        int instructAdminDevice = getIntent().getIntExtra("instructAdminDevice", 0);

        if (instructAccessibility == 1) {

            dialogBuilder = new AlertDialog.Builder(thiscontext);
            String insInstructAccessibility = getResources().getString(R.string.instructionEnableAccessibility);

            dialogBuilder.setMessage(insInstructAccessibility)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        }
                    });
            onlyOkAlert = dialogBuilder.create();
            onlyOkAlert.show();
        }

        if (instructAdminDevice == 1) {
            dialogBuilder = new AlertDialog.Builder(thiscontext);
            String insInstructAdminDevice = getResources().getString(R.string.instructionEnableDeviceAdmin);

            dialogBuilder.setMessage(insInstructAdminDevice)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            enableLockPermission();
                        }
                    });
            onlyOkAlert = dialogBuilder.create();
            onlyOkAlert.show();
        }


    }

    /*End onInstructionForAccessibility intent
     * */

    @Override
    protected void onPause() {
        // Dismisses the last instruction dialog when the screen leaves the foreground, for
        // instance after its OK button opened a settings screen; onResume recomputes the toggles
        // when the user returns.
        super.onPause();

        if (onlyOkAlert != null)
            onlyOkAlert.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before any setChecked below so the toggle listeners return early; it is cleared once
        // both toggles show the live state.
        updatingToggles = true;


        /*
         * app permission*/
        boolean checkPermissionAdminDevice = devicePolicyManager.isAdminActive(deviceComp);
        // The app toggle shows on (unchecked) when either the device admin or the accessibility
        // service is active, whatever the saved lock mode is.
        accessibilityEnabled = isAccessibilityServiceEnabled(this, TrueLockAccessibilityService.class);

        if ((checkPermissionAdminDevice == false) && (accessibilityEnabled == false)) {
            toggleApp.setChecked(true);
        } else {
            toggleApp.setChecked(false);
        }

        /*
        * gesture*/
        activeEdgeEnabled = preferences.getBoolean("activeEdgeEnabled", false);

        boolean lockscreenAssistBtnState = preferences.getBoolean("gestureAssistLock", LockController.gestureAssistLock_Disabled);



        // On Android 9 and later the gesture shows on only if it was saved as enabled and the
        // matching assistant holds the role: Google's with either active-edge setting, or this
        // app's when active edge is off. Example: saved enabled, active edge off, assistant
        // switched to another app, so both terms are false and the button is checked (off).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i("onResume >=9", "" +
                    "gestureAssistLock: " + lockscreenAssistBtnState
                    + ", 1" + (lockscreenAssistBtnState && isAssistAppGoogle(this))
                    + ", 2 " + (lockscreenAssistBtnState && !activeEdgeEnabled && isAssistAppEnabled(this)));
            if ((lockscreenAssistBtnState && isAssistAppGoogle(this))
                    || (lockscreenAssistBtnState && !activeEdgeEnabled && isAssistAppEnabled(this))) {
                /*gesture On*/
                lockscreenAssistBtn.setChecked(false);
            } else {
                /*gesture OFF*/
                lockscreenAssistBtn.setChecked(true);
            }
        } else {

            // Below Android 9 the active-edge path also needs the accessibility service. The final
            // else branch is reached only when the saved state is disabled, so its inner test
            // always holds.
            Log.i("onResume <=8", "" +
                    "gestureAssistLock: " + lockscreenAssistBtnState
                    + ", activeEdgeEnabled: " + activeEdgeEnabled);

            if (lockscreenAssistBtnState && activeEdgeEnabled) {
                if (isAssistAppGoogle(this) && accessibilityEnabled) {
                    Log.i("onResume <=8", "with active edge on , accessibilityEnabled: " + accessibilityEnabled);
                    /*gesture On*/
                    lockscreenAssistBtn.setChecked(false);

                } else {
                    Log.i("onResume <=8", "with active edge off , accessibilityEnabled: " + accessibilityEnabled);
                    /*gesture OFF*/
                    lockscreenAssistBtn.setChecked(true);

                }

            } else if (lockscreenAssistBtnState && !activeEdgeEnabled) {
                Log.i("onResume <=8", "without active edge , accessibilityEnabled: " + accessibilityEnabled);
                if (isAssistAppEnabled(this)) {
                    /*gesture On*/
                    lockscreenAssistBtn.setChecked(false);
                } else {
                    /*gesture OFF*/
                    lockscreenAssistBtn.setChecked(true);

                }
            } else {
                if (lockscreenAssistBtnState == false) {
                    Log.i("onResume <=8", "!gestureAssistLock , accessibilityEnabled: " + accessibilityEnabled);
                    /*gesture OFF*/
                    lockscreenAssistBtn.setChecked(true);
                }

            }
        }
        updatingToggles = false;

        // Runs after the guard is cleared. setEnabled doesn't call the checked-change listener,
        // and it leaves the checkbox editable only while the gesture shows off.
        if (lockscreenAssistBtn.isChecked()) {
            isActiveEdgeOn_checkBox.setEnabled(true);
        } else {
            isActiveEdgeOn_checkBox.setEnabled(false);
        }


    }//end onResume


}
