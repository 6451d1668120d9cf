/*
 * Declares the callbacks through which browser code hands downloads, image saves, page loading,
 * link long-presses, new bookmark and history items, and new-tab requests to whatever implements
 * them.
 */
package com.zalnorio.browser;

import android.os.Message;

public interface IBrowserEvents {
    void onDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
    void onSaveImageAs(String url, String mimeType, long contentLength);
    void onTextChanged(String url);
    void onPageStarted(String url);
    /**
     * Unlike onPageStarted, this also passes the Browser whose page finished.
     */
    void onPageFinished(String url, Browser browser);
    void onBookmarkItemCreated(Bookmarks.BookmarkItem bookmarkItem);
    void onHistoryItemCreated(History.HistoryItem historyItem);
    void openNewTabFromBrowser(Message resultMsg);
    void onLongClickOverLink(String url);
}
