/*
 * Each start runs reset, registers the service binder, builds MainActivity with setup and then
 * drains the main looper, in that order. So the activity's bindService call is answered by the
 * registered binder, and the controller comes back with the activity resumed and its posted work
 * done. The passcode helpers act on a started activity: they backdate the stored leave time and
 * answer the passcode screen the activity then opens.
 */
package com.zalnorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.zalnorio.download.DownloadService;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.views.CheckPasscodeActivity;
import com.zalnorio.views.FragmentBrowser;
import com.zalnorio.views.FragmentDownloads;
import com.zalnorio.views.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * What the Android host does for the app, and nothing more: the real DownloadService is created
 * and handed to bindService, then MainActivity starts through the intent it is given (the
 * launcher's, unless a test asks for another) and the main looper settles. Robolectric keeps the
 * app's static fields from one test to the next, so each start first puts them back as a new
 * process has them. Leaving the app and coming back is played here too, for the passcode lock.
 */
public final class AppHost {

    private AppHost() {}

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the app's own launch intent, so MainActivity starts the way
        // the launcher entry starts it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static ActivityController<MainActivity> start() {
        return start(launcherIntent());
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = new Intent(app, DownloadService.class);
        // The service is created before the activity so its onBind result can be registered. The
        // app's bindService then receives this binder through the shadow application instead of
        // starting another service.
        DownloadService service = Robolectric.buildService(DownloadService.class, serviceIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(serviceIntent));
        // setup runs create, start, postCreate, resume and visible; idle then runs whatever those
        // steps posted to the main looper.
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
        // These fields are private, so they are cleared by reflection; the store's nested class is
        // named as a string and loaded with Class.forName.
        setStatic(FFile.Manager.class, "instance", null);
        setStatic("com.zalnorio.browser.WebPageStore$BrowserDB", "instance", null);
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            setStatic(Class.forName(className), field, value);
        } catch (ClassNotFoundException e) {
            // A renamed or missing class or field makes every start fail here with an
            // IllegalStateException, instead of carrying old state into the next test.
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

    /** The app was left {@code ms} ago: the session's leave time is stored that far back. */
    public static void awayFor(Activity a, long ms) {
        // commit writes synchronously, so the next resume already reads the backdated time. Mode 0
        // is Context.MODE_PRIVATE.
        a.getSharedPreferences("session_preferences_name", 0).edit()
                .putLong("time_name", new Date().getTime() - ms).commit();
    }

    /** Types the four digits of a passcode screen. */
    public static void typePasscode(Activity a, String code) {
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
        // code needs at least four characters, one per box: "1234" puts "1" in editText1 and "4"
        // in editText4.
        for (int i = 0; i < 4; i++) ((TextView) a.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }

    /**
     * Leaves the app from this screen for 3 s and comes back: the passcode screen it asks for is
     * given the code, and its result handed back before the screen resumes.
     */
    public static void leaveAndUnlock(ActivityController<? extends Activity> c, String code) {
        Activity a = c.get();
        c.pause().stop();
        awayFor(a, 3000);
        // Coming back 3000 ms after the stored leave time is what makes the activity start the
        // passcode screen for a result, which the next lines read.
        c.restart().resume();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CheckPasscodeActivity.class.getName(), login.getComponent().getClassName());
        CheckPasscodeActivity check = Robolectric.buildActivity(CheckPasscodeActivity.class, login).setup().get();
        typePasscode(check, code);
        // The screen is paused before the result arrives and resumed after it, the order in which
        // Android delivers activity results. The passcode screen's result code is passed on with
        // no data.
        c.pause();
        shadowOf(a).receiveResult(login, shadowOf(check).getResultCode(), null);
        c.resume();
    }
}
