/*
 * Bookmark table over WebPageStore. Unlike history, adding a url that is already stored is refused
 * rather than refreshed, so the caller can tell a duplicate from a new bookmark.
 */
package com.zalnorio.browser;

import android.content.Context;

/**
 * Bookmarked pages.
 */
public class Bookmarks extends WebPageStore<Bookmarks.BookmarkItem> {

    static final String TABLE = "bookmarks";

    public Bookmarks(Context context) {
        super(context, TABLE);
    }

    /**
     * Returns null when the page is already bookmarked.
     */
    public BookmarkItem add(String title, String url) {
        // Checked first, because put would replace the existing row and give it a new time.
        if (contains(url)) {
            return null;
        }
        return put(title, url);
    }

    @Override
    protected BookmarkItem newItem(String title, String url) {
        return new BookmarkItem(title, url);
    }

    public static class BookmarkItem extends WebPageItem {
        public BookmarkItem(String title, String url) {
            super(title, url);
        }
    }
}
