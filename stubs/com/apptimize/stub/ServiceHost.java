// Stand-in for the device's installer of the SDK's manifest: under Robolectric the SDK's service is then bound for real.
package com.apptimize.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ServiceInfo;

import java.nio.file.Paths;

import org.robolectric.manifest.AndroidManifest;
import org.robolectric.manifest.ServiceData;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric takes an app's components only from a built APK: this declares the services of src/main/AndroidManifest.xml
 * to its package manager (in the app's main process) and has bindService create and bind them. The broadcaster asks for
 * the activity manager under a blank name (its string constants are blank): here that name gives the activity manager.
 */
public final class ServiceHost {
    public static void install(Application app) {
        System.setProperty("robolectric.bindRealServices", "true");
        for (ServiceData service : new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null).getServices()) {
            ServiceInfo info = new ServiceInfo();
            info.name = service.getName();
            info.packageName = app.getPackageName();
            info.processName = app.getPackageName();
            info.applicationInfo = app.getApplicationInfo();
            shadowOf(app.getPackageManager()).addOrUpdateService(info);
        }
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("", app.getSystemService(ActivityManager.class));
    }
}
