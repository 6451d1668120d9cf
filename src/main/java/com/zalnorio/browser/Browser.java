/*
 * One Browser serves every tab. It holds the current WebView and sets up each tab's view with the
 * same clients. Tab title, url and preview updates go to TabsManager for any view, but the address
 * bar, progress bar, refresh/stop button and favicon only follow the current one. The setters must
 * all run before start, which wires the bar's listeners. Finished pages go to history unless
 * private mode is on. History and bookmarks feed a search index that is built on the first search
 * and dropped when a bookmark is removed.
 */
package com.zalnorio.browser;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.tabs.TabsManager;
import com.zalnorio.utils.InvertedIndex;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.views.MainActivity;

import java.net.URLConnection;
import java.util.List;

/**
 * Drives the WebView of the current tab and the address bar around it, records history and
 * bookmarks, and reports what happens to its IBrowserEvents listener.
 */
public class Browser {

    /**
     * The WebPageItem field names that InvertedIndex reads, by name, from each item.
     */
    private static final String[] INDEXED_FIELDS = new String[]{"title", "url"};

    private Context context;
    /**
     * The current tab's view. Callbacks compare against it so that background tabs leave the bar
     * alone.
     */
    private WebView webView;
    /**
     * When true, finished pages are not written to history.
     */
    private boolean isPrivate;
    private ImageView favicon;

    private ProgressBar progressBar;
    private EditText editUrl;
    private Drawable dDefaultFavicon;
    private ImageView iRefreshStop;
    private Drawable dRefresh;
    private Drawable dStop;
    private String bookmarkAddedMsg;
    private String bookmarkDuplicateMsg;
    private String bookmarkRemovedMsg;
    private String historyNoNextMsg;
    private String historyNoPrevMsg;
    private IBrowserEvents browserEvents;

    private History history;
    private Bookmarks bookmarks;
    /**
     * Null until the first search. It is set back to null when a bookmark is removed, so the next
     * search rebuilds it from both tables.
     */
    private InvertedIndex index;
    /**
     * Mirrors the loading indicator and decides whether the refresh button stops the page or
     * reloads it.
     */
    private boolean loading;

