package com.pelbevia.screenlockeasy;

import android.app.admin.DeviceAdminReceiver;

/*
 * device admin with the force-lock policy, for the fastLock and fewSecLock modes*/
public class MyAdmin extends DeviceAdminReceiver {
}
