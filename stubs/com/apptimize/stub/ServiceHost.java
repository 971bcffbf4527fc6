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
 * Robolectric takes an app's components only from a built APK: the tests' application, {@link App}, declares the services
 * of src/main/AndroidManifest.xml to its package manager (in the app's main process) before each test, as a device has
 * them before the app starts, and has bindService create and bind them. The broadcaster asks for the activity manager
 * under a blank name (its string constants are blank): {@link #answerBlankServiceName} makes that name give it.
 */
public final class ServiceHost {
    /** The tests' application (robolectric.properties). */
    public static class App extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            System.setProperty("robolectric.bindRealServices", "true");
            for (ServiceData service : new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null).getServices()) {
                // Only each entry's class name is copied; its android:process, android:exported
                // and android:permission attributes are ignored, unlike an installed APK, whose
                // package manager reads them from the manifest.
                ServiceInfo info = new ServiceInfo();
                info.name = service.getName();
                info.packageName = getPackageName();
                info.processName = getPackageName();
                info.applicationInfo = getApplicationInfo();
                shadowOf(getPackageManager()).addOrUpdateService(info);
            }
        }
    }

    public static void answerBlankServiceName(Application app) {
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("", app.getSystemService(ActivityManager.class));
    }
}
