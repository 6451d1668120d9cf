/*
 * Robolectric tests that open the settings screen from the main activity's popup menu and check
 * what its controls write to the "dm_preferences" shared preferences, that clearing cookies also
 * clears the browser's local storage, and how the passcode lock behaves. The private helpers chain
 * together: settings clicks the menu entry, and screen then takes the intent the caller started
 * for a result, checks its target class and builds that activity with it. The lock tests use
 * AppHost to move the clock and type passcodes. They read whether a check screen appeared from the
 * next activity the resumed screen started.
 */
package com.zalnorio.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.Switch;
import android.widget.TextView;

import com.zalnorio.AppHost;
import com.zalnorio.R;
import com.zalnorio.views.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * getNextStartedActivityForResult removes the intent from the queue, so each started screen
     * can be taken only once. If none was started it returns null and the .intent access throws.
     * Comparing the class name makes a wrong screen fail here, before setup runs its create, start
     * and resume.
     */
    private static <T extends Activity> ActivityController<T> screen(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    private static <T extends Activity> T answer(Activity from, Class<T> cls) {
        return screen(from, cls).get();
    }

    /**
     * The popup is reached through the application shadow's latest PopupWindow, so the showMenu
     * click must have opened one just before.
     */
    private static ActivityController<SettingsActivity> settings(MainActivity main) {
        main.findViewById(R.id.showMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_settings).performClick();
        return screen(main, SettingsActivity.class);
    }

    private static SettingsActivity openSettings(MainActivity main) {
        return settings(main).get();
    }

    /** The thumb dragged across the track, to the right for on. */
    private static void swipe(Switch s, boolean on) {
        // end is the right edge of the Switch's content, and track is the private mSwitchWidth
        // field read by reflection. Switching on starts 4 px inside the left end of the track and
        // drags to end; switching off does the reverse.
        int end = s.getWidth() - s.getPaddingRight(), track = ReflectionHelpers.getField(s, "mSwitchWidth");
        int from = on ? end - track + 4 : end - 4, to = on ? end : end - track, y = s.getHeight() / 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // x goes from, halfway, to, to, because Math.min caps i at 2. With end 200, track 100
            // and on, the events fall at x 104, 152, 200 and 200, 100 ms apart.
            s.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, actions[i], from + (to - from) * Math.min(i, 2) / 2, y, 0));
        }
    }

    private static String error(Activity a) {
        return ((TextView) a.findViewById(R.id.error)).getText().toString();
    }

    @Test
    public void settingsAreStoredAndCookiesCleared() {
        MainActivity main = AppHost.start().get();
        // A cookie is set first, so that the null read after the button click proves it was
        // removed.
        CookieManager.getInstance().setCookie("http://a.example", "k=v");
        SettingsActivity s = openSettings(main);
        SharedPreferences p = main.getSharedPreferences("dm_preferences", 0);
        // Each checkbox is read back with the opposite default. A key that was never written
        // therefore fails the assertion. Clicking twice proves that both true and false are
        // stored.
        s.findViewById(R.id.portraitLockCheckBox).performClick();
        assertTrue(p.getBoolean("portrait_lock", false));
        s.findViewById(R.id.portraitLockCheckBox).performClick();
        assertFalse(p.getBoolean("portrait_lock", true));
        s.findViewById(R.id.privateModeCheckBox).performClick();
        assertTrue(p.getBoolean("privateMode", false));
        s.findViewById(R.id.largeFilesOnWifiCheckBox).performClick();
        assertTrue(p.getBoolean("largeFilesOnWifi", false));
        s.findViewById(R.id.clearCookiesButton).performClick();
        // The cookie and WebView checks come after AppHost.idle, so that any work the click left
        // queued has run.
        AppHost.idle();
        assertNull(CookieManager.getInstance().getCookie("http://a.example"));
        assertEquals("javascript:localStorage.clear()", shadowOf(main.getFragBrowser().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void passcodeLockGuardsReturnToApp() {
        ActivityController<MainActivity> c = AppHost.start();
        MainActivity main = c.get();
        SettingsActivity s = openSettings(main);
        Switch lockSwitch = (Switch) s.findViewById(R.id.passcodeLockSwitch);
        lockSwitch.performClick();
        // peek leaves the intent queued for answer to consume, and keeps a copy so the result can
        // be routed back to this request.
        Intent setterIntent = shadowOf(s).peekNextStartedActivityForResult().intent;
        PasscodeSetterActivity setter = answer(s, PasscodeSetterActivity.class);
        // Each typePasscode pair is an entry followed by its confirmation. A mismatch shows the
        // error and keeps the setter open.
        AppHost.typePasscode(setter, "1234");
        AppHost.typePasscode(setter, "1235");
        assertEquals(s.getString(R.string.passcode_and_confimation_not_the_same), error(setter));
        AppHost.typePasscode(setter, "1234");
        AppHost.typePasscode(setter, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(setter).getResultCode());
        assertTrue(setter.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself. The switch only
        // becomes checked once the settings screen receives RESULT_OK here.
        shadowOf(s).receiveResult(setterIntent, Activity.RESULT_OK, null);
        assertTrue(lockSwitch.isChecked());
        assertEquals("1234", main.getSharedPreferences("dm_preferences", 0).getString("passcodeLockValue", null));

        // A stop followed by 3000 ms away counts as leaving the app, so resuming starts
        // CheckPasscodeActivity.
        c.pause().stop();
        AppHost.awayFor(main, 3000);
        c.restart().resume();
        CheckPasscodeActivity check = answer(main, CheckPasscodeActivity.class);
        AppHost.typePasscode(check, "0000");
        assertEquals(s.getString(R.string.passcode_incorrect), error(check));
        // Back on the check screen starts a home intent and leaves the screen open, so it cannot
        // be used to get past the lock.
        check.onBackPressed();
        assertTrue(shadowOf(check).getNextStartedActivityForResult().intent.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(check.isFinishing());
        AppHost.typePasscode(check, "1234");
        assertTrue(check.isFinishing());

        // Main is only paused while the check screen is up. After 3000 ms and the check's result,
        // resuming starts no second check.
        c.pause();
        AppHost.awayFor(main, 3000);
        shadowOf(main).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
        c.resume();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void swipedSwitchAndSettingsTakePartInTheSession() {
        ActivityController<MainActivity> c = AppHost.start();
        MainActivity main = c.get();
        // Main is paused by hand, as it would be behind the settings screen; the settings helper
        // does not do this.
        c.pause();
        ActivityController<SettingsActivity> sc = settings(main);
        SettingsActivity s = sc.get();
        Switch lockSwitch = (Switch) s.findViewById(R.id.passcodeLockSwitch);
        swipe(lockSwitch, true);
        Intent setterIntent = shadowOf(s).peekNextStartedActivityForResult().intent;
        PasscodeSetterActivity setter = answer(s, PasscodeSetterActivity.class);
        AppHost.typePasscode(setter, "1234");
        AppHost.typePasscode(setter, "1234");
        // The order follows Android: stop, time spent in the setter, restart, then the result
        // before onResume. The 3000 ms inside the setter must not trigger a check.
        sc.pause().stop();
        AppHost.awayFor(s, 3000); // a while in the setter
        sc.restart();
        shadowOf(s).receiveResult(setterIntent, Activity.RESULT_OK, null);
        sc.resume();
        assertTrue(lockSwitch.isChecked());
        assertNull(shadowOf(s).getNextStartedActivityForResult());

        // Long in Settings, then back to the browser: the app was never left.
        AppHost.awayFor(s, 10000);
        sc.pause();
        c.resume();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        c.pause();
        sc = settings(main);
        s = sc.get();
        // After leaveAndUnlock no further screen is pending. Swiping the switch off must then
        // store false, because the default of true would otherwise pass for a missing key.
        AppHost.leaveAndUnlock(sc, "1234");
        assertNull(shadowOf(s).getNextStartedActivityForResult());
        swipe((Switch) s.findViewById(R.id.passcodeLockSwitch), false);
        assertFalse(main.getSharedPreferences("dm_preferences", 0).getBoolean("passcodeLock", true));
    }

    @Test
    public void noLockAfterCancelledSetterOrShortAbsence() {
        ActivityController<MainActivity> c = AppHost.start();
        MainActivity main = c.get();
        SettingsActivity s = openSettings(main);
        Switch lockSwitch = (Switch) s.findViewById(R.id.passcodeLockSwitch);
        lockSwitch.performClick();
        // A cancelled setter leaves the switch off, and no check follows even after a 3000 ms
        // stop.
        shadowOf(s).receiveResult(answer(s, PasscodeSetterActivity.class).getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(lockSwitch.isChecked());
        c.pause().stop();
        AppHost.awayFor(main, 3000);
        c.restart().resume();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The lock is turned on directly in preferences. A 1000 ms stop must still not ask, so
        // 1000 ms falls below the absence the app requires, while 3000 ms above reaches it.
        main.getSharedPreferences("dm_preferences", 0).edit().putBoolean("passcodeLock", true)
                .putString("passcodeLockValue", "1234").commit();
        c.pause().stop();
        AppHost.awayFor(main, 1000);
        c.restart().resume();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
