package com.zalnorio.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalnorio.AppHost;
import com.zalnorio.R;
import com.zalnorio.browser.History;
import com.zalnorio.utils.OrientationManager;
import com.zalnorio.views.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static <T extends Activity> T answer(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.showMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_settings).performClick();
        return answer(main, SettingsActivity.class);
    }

    private static void type(Activity a, String code) {
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
        for (int i = 0; i < 4; i++) ((TextView) a.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }

    private static String error(Activity a) {
        return ((TextView) a.findViewById(R.id.error)).getText().toString();
    }

    /** The app was left {@code ms} ago. */
    private static void awayFor(Activity a, long ms) {
        a.getSharedPreferences("session_preferences_name", 0).edit()
                .putLong("time_name", new Date().getTime() - ms).commit();
    }

    @Test
    public void settingsAreStoredAndTakeEffect() {
        ActivityController<MainActivity> c = AppHost.start();
        MainActivity main = c.get();
        CookieManager.getInstance().setCookie("http://a.example", "k=v");
        SettingsActivity s = openSettings(main);
        c.pause();
        SharedPreferences p = main.getSharedPreferences("dm_preferences", 0);
        s.findViewById(R.id.portraitLockCheckBox).performClick();
        assertTrue(p.getBoolean("portrait_lock", false));
        s.findViewById(R.id.portraitLockCheckBox).performClick();
        s.findViewById(R.id.privateModeCheckBox).performClick();
        s.findViewById(R.id.largeFilesOnWifiCheckBox).performClick();
        s.findViewById(R.id.clearCookiesButton).performClick();
        AppHost.idle();
        assertNull(CookieManager.getInstance().getCookie("http://a.example"));
        FragmentBrowser b = main.getFragBrowser();
        WebView w = b.getWebView();
        assertEquals("javascript:localStorage.clear()", shadowOf(w).getLastLoadedUrl());
        c.resume();

        // Unlocked: rotating to landscape goes full screen.
        ReflectionHelpers.<OrientationManager>getField(main, "orientationManager").onOrientationChanged(90);
        assertTrue(b.isFullScreen());
        // Private: no history.
        shadowOf(w).getWebViewClient().onPageFinished(w, "http://a.example/");
        assertTrue(new History(main).getItems().isEmpty());
        // Large file on mobile data: asked first.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(w).getDownloadListener().onDownloadStart("http://a.example/v.mp4", "", null, "video/mp4", 30000000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(main.getString(R.string.cellular_data_file_over_20) + "\n" + main.getString(R.string.cellular_data_continue),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void passcodeLockGuardsReturnToApp() {
        ActivityController<MainActivity> c = AppHost.start();
        MainActivity main = c.get();
        SettingsActivity s = openSettings(main);
        Switch lockSwitch = (Switch) s.findViewById(R.id.passcodeLockSwitch);
        lockSwitch.performClick();
        Intent setterIntent = shadowOf(s).peekNextStartedActivityForResult().intent;
        PasscodeSetterActivity setter = answer(s, PasscodeSetterActivity.class);
        type(setter, "1234");
        type(setter, "1235");
        assertEquals(s.getString(R.string.passcode_and_confimation_not_the_same), error(setter));
        type(setter, "1234");
        type(setter, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(setter).getResultCode());
        assertTrue(setter.isFinishing());
        shadowOf(s).receiveResult(setterIntent, Activity.RESULT_OK, null);
        assertTrue(lockSwitch.isChecked());
        assertEquals("1234", main.getSharedPreferences("dm_preferences", 0).getString("passcodeLockValue", null));

        c.pause().stop();
        awayFor(main, 3000);
        c.restart().resume();
        CheckPasscodeActivity check = answer(main, CheckPasscodeActivity.class);
        type(check, "0000");
        assertEquals(s.getString(R.string.passcode_incorrect), error(check));
        check.onBackPressed();
        assertTrue(shadowOf(check).getNextStartedActivityForResult().intent.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(check.isFinishing());
        type(check, "1234");
        assertTrue(check.isFinishing());

        c.pause();
        awayFor(main, 3000);
        shadowOf(main).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
        c.resume();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void noLockAfterCancelledSetterOrShortAbsence() {
        ActivityController<MainActivity> c = AppHost.start();
        MainActivity main = c.get();
        SettingsActivity s = openSettings(main);
        Switch lockSwitch = (Switch) s.findViewById(R.id.passcodeLockSwitch);
        lockSwitch.performClick();
        shadowOf(s).receiveResult(answer(s, PasscodeSetterActivity.class).getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(lockSwitch.isChecked());
        c.pause().stop();
        awayFor(main, 3000);
        c.restart().resume();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        main.getSharedPreferences("dm_preferences", 0).edit().putBoolean("passcodeLock", true)
                .putString("passcodeLockValue", "1234").commit();
        c.pause().stop();
        awayFor(main, 1000);
        c.restart().resume();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
