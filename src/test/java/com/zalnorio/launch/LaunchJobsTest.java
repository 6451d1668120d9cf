/*
 * Checks MainActivity's reaction to what arrives from outside: view intents and extras,
 * orientation changes, a server answer that sets the dialog interval, package installs and a
 * scheduled VPN notification. The small helpers read results through Robolectric shadows. loaded
 * returns the browser's last URL, next the next started intent, and menu opens the popup menu to
 * find one item. install registers a launchable package, and interval reads the stored interval.
 * The server test runs a local HTTP server on port 18089, and between app starts it changes the
 * reply that server gives.
 */
package com.zalnorio.launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.tagmanager.TagManager;
import com.sun.net.httpserver.HttpServer;
import com.zalnorio.AppHost;
import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.utils.OrientationManager;
import com.zalnorio.views.MainActivity;
import com.zalnorio.views.SettingsActivity;
import com.zalnorio.views.VPNPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;

/** MainActivity's links, full screen, server interval and promotions. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    /**
     * Store link for the VPN app. Each caller adds the place the link was opened from ("browser",
     * "downloads" or "notification_popup").
     */
    static final String STORE = "market://details?id=com.liquidum.rocketvpn&referrer=utm_source%3Dcom.zalnorio%26utm_medium%3D";
    final Application app = RuntimeEnvironment.getApplication();

    static String loaded(MainActivity a) {
        // The URL MainActivity last handed to its browser tab's WebView.
        return shadowOf(a.getFragBrowser().getWebView()).getLastLoadedUrl();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View menu(MainActivity a, int id) {
        a.findViewById(R.id.showMenu).performClick();
        // showMenu opens a popup window, so the item is looked up in the newest popup's content.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    void install(String pkg) {
        // Adds an activity under the package with a MAIN/LAUNCHER filter, so the package manager
        // reports the package as launchable.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    int interval() {
        // Reads the same preferences file and key the app writes; -1 means nothing has been stored
        // yet.
        return app.getSharedPreferences("dm_preferences", 0).getInt("show_sliding_banner_or_dialog_interval_duration", -1);
    }

    @Test
    public void linksAndLaunchExtras() {
        // A view intent with extras: the URL loads in the browser, show_downloads turns to the
        // downloads page, and the notification message shows in an alert.
        ActivityController<MainActivity> c = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/x"))
                .putExtra("show_downloads", true).putExtra("notification_title", "T").putExtra("notification_message", "M"));
        MainActivity a = c.get();
        assertEquals("http://a.example/x", loaded(a));
        assertEquals(MainActivity.DOWNLOAD_MANAGER, a.getViewPager().getCurrentItem());
        assertEquals("M", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://b.example/y")));
        assertEquals("http://b.example/y", loaded(a));
        // A URL typed as video is not loaded. A three-item choice dialog appears and the browser
        // keeps the previous page.
        c.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://b.example/v.mp4"), "video/mp4"));
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        assertEquals("http://b.example/y", loaded(a));

        // The premium link starts a purchase; idle lets the billing answer arrive. A refused
        // purchase leaves the user non-premium, and once purchases are approved the same link
        // grants premium.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dpband://premium")));
        AppHost.idle();
        assertFalse(DMApplication.isPremium());
        IabHelper.setTestPurchaseApproved(true);
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dpband://premium")));
        AppHost.idle();
        assertTrue(DMApplication.isPremium());
    }

    @Test
    public void landscapeGoesFullScreenOncePortraitLockIsOff() {
        MainActivity a = AppHost.start().get();
        // The orientation manager is a private field, so it is read by reflection so that
        // orientation readings can be fed to it directly.
        OrientationManager om = ReflectionHelpers.getField(a, "orientationManager");
        View bar = a.findViewById(R.id.bar);
        menu(a, R.id.menu_settings).performClick();
        View lock = Robolectric.buildActivity(SettingsActivity.class, next(a)).setup().get().findViewById(R.id.portraitLockCheckBox);
        // The first click on the lock turns it on: a landscape reading of 90 then leaves the bar
        // visible.
        lock.performClick();
        om.onOrientationChanged(90);
        // Half a second of looper time is run so any delayed work posted by the orientation change
        // has run before the check.
        idleFor(500);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Back to portrait so the next landscape reading is a fresh change.
        om.onOrientationChanged(0);

        lock.performClick();
        om.onOrientationChanged(260);
        idleFor(500);
        assertEquals(View.GONE, bar.getVisibility());
        // An unknown reading leaves the screen full; only a portrait reading of 0 brings the bar
        // back.
        om.onOrientationChanged(OrientationManager.ORIENTATION_UNKNOWN); // lying flat
        assertEquals(View.GONE, bar.getVisibility());
        om.onOrientationChanged(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void dialogIntervalFromServer() throws Exception {
        // Holds the HTTP status, the response body and the last query seen. The handler reads it
        // on every request, so the test can change the reply between starts.
        final String[] answer = {"200", "{\"ad\":{\"duration\":30}}", null};
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
        server.createContext("/dpb/banner_params", ex -> {
            answer[2] = ex.getRequestURI().getQuery();
            byte[] body = answer[1].getBytes();
            ex.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // A duration of 30 seconds is stored as 30000 ms, and the request names the dialog's
            // id in its query.
            assertEquals(30000, startAndAwaitChange(5000));
            assertEquals("id=android_dialog_upgrade_aggressive", answer[2]);
            // A reply without a duration, then a 500 status, and finally no server at all each
            // leave the stored 30000 unchanged. Each of these calls therefore waits out its full
            // timeout.
            answer[1] = "{\"ad\":{}}";
            assertEquals(30000, startAndAwaitChange(1000));
            answer[0] = "500";
            answer[1] = "{\"ad\":{\"duration\":5}}";
            assertEquals(30000, startAndAwaitChange(1000));
        } finally {
            server.stop(0);
        }
        assertEquals(30000, startAndAwaitChange(1000));
    }

    /** NetJSONTask answers on a background thread, then posts to the main looper. */
    int startAndAwaitChange(int ms) throws InterruptedException {
        int before = interval();
        AppHost.start();
        // Polls every 10 ms until the stored value changes or the time runs out. Each pass runs
        // the main looper so the posted answer can be applied.
        for (int t = 0; t < ms && interval() == before; t += 10) {
            Thread.sleep(10);
            AppHost.idle();
        }
        return interval();
    }

    @Test
    public void promotionsOpenAppOrStoreThenHomepageReloads() {
        // Only the cleaner app is installed. Tag Manager enables homepage settings and gives the
        // list of apps to check, one of which does not exist.
        install("com.liquidum.thecleaner");
        TagManager.setTestValue("USE_HOMEPAGE_SETTINGS", "YES");
        TagManager.setTestValue("INSTALLED_APPS", "com.liquidum.rocketvpn;no.such.app;com.liquidum.thecleaner");
        ActivityController<MainActivity> c = AppHost.start();
        MainActivity a = c.get();
        // Because the cleaner is installed, it is launched directly, and "from" records where the
        // tap came from.
        menu(a, R.id.menu_cleaner).performClick();
        Intent i = next(a);
        assertEquals("com.liquidum.thecleaner", i.getComponent().getPackageName());
        assertEquals("com.zalnorio/browser", i.getStringExtra("from"));
        a.findViewById(R.id.cleaner).performClick();
        assertEquals("com.zalnorio/downloads", next(a).getStringExtra("from"));
        // The VPN app is not installed, so its buttons open the store link tagged with the page
        // used.
        menu(a, R.id.menu_vpn_relative).performClick();
        assertEquals(STORE + "browser", next(a).getDataString());
        a.findViewById(R.id.rocket_vpn_button).performClick();
        assertEquals(STORE + "downloads", next(a).getDataString());

        // The homepage URL carries only the installed apps from the list; here that is the cleaner
        // alone.
        String home = "http://m.portal.example/dpb?installed=com.liquidum.thecleaner";
        assertEquals(home, loaded(a));
        // An install broadcast for an app already in the URL causes no reload.
        added("com.liquidum.thecleaner");
        assertEquals(home, loaded(a));
        install("com.liquidum.rocketvpn");
        added("com.liquidum.rocketvpn");
        // A newly installed app switches the homepage host and adds the app in list order, joined
        // by a semicolon encoded as %3B.
        assertEquals("http://m.homepage.example/dpb?installed=com.liquidum.rocketvpn%3Bcom.liquidum.thecleaner", loaded(a));
        // A vpn_notification extra starts an activity whose "from" marks the notification as the
        // source.
        c.newIntent(new Intent().putExtra("vpn_notification", "VPN"));
        assertEquals("com.zalnorio/vpn_notification", next(a).getStringExtra("from"));
    }

    void added(String pkg) {
        // Sends the system's package-added broadcast for the package, then idles so the app's
        // receiver finishes its work before the caller asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        AppHost.idle();
    }

    @Test
    public void vpnNotificationLeadsToPopupThenStore() {
        // With this flag on, starting the app schedules an alarm. Firing it posts notification 0,
        // and delivering that notification's content intent starts VPNPopup.
        TagManager.setTestValue("ROCKET_VPN_SEND_LOCAL_NOTIFICATION", "YES");
        ActivityController<MainActivity> c = AppHost.start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        c.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        Intent popup = next(c.get());
        assertEquals(VPNPopup.class.getName(), popup.getComponent().getClassName());

        VPNPopup p = Robolectric.buildActivity(VPNPopup.class, popup).setup().get();
        // Left alone for five seconds, the popup finishes and opens the store with the popup tag.
        idleFor(5000);
        assertTrue(p.isFinishing());
        assertEquals(STORE + "notification_popup", next(p).getDataString());
        p = Robolectric.buildActivity(VPNPopup.class, popup).setup().get();
        // Closing the popup by its button also finishes it but starts nothing.
        p.findViewById(R.id.closeButton).performClick();
        idleFor(5000);
        assertTrue(p.isFinishing());
        assertNull(next(p));
    }
}
