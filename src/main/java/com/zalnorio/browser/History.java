/*
 * History table over WebPageStore. add goes through put with no duplicate check, so the url key
 * replaces the earlier row and stamps it with the current time. The returned item carries the
 * title actually stored.
 */
package com.zalnorio.browser;

import android.content.Context;

/**
 * Visited pages. A page visited again moves to the top.
 */
public class History extends WebPageStore<History.HistoryItem> {

    static final String TABLE = "history";

    public History(Context context) {
        super(context, TABLE);
    }

    public HistoryItem add(String title, String url) {
        return put(title, url);
    }

    @Override
    protected HistoryItem newItem(String title, String url) {
        return new HistoryItem(title, url);
    }

    public static class HistoryItem extends WebPageItem {
        public HistoryItem(String title, String url) {
            super(title, url);
        }
    }
}
