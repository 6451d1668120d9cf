/*
 * Holds a title and url for history and bookmark rows. Equality and hash use only the url, null
 * included. A hash set of items from both tables therefore keeps one entry per page even when the
 * titles differ.
 */
package com.zalnorio.browser;

/**
 * A visited or bookmarked page. The fields "title" and "url" are read by name through
 * InvertedIndex; two items are the same page when their urls are equal.
 */
public class WebPageItem {

    protected String title;
    protected String url;

    public WebPageItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WebPageItem)) {
            return false;
        }
        String other = ((WebPageItem) o).url;
        // A null url is equal only to another null url.
        return url == null ? other == null : url.equals(other);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
