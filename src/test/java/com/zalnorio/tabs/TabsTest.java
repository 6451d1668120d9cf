/*
 * Robolectric tests of the tabs screen and TabsManager's static tab list, driven through
 * MainActivity. page gives the current WebView a size, loads a URL and calls its WebViewClient's
 * onPageFinished directly, because Robolectric's WebView only records loads; that is how a tab
 * gets its URL and preview file. openTabs clicks the tab counter and builds TabsActivity from the
 * started intent, and answer hands that screen's result back to main. Every helper ends with
 * idle() so posted work finishes before the assertions. The tests cover switching tabs, the
 * ten-tab limit, deleting, the address bar, and tabs kept in "TabsArray" unless privateMode is
 * set.
 */
package com.zalnorio.tabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.AppHost;
import com.zalnorio.R;
import com.zalnorio.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Each test assigns this before calling any helper that reads it. A relaunch must reassign it,
     * because web() and the clicks go through it.
     */
    private MainActivity main;

    private static void idle() {
        // idleFor moves the paused main looper's clock forward by one second and runs everything
        // that falls due, including delayed posts under a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private WebView web() {
        return main.getFragBrowser().getWebView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The current tab's page finishes; its WebView gets a size so a preview is drawn. */
    private void page(String url) {
        WebView wv = web();
        // Without layout the WebView would be 0 by 0. Setting right and bottom gives it 320 by
        // 200.
        wv.setRight(320);
        wv.setBottom(200);
        wv.loadUrl(url);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        idle();
    }

    private TabsActivity openTabs() {
        main.findViewById(R.id.tabsLayout).performClick();
        // This consumes the intent main started for a result. It fails with an exception if the
        // counter click started nothing.
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, sent).setup().get();
        idle();
        return tabs;
    }

    private void answer(TabsActivity tabs) {
        // A fresh intent naming TabsActivity is used to match main's request. The result code and
        // data are the ones the tabs screen set.
        shadowOf(main).receiveResult(new Intent(main, TabsActivity.class),
                shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        idle();
    }

    private void pick(int i) {
        TabsActivity tabs = openTabs();
        ListView list = (ListView) tabs.findViewById(android.R.id.list);
        // The row view, its position and an id equal to the position are passed. The code assumes
        // ids match positions.
        list.performItemClick(list.getChildAt(i), i, i);
        answer(tabs);
    }

    private void menuNewTab() {
        main.findViewById(R.id.showMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_addtab).performClick();
        idle();
    }

    private static View row(TabsActivity tabs, int i) {
        // getChildAt counts from the first visible row, so i is a tab position only while the list
        // is not scrolled.
        return ((ListView) tabs.findViewById(android.R.id.list)).getChildAt(i);
    }

    private void assertNewTabShown(int count) {
        Tab tab = TabsManager.getCurrentTab();
        assertEquals(count, TabsManager.getTabs().size());
        // The new tab must be current, be the WebView actually shown, sit on about:blank, have
        // focus in the address bar, and be counted by the counter.
        assertEquals(tab.getWebViewId(), web().getId());
        assertEquals("about:blank", tab.getUrl());
        assertTrue(main.findViewById(R.id.edit_url).hasFocus());
        assertEquals("" + count, text(main.getWindow().getDecorView(), R.id.tabsCounter));
    }

    @Test
    public void tabsScreenShowsTabsSwitchesAndOpensNewOnes() {
        main = AppHost.start().get();
        TabsActivity tabs = openTabs();
        WebView first = web();
        page("http://a.example/");
        assertEquals("1", text(tabs.getWindow().getDecorView(), R.id.tabsCounter));
        assertEquals("http://a.example/", text(row(tabs, 0), R.id.textView));
        assertTrue(new File(TabsManager.getTabs().get(0).getPreviewImagePath()).exists());
        assertNotNull(((ImageView) row(tabs, 0).findViewById(R.id.imageView)).getDrawable());

        tabs.findViewById(R.id.addTabButton).performClick();
        answer(tabs);
        assertNewTabShown(2);

        // Going back to tab 0 reuses the same WebView object, makes it visible again and puts its
        // URL in the address bar.
        pick(0);
        assertSame(first, web());
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(first.getId(), TabsManager.getCurrentTab().getWebViewId());
        assertEquals("http://a.example/", text(main.getWindow().getDecorView(), R.id.edit_url));

        for (int n = 3; n <= 10; n++) {
            menuNewTab();
            assertNewTabShown(n);
        }
        // The eleventh request leaves the count at 10 and shows a dialog whose message is the
        // tabs_limit string followed by " 10".
        menuNewTab();
        assertEquals(10, TabsManager.getTabs().size());
        assertEquals(main.getString(R.string.tabs_limit) + " 10",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void swipe(TabsActivity tabs) {
        ListView list = (ListView) tabs.findViewById(android.R.id.list);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // The drag runs from x 10 to 310 along y 20 in 100 ms steps. The test relies on it
            // hitting the first row, since tab 0's preview is what disappears.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, actions[i], 10 + i * 100, 20, 0));
        }
        idle();
    }

    @Test
    public void deleteButtonAndSwipeRemoveTabsButNeverTheLast() {
        main = AppHost.start().get();
        page("http://a.example/");
        String preview = TabsManager.getTabs().get(0).getPreviewImagePath();
        menuNewTab();
        WebView second = web();
        menuNewTab();
        int third = web().getId();
        TabsActivity tabs = openTabs();

        // Deleting the current third tab removes its WebView from main's views and makes the
        // second tab current and visible.
        row(tabs, 2).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals(2, TabsManager.getTabs().size());
        assertNull(main.findViewById(third));
        assertSame(second, web());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(second.getId(), TabsManager.getCurrentTab().getWebViewId());
        assertEquals("2", text(tabs.getWindow().getDecorView(), R.id.tabsCounter));

        swipe(tabs);
        assertEquals(1, TabsManager.getTabs().size());
        assertFalse(new File(preview).exists());
        assertSame(second, web());
        // The remaining tab never finished a page, so it has no preview. Its delete button is
        // hidden, and a second swipe leaves the last tab in place.
        assertNull(((ImageView) row(tabs, 0).findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.INVISIBLE, row(tabs, 0).findViewById(R.id.deleteButton).getVisibility());
        swipe(tabs);
        assertEquals(1, TabsManager.getTabs().size());
    }

    private void assertNoSuggestions() {
        assertEquals(View.GONE, main.findViewById(R.id.autocomplete_listview).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.clearUrl).getVisibility());
    }

    @Test
    public void theAppsOwnAddressUpdatesOpenNoSuggestions() {
        main = AppHost.start().get();
        page("http://a.example/");
        assertNoSuggestions();
        menuNewTab();
        EditText bar = (EditText) main.findViewById(R.id.edit_url);
        // A new tab focuses the address bar, so the back key is sent to leave editing before the
        // page loads.
        bar.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        page("http://b.example/");
        pick(0);
        // Both the tab switch and the deletion rewrite the bar's text. Neither may show the
        // suggestion list or the clear button.
        assertEquals("http://a.example/", bar.getText().toString());
        assertNoSuggestions();
        row(openTabs(), 0).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals("http://b.example/", bar.getText().toString());
        assertNoSuggestions();
    }

    @Test
    public void openTabsAreKeptAcrossLaunchesUnlessPrivate() {
        ActivityController<MainActivity> app = AppHost.start();
        main = app.get();
        page("http://a.example/");
        menuNewTab();
        page("http://b.example/");
        // Tabs are saved by pausing and stopping before the next AppHost.start.
        app.pause().stop();

        app = AppHost.start();
        main = app.get();
        assertEquals(2, TabsManager.getTabs().size());
        Tab a = TabsManager.getTabs().get(0), b = TabsManager.getCurrentTab();
        assertEquals("http://a.example/", a.getTitle());
        assertEquals("http://a.example/", a.getUrl());
        assertEquals("http://b.example/", b.getUrl());
        assertFalse(a.isCurrent());
        assertEquals(b.getWebViewId(), web().getId());
        // Only the current tab's WebView loads on restore. Tab a loads its URL only when it is
        // picked, and its preview file survives the relaunch.
        assertEquals("http://b.example/", shadowOf(web()).getLastLoadedUrl());
        String preview = a.getPreviewImagePath();
        assertTrue(new File(preview).exists());
        pick(0);
        assertEquals(a.getWebViewId(), web().getId());
        assertEquals("http://a.example/", shadowOf(web()).getLastLoadedUrl());
        app.pause().stop();

        SharedPreferences prefs = main.getSharedPreferences("dm_preferences", 0);
        // With privateMode set before launch, the old previews and the "TabsArray" key are removed
        // and one tab is left. Exiting through the back dialog deletes that session's preview and
        // saves nothing on stop.
        prefs.edit().putBoolean("privateMode", true).commit();
        app = AppHost.start();
        main = app.get();
        assertFalse(new File(preview).exists());
        assertFalse(prefs.contains("TabsArray"));
        assertEquals(1, TabsManager.getTabs().size());
        page("http://c.example/");
        preview = TabsManager.getTabs().get(0).getPreviewImagePath();
        assertTrue(new File(preview).exists());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertFalse(new File(preview).exists());
        app.pause().stop();
        assertFalse(prefs.contains("TabsArray"));
    }

    @Test
    public void deletingTheShownKeptTabOpensTheOther() {
        ActivityController<MainActivity> app = AppHost.start();
        main = app.get();
        page("http://a.example/");
        menuNewTab();
        app.pause().stop();
        main = AppHost.start().get();
        Tab a = TabsManager.getTabs().get(0);
        TabsActivity tabs = openTabs();
        // Deleting the shown tab after a relaunch makes a current and loads its stored URL,
        // because a had not been loaded yet.
        row(tabs, 1).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals(a.getWebViewId(), web().getId());
        assertTrue(a.isCurrent());
        assertEquals("http://a.example/", shadowOf(web()).getLastLoadedUrl());
    }
}
