/*
 * Plain data object for one browser tab: its title, URL, preview image path, whether it is the
 * current tab, and the id of its WebView. Every field but the WebView id can change through its
 * setter.
 */
package com.zalnorio.tabs;

import java.io.Serializable;

/**
 * One browser tab: its title, its URL, the path of its preview image and the id of the WebView
 * that shows it. Passed between activities as a Serializable extra and stored with Gson.
 */
public class Tab implements Serializable {

    private String title;
    private String previewImagePath;
    private String url;
    private boolean current;
    /**
     * Fixed at construction, as there is no setter, so the tab stays tied to one WebView.
     */
    private int webViewId;

    public Tab(String title, String previewImagePath, String url, boolean current, int webViewId) {
        this.title = title;
        this.previewImagePath = previewImagePath;
        this.url = url;
        this.current = current;
        this.webViewId = webViewId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreviewImagePath() {
        return previewImagePath;
    }

    public void setPreviewImagePath(String previewImagePath) {
        this.previewImagePath = previewImagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getWebViewId() {
        return webViewId;
    }
}
