/*
 * Turns on zoom and built-in pinch handling in the constructor but hides the on-screen buttons.
 * Only the one-argument constructor exists, so the view is created in code rather than inflated
 * from a layout.
 */
package com.zalnorio.browser;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that zooms by pinching, without the on-screen zoom buttons.
 */
public class NoZoomControllWebView extends WebView {

    public NoZoomControllWebView(Context context) {
        super(context);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }
}
