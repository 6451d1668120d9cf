/*
 * Starts MainActivity through AppHost and checks what it does on its own: page switching, upgrade
 * and payment dialogs, ad offers that never fill, purchases, the rating dialog and quitting.
 * Preferences written before the start set each case up: the last-left time, the upgrade mode, the
 * interval and the rating keys. Billing refusals are counted from log lines, and click idles the
 * main looper so posted work runs before each assertion. The field a holds the activity under test
 * and is replaced on every start, including inside rating.
 */
package com.zalnorio.main;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.tagmanager.TagManager;
import com.zalnorio.AppHost;
import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.views.FilesActivity;
import com.zalnorio.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Date;

/** MainActivity's own jobs from the app's start: pages, upgrade, ads, rating, quit. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private MainActivity a;

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", 0);
    }

    /** When the app was last left (SessionFragmentActivity.onPause stores it). */
    private static void leftAt(long time) {
        // Writes the time synchronously so the next start reads it. A time of 1 ms is so old that
        // any interval has passed.
        RuntimeEnvironment.getApplication().getSharedPreferences("session_preferences_name", 0)
                .edit().putLong("show_sliding_banner", time).commit();
    }

    private View browser(int id) {
        return a.getFragBrowser().getView().findViewById(id);
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(View v) {
        v.performClick();
        // Idling after the click lets handlers posted by it run before the test asserts.
        AppHost.idle();
    }

    /** Purchases the billing stand-in answered with "not purchased". */
    private static long refused() {
        // Counts every refusal logged so far in the test, so the number grows with each purchase
        // attempt.
        return ShadowLog.getLogsForTag("DPBBaseActivity").stream().filter(l -> l.msg.startsWith("Purchase not made")).count();
    }

    /** A premium start (blank tab, no ads, no upgrade dialog); downloads button and strip switch pages. */
    @Test
    public void premiumStartsOnBlankTabAndPagesSwitch() {
        // Premium with an old leave time still gets no upgrade dialog, a blank page and no banner.
        DMApplication.setPremium(true);
        leftAt(1);
        a = AppHost.start().get();
        assertNull(alert());
        assertEquals("about:blank", shadowOf(a.getFragBrowser().getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.bannerView).getVisibility());
        // The downloads button turns to the downloads page. A cover then appears over the
        // browser's right edge; tapping it returns to the browser page and hides it.
        click(browser(R.id.downloadsLayout));
        assertEquals(MainActivity.DOWNLOAD_MANAGER, a.getViewPager().getCurrentItem());
        View cover = browser(R.id.browser_cover_right);
        assertEquals(View.VISIBLE, cover.getVisibility());
        click(cover);
        assertEquals(MainActivity.WEB_BROWSER, a.getViewPager().getCurrentItem());
        assertEquals(View.GONE, cover.getVisibility());
    }

    /** The buttons of each page reach billing ("not purchased") until a purchase is reported. */
    @Test
    public void upgradeButtonsReachBillingUntilAPurchaseIsReported() {
        // With mode 801 the browser page hides its buy button, so the subscribe button is the way
        // in.
        prefs().edit().putInt("upgrade_choices_mode", 801).commit();
        a = AppHost.start().get();
        assertEquals(View.GONE, browser(R.id.buy_button).getVisibility());
        click(browser(R.id.subs_button));
        // purchase_source records which page started the purchase: "mainmenu" for the browser
        // page, "download" for the downloads page.
        assertEquals("mainmenu", prefs().getString("purchase_source", ""));
        prefs().edit().putInt("upgrade_choices_mode", 802).commit();
        View downloads = a.getFragDownloads().getView();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.subs_button).getVisibility());
        click(downloads.findViewById(R.id.buy_button));
        assertEquals("download", prefs().getString("purchase_source", ""));
        // Both attempts were refused, so the user stays non-premium with the banner and buy button
        // still shown.
        assertEquals(2, refused());
        assertFalse(DMApplication.isPremium());
        assertTrue(a.findViewById(R.id.bannerView).isShown());
        assertTrue(browser(R.id.buy_button).isShown());

        IabHelper.setTestPurchaseApproved(true);
        click(browser(R.id.showMenu));
        click(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_files));
        // Main starts Files for a result, so the result intent is taken from the for-result queue.
        ShadowActivity.IntentForResult files = shadowOf(a).getNextStartedActivityForResult();
        FilesActivity f = Robolectric.buildActivity(FilesActivity.class, files.intent).setup().get();
        click(f.findViewById(R.id.buy_button));
        assertTrue(f.isFinishing());
        // FilesActivity's result is handed back to main by hand; main then learns of the approved
        // purchase and hides the banner.
        shadowOf(a).receiveResult(files.intent, shadowOf(f).getResultCode(), null);
        AppHost.idle();
        assertTrue(DMApplication.isPremium());
        assertEquals(View.GONE, a.findViewById(R.id.bannerView).getVisibility());
    }

    /** Once the interval has passed, the upgrade dialog; video and interstitial never fill; AdColony offer. */
    @Test
    public void upgradeDialogOnResumeWhileAdsNeverFill() {
        leftAt(1);
        prefs().edit().putInt("upgrade_choices_mode", 802).commit();
        TagManager.setTestValue("PAYMENT_ADCOLONY_ENABLED", "YES");
        a = AppHost.start().get();
        assertEquals(2, prefs().getInt("show_openx_video", 0));
        // No ad filled: the ad flags stay false and the activity is not finishing.
        assertFalse(MainActivity.openXIsUsed || MainActivity.isAdShowen || a.isFinishing());
        assertEquals("dialog", prefs().getString("purchase_source", ""));
        // The old leave time lets the dialog show on start, and its source is recorded as
        // "dialog".
        assertEquals("Subscribe today", shadowOf(alert()).getTitle());
        assertEquals("Subscribe now", alert().getButton(BUTTON_POSITIVE).getText().toString());
        click(alert().getButton(BUTTON_POSITIVE));
        Dialog pay = ShadowDialog.getLatestDialog();
        String notReady = a.getString(R.string.ad_not_ready);
        assertEquals(notReady, ((TextView) pay.findViewById(R.id.promo_option_textView)).getText().toString());
        // The video offer has no ad ready. Tapping it shows the same message, closes the payment
        // dialog and attempts no purchase.
        click(pay.findViewById(R.id.promo_option));
        assertEquals(notReady, shadowOf(alert()).getMessage());
        assertFalse(pay.isShowing());
        assertEquals(0, refused());
    }

    /** The stored interval is read, and a younger time shows no dialog. */
    @Test
    public void upgradeDialogWaitsForTheStoredInterval() {
        // Left 10 s ago against a 60 000 ms interval, so the interval has not passed and no dialog
        // shows.
        leftAt(new Date().getTime() - 10000);
        prefs().edit().putInt("show_sliding_banner_or_dialog_interval_duration", 60000).commit();
        AppHost.start();
        assertNull(alert());
    }

    /** "no thanks" opens nothing; the Vungle offer has nothing cached; the store button still buys. */
    @Test
    public void vungleOfferAfterNoThanks() {
        leftAt(1);
        TagManager.setTestValue("PAYMENT_VUNGLE_ENABLED", "YES");
        TagManager.setTestValue("PAYMENT_VUNGLE_DURATION_HOURS", "24");
        a = AppHost.start().get();
        AlertDialog upgrade = alert();
        // The latest dialog is still the upgrade dialog, so "no thanks" opened nothing new.
        click(upgrade.getButton(BUTTON_NEGATIVE));
        assertSame(upgrade, ShadowDialog.getLatestDialog());
        click(browser(R.id.buy_button));
        Dialog pay = ShadowDialog.getLatestDialog();
        // The offer text is formatted with the configured 24 hours and the number 1.
        assertEquals(a.getString(R.string.payment_promo_video, 24, 1), ((TextView) pay.findViewById(R.id.promo_option_textView)).getText().toString());
        click(pay.findViewById(R.id.promo_option));
        assertEquals(a.getString(R.string.ad_not_ready), shadowOf(alert()).getMessage());
        click(browser(R.id.buy_button));
        // The store option still reaches billing, which refuses once.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.google_wallet_option));
        assertEquals(1, refused());
    }

    /** Starts the app anew (the last showing forgotten) and waits a minute, in front or not. */
    private Dialog rating(boolean inFront) {
        // Removing the stored interval lets the dialog be shown again on this start.
        prefs().edit().remove("rating_dialog_interval").commit();
        ActivityController<MainActivity> c = AppHost.start();
        a = c.get();
        // Pausing and stopping puts the app in the background for the whole minute.
        if (!inFront) c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The alert returned may be an earlier one when nothing new showed, which is why callers
        // check isShowing.
        return alert();
    }

    /** Stars, cancel, feedback; none once the flag is set or when not in front. */
    @Test
    public void ratingDialogAfterAMinuteUntilRatedOrFeedbackSent() {
        click(rating(true).findViewById(R.id.option1));
        // Choosing stars and then the first option of the next dialog opens the app's store page
        // and sets the flag.
        click(alert().findViewById(R.id.option1));
        assertEquals("market://details?id=com.zalnorio", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("rating_dialog_flag", false));
        // With the flag set nothing new shows, so the latest alert is the old, dismissed one.
        assertFalse(rating(true).isShowing());

        prefs().edit().remove("rating_dialog_flag").commit();
        Dialog r = rating(true);
        // Cancel dismisses the dialog without setting the flag; in the background no dialog shows
        // at all.
        click(r.findViewById(R.id.option_cancel));
        assertFalse(r.isShowing() || prefs().getBoolean("rating_dialog_flag", false));
        assertFalse(rating(false).isShowing());

        // The feedback option opens a mail chooser and also sets the flag.
        click(rating(true).findViewById(R.id.option2));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getScheme());
        assertTrue(prefs().getBoolean("rating_dialog_flag", false));
    }

    /** Back goes back in the page and to the browser page, then asks to quit. */
    @Test
    public void backWithNowhereToGoAsksToQuit() {
        ActivityController<MainActivity> c = AppHost.start();
        a = c.get();
        ShadowWebView web = shadowOf(a.getFragBrowser().getWebView());
        web.pushEntryToHistory("http://m.portal.example/dpb");
        web.pushEntryToHistory("http://localhost/page");
        // With two history entries the first Back goes back in the page. On the downloads page,
        // Back returns to the browser without a dialog.
        a.onBackPressed();
        a.getViewPager().setCurrentItem(MainActivity.DOWNLOAD_MANAGER);
        a.onBackPressed();
        assertEquals(MainActivity.WEB_BROWSER, a.getViewPager().getCurrentItem());
        assertNull(alert());
        // Now the page has no history left, so Back asks to quit; the negative button keeps the
        // activity running.
        a.onBackPressed();
        click(alert().getButton(BUTTON_NEGATIVE));
        assertFalse(a.isFinishing());
        // Going through stop and restart saves the tabs under TabsArray.
        c.pause().stop().restart().resume();
        assertNotNull(prefs().getString("TabsArray", null));
        prefs().edit().putBoolean("privateMode", true).commit();
        a.onBackPressed();
        // In private mode, confirming the quit finishes the activity and removes the saved tabs.
        click(alert().getButton(BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
        assertNull(prefs().getString("TabsArray", null));
    }
}
