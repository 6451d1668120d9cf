package com.zalnorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zalnorio.download.DownloadService;
import com.zalnorio.views.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the Android host does for the app, and nothing more: the real DownloadService is created
 * and handed to bindService, then MainActivity starts through the intent it is given (the
 * launcher's, unless a test asks for another) and the main looper settles.
 */
public final class AppHost {

    private AppHost() {}

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static ActivityController<MainActivity> start() {
        return start(launcherIntent());
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(serviceIntent));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
