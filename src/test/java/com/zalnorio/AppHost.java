package com.zalnorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IabHelper;
import com.zalnorio.download.DownloadService;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.views.FragmentBrowser;
import com.zalnorio.views.FragmentDownloads;
import com.zalnorio.views.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * What the Android host does for the app, and nothing more: the real DownloadService is created
 * and handed to bindService, then MainActivity starts through the intent it is given (the
 * launcher's, unless a test asks for another) and the main looper settles. Robolectric keeps the
 * app's static fields from one test to the next, so each start first puts them back as a new
 * process has them.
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
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(serviceIntent));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Static state as a new process has it. */
    public static void reset() {
        TabsManager.setTabs(null);
        IabHelper.setTestPurchaseApproved(false);
        DMApplication.timeBuyPremiumDialog = 0;
        MainActivity.isAdShowenNewLogic = false;
        MainActivity.isInterruptionThirdLogic = false;
        MainActivity.adColonyIsShowing = false;
        MainActivity.adColonyIsButtonUsed = false;
        MainActivity.isAdShowen = false;
        MainActivity.openXIsUsed = false;
        MainActivity.packageNameToInstall = null;
        FragmentBrowser.mService = null;
        FragmentDownloads.mService = null;
        setStatic(FFile.Manager.class, "instance", null);
        setStatic("com.zalnorio.browser.WebPageStore$BrowserDB", "instance", null);
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            setStatic(Class.forName(className), field, value);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
