/*
 * Fills the shared WebPagesActivity list with the browsing history under the history title;
 * getItems copies it into a new ArrayList on every call.
 */
package com.zalnorio.views;

import com.zalnorio.R;
import com.zalnorio.browser.History;
import com.zalnorio.browser.WebPageItem;

import java.util.ArrayList;

public class HistoryActivity extends WebPagesActivity {

    @Override
    protected int getTitleId() {
        return R.string.browser_history_title;
    }

    @Override
    protected ArrayList<WebPageItem> getItems() {
        return new ArrayList<WebPageItem>(new History(this).getItems());
    }
}
