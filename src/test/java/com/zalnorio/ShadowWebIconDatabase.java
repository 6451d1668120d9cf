/*
 * Replaces WebIconDatabase.getInstance with one shared instance whose methods all do nothing, so
 * opening, requesting or releasing icons has no effect and no listener is ever called.
 */
package com.zalnorio;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no WebView provider, so WebIconDatabase.getInstance() would
 * throw. This gives MainActivity an icon database that keeps nothing.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    /**
     * Created once for the class; every getInstance call returns this same object.
     */
    private static final WebIconDatabase EMPTY = new WebIconDatabase() {
        public void open(String path) {}
        public void close() {}
        public void removeAllIcons() {}
        public void requestIconForPageUrl(String url, IconListener listener) {}
        public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {}
        public void retainIconForPageUrl(String url) {}
        public void releaseIconForPageUrl(String url) {}
    };

    @Implementation
    protected static WebIconDatabase getInstance() {
        return EMPTY;
    }
}
