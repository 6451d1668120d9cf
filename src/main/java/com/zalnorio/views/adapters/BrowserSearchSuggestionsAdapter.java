/*
 * Builds address-bar suggestion rows from a list of pages. In both the title and the url it bolds
 * every case-insensitive occurrence of each whitespace-separated word of the pattern. The owner
 * sets the pattern and the list through the setters, and getView reads both on every bind.
 */
package com.zalnorio.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.browser.WebPageItem;

import java.util.ArrayList;

/**
 * Address bar suggestions: title and url of each page, the searched terms in bold.
 */
public class BrowserSearchSuggestionsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WebPageItem> items;
    private String pattern = "";

    public BrowserSearchSuggestionsAdapter(Context context, ArrayList<WebPageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Only swaps the reference; the rows show the new list once the list view asks for its views
     * again, for example after notifyDataSetChanged.
     */
    public void setItems(ArrayList<WebPageItem> items) {
        this.items = items;
    }

    public ArrayList<WebPageItem> getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.browser_suggestion_item, parent, false);
        }
        WebPageItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.suggestion_title)).setText(highlight(item.getTitle()));
        ((TextView) convertView.findViewById(R.id.suggestion_url)).setText(highlight(item.getUrl()));
        return convertView;
    }

    private CharSequence highlight(String text) {
        SpannableString spannable = new SpannableString(text);
        for (String term : pattern.split("\\s+")) {
            if (term.length() == 0) {
                continue;
            }
            for (int i = 0; i + term.length() <= text.length(); i++) {
                if (text.regionMatches(true, i, term, 0, term.length())) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), i, i + term.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Together with the loop's own i++, this resumes just after the match, so
                    // matches never overlap: for term "aa" in "aaaa" only the matches at 0 and 2
                    // are bolded.
                    i += term.length() - 1;
                }
            }
        }
        return spannable;
    }
}
