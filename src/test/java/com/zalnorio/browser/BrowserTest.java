/*
 * Drives the browser page of a started MainActivity the way a user and the web view host would. It
 * types into the address bar, presses go, and fires the page client's start and finish calls by
 * hand. Each test calls start first, which resets the app's statics through AppHost and caches the
 * activity and its first web view for the helpers. Menu items are reached through the latest popup
 * window. Results are read from the shadow web view, toasts, dialogs and the views.
 */
package com.zalnorio.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalnorio.AppHost;
import com.zalnorio.R;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.views.BookmarksActivity;
import com.zalnorio.views.HistoryActivity;
import com.zalnorio.views.MainActivity;
import com.zalnorio.views.WebPagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private WebView web;

    /**
     * Must run before the other helpers. Calling it again starts a new activity over reset
     * statics, so any pages seen after that come from storage.
     */
    private void start() {
        main = AppHost.start();
        activity = main.get();
        web = activity.getFragBrowser().getWebView();
    }

    private EditText bar() {
        return (EditText) activity.findViewById(R.id.edit_url);
    }

    /** Types the address, presses go, and the host reports the page loaded. */
    private String go(String address) {
        bar().setText(address);
        bar().onEditorAction(EditorInfo.IME_ACTION_GO);
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // Only loads made through go are pushed to the shadow's history, so back and forward move
        // between those addresses alone.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // One second of main-looper time runs the delayed work posted by the finish call before
        // the test reads any result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return url;
    }

    private void menu(int id) {
        activity.findViewById(R.id.showMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id).performClick();
    }

    private int icon() {
        // Gives the drawable resource the refresh/stop button was last given, which tells the
        // reload icon from the cancel icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.refreshstop)).getDrawable()).getCreatedFromResId();
    }

    private void toast(int id) {
        assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the History or Bookmarks screen from the menu, checks its list, taps the row. */
    private void openFromList(int menuId, Class<? extends WebPagesActivity> cls, int row, String... urls) {
        menu(menuId);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), sent.getComponent().getClassName());
        WebPagesActivity screen = Robolectric.buildActivity(cls, sent).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(urls.length, list.getCount());
        for (int i = 0; i < urls.length; i++) {
            assertEquals(urls[i], ((WebPageItem) list.getItemAtPosition(i)).getUrl());
        }
        shadowOf(list).performItemClick(row);
        // The row tap starts MainActivity with a view intent. Handing that intent to the existing
        // controller as a new intent is what loads the url in the current web view.
        main.newIntent(shadowOf(screen).getNextStartedActivity());
        assertEquals(urls[row], shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void browse() {
        start();
        bar().setText("example.com");
        bar().onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
        bar().setText(" https://secure.example ");
        bar().onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://secure.example", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.page_progress);
        // While a page loads, the progress bar shows the chrome client's percentage and the button
        // shows the cancel icon. Finishing hides the bar, restores the reload icon and writes the
        // page url into the address bar.
        client.onPageStarted(web, "http://example.com/", null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        assertEquals(R.drawable.icon_browser_load_cancel, icon());
        client.onPageFinished(web, "http://example.com/");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.icon_browser_reload, icon());
        assertEquals("http://example.com/", bar().getText().toString());

        // With the page finished, the button reloads the web view, while the menu's refresh item
        // loads the current url again.
        activity.findViewById(R.id.refreshstop).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        menu(R.id.refresh);
        assertEquals("http://example.com/", shadowOf(web).getLastLoadedUrl());

        go("other.org");
        go("third.net");
        // History holds only other.org and third.net. One step back reaches its start and a second
        // step only shows a toast; next behaves the same way at the end.
        menu(R.id.previous);
        assertEquals("http://other.org", web.getUrl());
        menu(R.id.previous);
        toast(R.string.history_no_previous);
        menu(R.id.next);
        assertEquals("http://third.net", web.getUrl());
        menu(R.id.next);
        toast(R.string.history_no_next);
    }

    @Test
    public void suggestionsListMatchingVisitedAndBookmarkedPages() {
        start();
        // news.example.com is visited before private mode is turned on, so it is the only page
        // stored in history.
        go("news.example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", 0).edit()
                .putBoolean("privateMode", true).commit();
        main.pause();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener silence = shadowOf(audio).getLastAudioFocusRequest().listener;
        main.resume(); // the focus that silenced the page while away is given back
        assertSame(silence, shadowOf(audio).getLastAbandonedAudioFocusListener());
        go("example.net/example");
        // Pages visited in private mode are not stored. The favicon tap bookmarks
        // example.net/example, so "exam" matches two rows: that bookmark and the history entry.
        activity.findViewById(R.id.imageView1).performClick();
        go("other.org");

        ListView list = (ListView) activity.findViewById(R.id.autocomplete_listview);
        View clear = activity.findViewById(R.id.clearUrl);
        assertEquals(View.GONE, clear.getVisibility());
        bar().requestFocus();
        // Text in the focused bar shows the suggestion list and the clear button; emptying the bar
        // hides both.
        bar().setText("exam");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(2, list.getCount());
        bar().setText("example");
        assertEquals("http://example.net/example", ((WebPageItem) list.getItemAtPosition(0)).getUrl());
        bar().setText("");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
        bar().setText("news");
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("http://news.example.com", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, list.getVisibility());

        go("example.net/example"); // a removed bookmark is no longer suggested
        // The long press on the favicon removes the bookmark and reports that it handled the
        // press.
        assertTrue(activity.findViewById(R.id.imageView1).performLongClick());
        bar().requestFocus();
        bar().setText("exam");
        assertEquals(1, list.getCount());
    }

    @Test
    public void historyOutlivesRestartAndOpensPages() {
        start();
        go("a.example.com");
        go("b.example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", 0).edit()
                .putBoolean("privateMode", true).commit();
        // Starting again resets the statics, including the store's instance, so the two pages
        // listed must have been read back from storage; the private page is never recorded.
        start();
        go("private.example.com");
        // History is listed newest first, so row 1 opens a.example.com.
        openFromList(R.id.menu_history, HistoryActivity.class, 1, "http://b.example.com", "http://a.example.com");
    }

    @Test
    public void bookmarksAddRemoveListAndOpen() {
        start();
        View favicon = activity.findViewById(R.id.imageView1);
        go("example.com");
        favicon.performClick();
        toast(R.string.web_browser_bookmark_added);
        favicon.performClick();
        toast(R.string.web_browser_bookmark_exists);
        go("other.org");
        // other.org is bookmarked and then removed by the long press, which leaves example.com as
        // the only bookmark.
        favicon.performClick();
        assertTrue(favicon.performLongClick());
        toast(R.string.web_browser_bookmark_removed);
        openFromList(R.id.menu_bookmarks, BookmarksActivity.class, 0, "http://example.com");
    }

    @Test
    public void linksNewWindowsAndFullScreenVideo() {
        start();
        // A long press on a link offers opening it here or in a new tab. Item 1 opens a second
        // tab, which becomes the shown web view and loads the link.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/link"));
        shadowOf(web).getOnLongClickListener().onLongClick(web); // the page provider's part
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{activity.getString(R.string.open_link),
                activity.getString(R.string.open_in_new_tab)}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, TabsManager.getTabs().size());
        WebView tab = activity.getFragBrowser().getWebView();
        assertNotSame(web, tab);
        assertEquals("http://example.com/link", shadowOf(tab).getLastLoadedUrl());

        // A page asking for a new window gets a third tab, and the transport inside the message is
        // given that tab's web view.
        WebView.WebViewTransport transport = tab.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        shadowOf(tab).getWebChromeClient().onCreateWindow(tab, false, true, msg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, TabsManager.getTabs().size());
        assertSame(activity.getFragBrowser().getWebView(), transport.getWebView());

        final boolean[] hidden = {false};
        View video = new View(activity);
        // A full-screen video becomes the content view's first child. Back then removes it, calls
        // the callback's onCustomViewHidden and shows the browser again.
        shadowOf(tab).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertSame(video, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertTrue(activity.findViewById(R.id.edit_url).isShown());
    }
}
