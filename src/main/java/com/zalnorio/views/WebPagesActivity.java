/*
 * Shows the pages a subclass supplies and sends the tapped one to MainActivity. onCreate reads the
 * title id and calls getItems once, so the rows stay fixed while the screen is open. The adapter
 * keeps that same list, and onItemClick looks a row up in it by position. That lookup lines up
 * because the list has no header rows.
 */
package com.zalnorio.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.browser.WebPageItem;
import com.zalnorio.utils.SessionFragmentActivity;
import com.zalnorio.views.adapters.BrowserSearchSuggestionsAdapter;

import java.util.ArrayList;

/**
 * A list of stored pages, newest first (what HistoryActivity and BookmarksActivity share). A tap
 * opens the page in the browser.
 */
public abstract class WebPagesActivity extends SessionFragmentActivity implements AdapterView.OnItemClickListener {

    private BrowserSearchSuggestionsAdapter adapter;

    protected abstract int getTitleId();

    protected abstract ArrayList<WebPageItem> getItems();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_pages_activity);
        ((TextView) findViewById(R.id.web_pages_title)).setText(getTitleId());
        adapter = new BrowserSearchSuggestionsAdapter(this, getItems());
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        WebPageItem item = adapter.getItems().get(position);
        // MainActivity is singleTask: its onNewIntent loads the url in the current tab.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()), this, MainActivity.class);
        startActivity(intent);
        // The screen is closed, so back from the browser does not return to this list.
        finish();
    }
}
