/*
 * Fills the shared WebPagesActivity list with the saved bookmarks under the bookmarks title;
 * getItems copies them into a new ArrayList on every call.
 */
package com.zalnorio.views;

import com.zalnorio.R;
import com.zalnorio.browser.Bookmarks;
import com.zalnorio.browser.WebPageItem;

import java.util.ArrayList;

public class BookmarksActivity extends WebPagesActivity {

    @Override
    protected int getTitleId() {
        return R.string.browser_bookmarks_title;
    }

    @Override
    protected ArrayList<WebPageItem> getItems() {
        return new ArrayList<WebPageItem>(new Bookmarks(this).getItems());
    }
}
