/*
 * Wraps one table of a single SQLite database opened through a process-wide helper. Each table has
 * url as its primary key, so put with CONFLICT_REPLACE both inserts new pages and refreshes old
 * ones. Subclasses supply newItem so rows come back as their own item type, and getItems sorts by
 * the stored time, newest first. Every call runs synchronously on the caller's thread.
 */
package com.zalnorio.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Pages kept in one table of the browser database, one row per url, newest first when listed.
 * History and Bookmarks are the two tables.
 */
abstract class WebPageStore<T extends WebPageItem> {

    private final String table;
    private final SQLiteDatabase db;

    WebPageStore(Context context, String table) {
        this.table = table;
        // Opens the shared helper's writable database, creating both tables on first use, so every
        // store shares one connection.
        this.db = BrowserDB.getInstance(context).getWritableDatabase();
    }

    protected abstract T newItem(String title, String url);

    /**
     * Stores the page, or moves it to the top when its url is already there.
     */
    protected T put(String title, String url) {
        // A null or empty title falls back to the url, so a listed entry is never blank.
        if (title == null || title.length() == 0) {
            title = url;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", System.currentTimeMillis());
        // An existing row with this url is deleted and rewritten with the current time, which puts
        // it first in getItems.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Built from the arguments, not read back from the table.
        return newItem(title, url);
    }

    public boolean contains(String url) {
        Cursor c = db.query(table, new String[]{"url"}, "url = ?", new String[]{url}, null, null, null);
        try {
            // True when any row matches; the cursor is closed either way.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void remove(String url) {
        db.delete(table, "url = ?", new String[]{url});
    }

    public ArrayList<T> getItems() {
        ArrayList<T> items = new ArrayList<T>();
        Cursor c = db.query(table, new String[]{"title", "url"}, null, null, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                items.add(newItem(c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return items;
    }

    private static class BrowserDB extends SQLiteOpenHelper {

        private static BrowserDB instance;

        static synchronized BrowserDB getInstance(Context context) {
            if (instance == null) {
                // The application context keeps the singleton from holding an activity.
                instance = new BrowserDB(context.getApplicationContext());
            }
            return instance;
        }

        private BrowserDB(Context context) {
            // Version 1 with an empty onUpgrade, so raising the version alters no existing table.
            super(context, "browser.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables share one layout, named by the TABLE constants their stores use.
            db.execSQL("CREATE TABLE " + History.TABLE + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE " + Bookmarks.TABLE + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