    /**
     * Only the first WebView and the favicon come in here. The bar, drawables and messages come
     * from the setters, which must be called before start.
     */
    public Browser(Context context, WebView webView, boolean isPrivate, ImageView favicon) {
        this.context = context;
        this.webView = webView;
        this.isPrivate = isPrivate;
        this.favicon = favicon;
        history = new History(context);
        bookmarks = new Bookmarks(context);
        setUpWebView(webView);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setEditUrl(EditText editUrl) {
        this.editUrl = editUrl;
    }

    public void setdDefaultFavicon(Drawable dDefaultFavicon) {
        this.dDefaultFavicon = dDefaultFavicon;
    }

    public void setiRefreshStop(ImageView iRefreshStop) {
        this.iRefreshStop = iRefreshStop;
    }

    public void setdRefresh(Drawable dRefresh) {
        this.dRefresh = dRefresh;
    }

    public void setdStop(Drawable dStop) {
        this.dStop = dStop;
    }

    public void setBookmarkAddedMsg(String bookmarkAddedMsg) {
        this.bookmarkAddedMsg = bookmarkAddedMsg;
    }

    public void setBookmarkDuplicateMsg(String bookmarkDuplicateMsg) {
        this.bookmarkDuplicateMsg = bookmarkDuplicateMsg;
    }

    public void setBookmarkRemovedMsg(String bookmarkRemovedMsg) {
        this.bookmarkRemovedMsg = bookmarkRemovedMsg;
    }

    public void setHistoryNoNextMsg(String historyNoNextMsg) {
        this.historyNoNextMsg = historyNoNextMsg;
    }

    public void setHistoryNoPrevMsg(String historyNoPrevMsg) {
        this.historyNoPrevMsg = historyNoPrevMsg;
    }

    public void setBrowserEvents(IBrowserEvents browserEvents) {
        this.browserEvents = browserEvents;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Wires the address bar, the refresh/stop button and the favicon, once the setters have run.
     */
    public void start() {
        editUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the user's typing: the app's own updates come while the bar has no focus.
                if (editUrl.hasFocus()) {
                    browserEvents.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard sends its Go action; a hardware enter key arrives as IME_NULL
                // with its key-up event.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (actionId == EditorInfo.IME_NULL && event != null
                        && event.getAction() == KeyEvent.ACTION_UP)) {
                    // Focus is dropped after loading. The bar's later text updates then come while
                    // it has no focus and are not reported as typing.
                    loadUrl(editUrl.getText().toString());
                    editUrl.clearFocus();
                    DMApplication.showKeyboard(editUrl, false);
                    return true;
                }
                return false;
            }
        });

        iRefreshStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    webView.stopLoading();
                    // Switches the button back to refresh at once instead of waiting for a page
                    // callback.
                    showLoading(false);
                } else {
                    webView.reload();
                }
            }
        });

        // A tap bookmarks the current page, a long press removes its bookmark.
        favicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = webView.getUrl();
                // Empty pages and about:blank cannot be bookmarked.
                if (!isPage(url)) {
                    return;
                }
                // A null item means the url was already bookmarked.
                Bookmarks.BookmarkItem item = bookmarks.add(webView.getTitle(), url);
                if (item == null) {
                    ToastUtils.displayShort(context, bookmarkDuplicateMsg);
                } else {
                    // The new item only goes in when the index already exists; otherwise the first
                    // search will read it from the table.
                    addToIndex(item);
                    ToastUtils.displayShort(context, bookmarkAddedMsg);
                    browserEvents.onBookmarkItemCreated(item);
                }
            }
        });
        favicon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String url = webView.getUrl();
                if (isPage(url) && bookmarks.contains(url)) {
                    bookmarks.remove(url);
                    // Dropping the index makes the next search rebuild it, so the removed bookmark
                    // stops matching.
                    index = null;
                    ToastUtils.displayShort(context, bookmarkRemovedMsg);
                    // Returning true consumes the long press, so no tap is handled after it.
                    return true;
                }
                return false;
            }
        });

        // Starting state: the default icon, the refresh image and a hidden progress bar.
        showFavicon(null);
        showLoading(false);
    }

    /**
     * Reads the private mode setting again: Settings may have changed it.
     */
    public void resume() {
        // Reads the privateMode key of the dm_preferences file, false when absent. It overrides
        // whatever setPrivate last set.
        isPrivate = context.getSharedPreferences("dm_preferences", 0).getBoolean("privateMode", false);
    }

    /**
     * Loads an address in the current tab; an address without a scheme gets http://.
     */
    public void loadUrl(String url) {
        url = url.trim();
        if (url.length() == 0) {
            return;
        }
        if (!URLUtil.isValidUrl(url)) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
    }

    /**
     * A link opened with a MIME type is a file: it is offered for download.
     */
    public void loadUrl(String url, String mimeType) {
        // Nothing is loaded in the tab. The listener gets the address with no content disposition
        // and -1 for an unknown length.
        browserEvents.onDownload(url, webView.getSettings().getUserAgentString(), null, mimeType, -1);
    }

    /**
     * Makes the given WebView the current one (a tab switch); a new one gets this browser's
     * clients and listeners first.
     */
    public void updateBrowserWebView(WebView webView, boolean isNew) {
        this.webView = webView;
        if (isNew) {
            // A view that was set up before already has the clients and listeners.
            setUpWebView(webView);
        }
        // The bar and icon take the new tab's state, and the loading indicator is cleared.
        showUrl(webView.getUrl());
        showFavicon(webView.getFavicon());
        showLoading(false);
    }

    /**
     * Returns false when there is no previous page.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // The message is shown and false returned, so the caller decides what Back does next.
        ToastUtils.displayShort(context, historyNoPrevMsg);
        return false;
    }

    public void next() {
        if (webView.canGoForward()) {
            webView.goForward();
        } else {
            ToastUtils.displayShort(context, historyNoNextMsg);
        }
    }

    /**
     * Searches history and bookmarks: one HashSet of WebPageItem per term of the query.
     */
    public List<Object> search(String query) {
        // The first search fills the index with every history row, newest first, and then every
        // bookmark.
        if (index == null) {
            index = new InvertedIndex();
            for (WebPageItem item : history.getItems()) {
                addToIndex(item);
            }
            for (WebPageItem item : bookmarks.getItems()) {
                addToIndex(item);
            }
        }
        return index.search(query);
    }

    private void addToIndex(WebPageItem item) {
        // Before the first search there is no index to add to.
        if (index == null) {
            return;
        }
        try {
            index.add(item, INDEXED_FIELDS);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(WebView view) {
        WebSettings settings = view.getSettings();
        // Every tab gets JavaScript and DOM storage. With multiple windows and automatic opening
        // allowed, a page's new window reaches onCreateWindow and becomes a new tab.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        view.setWebViewClient(webViewClient);
        view.setWebChromeClient(webChromeClient);
        view.setDownloadListener(downloadListener);
        // Long presses on images and links are handled by longClickListener.
        view.setOnLongClickListener(longClickListener);
    }

    private boolean isPage(String url) {
        // A page is a non-null, non-empty url other than about:blank.
        return url != null && url.length() > 0 && !url.equals("about:blank");
    }

    private void showUrl(String url) {
        // Anything that is not a page shows an empty bar.
        editUrl.setText(isPage(url) ? url : "");
    }

    private void showFavicon(Bitmap icon) {
        if (icon != null) {
            favicon.setImageBitmap(icon);
        } else {
            favicon.setImageDrawable(dDefaultFavicon);
        }
    }

    private void showLoading(boolean state) {
        loading = state;
        progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
        iRefreshStop.setImageDrawable(state ? dStop : dRefresh);
    }

    /**
     * The visible part of the page, or null while the view has no size.
     */
    private Bitmap drawPreview(WebView view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // RGB_565 uses two bytes per pixel and no alpha, so a 1080x1600 view takes about 3.5 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the scroll offset draws the part of the page on screen now, not its top.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web pages stay in the tab; other schemes (market:, dpband:, mailto:...) go to the
            // app that handles them.
            if (URLUtil.isNetworkUrl(url) || URLUtil.isAboutUrl(url) || URLUtil.isJavaScriptUrl(url)
                    || URLUtil.isDataUrl(url)) {
                // Returning false lets the WebView load these itself.
                return false;
            }
            try {
                // Returning true in both branches means the tab never loads this url, even when no
                // app can open it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            // Runs for background tabs too, keyed by the view's id, with no title or preview yet.
            TabsManager.updateTabContent(context, null, url, null, view.getId());
            // The bar and icons only follow the current tab.
            if (view == webView) {
                browserEvents.onPageStarted(url);
                showUrl(url);
                showFavicon(icon);
                // The bar starts from 0 for each new load.
                progressBar.setProgress(0);
                showLoading(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String title = view.getTitle();
            // Private mode and blank pages skip history. The new item reaches the index only if
            // the index already exists.
            if (!isPrivate && isPage(url)) {
                History.HistoryItem item = history.add(title, url);
                addToIndex(item);
                browserEvents.onHistoryItemCreated(item);
            }

            // Null while the view has no size, in which case no preview broadcast is sent.
            Bitmap preview = drawPreview(view);
            TabsManager.updateTabContent(context, title, url, preview, view.getId());
            if (preview != null) {
                context.sendBroadcast(new Intent("imagePreviewTab"));
            }

            if (view == webView) {
                // Passes this Browser so the listener can call back into it.
                browserEvents.onPageFinished(url, Browser.this);
                showUrl(url);
                showLoading(false);
            }
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (view == webView) {
                // Background tabs' progress is ignored.
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Title changes update the tab of any view, passing no url or preview.
            TabsManager.updateTabContent(context, title, null, null, view.getId());
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (view == webView) {
                showFavicon(icon);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The listener receives resultMsg to attach the new tab's WebView. Returning true
            // tells the WebView a window is being created.
            browserEvents.openNewTabFromBrowser(resultMsg);
            return true;
        }

        // Full-screen views go to the activity, so the context must be a MainActivity or the cast
        // throws.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            ((MainActivity) context).onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            ((MainActivity) context).onHideCustomView();
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Page downloads and loadUrl with a MIME type both end in onDownload.
            browserEvents.onDownload(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Describes what lay under the last touch on the page.
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            // With no address there is nothing to offer, and returning false leaves the long press
            // to the default handling.
            if (result == null || result.getExtra() == null) {
                return false;
            }
            switch (result.getType()) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    // The length is unknown, so -1 is passed.
                    browserEvents.onSaveImageAs(result.getExtra(), imageMimeType(result.getExtra()), -1);
                    return true;
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    // A plain link's address goes to the listener for its own menu.
                    browserEvents.onLongClickOverLink(result.getExtra());
                    return true;
            }
            // Other targets such as text or phone numbers are not handled here.
            return false;
        }
    };

    /**
     * The image type its address names (image.png is image/png), or image/* when it names none.
     */
    private static String imageMimeType(String url) {
        // Only the path is used, so a query does not spoil the guess: /a/b.jpg?v=2 gives
        // image/jpeg.
        String path = Uri.parse(url).getPath();
        String mime = path != null ? URLConnection.guessContentTypeFromName(path) : null;
        return mime != null && mime.startsWith("image/") ? mime : "image/*";
    }
}
