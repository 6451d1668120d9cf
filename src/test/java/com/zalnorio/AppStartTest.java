/*
 * Starts the app through AppHost with the launcher intent and checks the first screen. The view
 * pager is on the browser page, there is one tab, the start page is loaded in the web view, and
 * the address bar and buy button are shown. It then draws the window's root view into a bitmap and
 * saves it as a PNG.
 */
package com.zalnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalnorio.tabs.TabsManager;
import com.zalnorio.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the launcher intent opens MainActivity on the browser page with its first tab.
 * It also writes a picture of the window to target/screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensBrowserPageWithFirstTab() throws Exception {
        MainActivity activity = AppHost.start().get();

        assertEquals(MainActivity.WEB_BROWSER, activity.getViewPager().getCurrentItem());
        assertEquals(1, TabsManager.getTabs().size());
        assertEquals("http://m.portal.example/dpb",
                shadowOf(activity.getFragBrowser().getWebView()).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.edit_url).isShown());
        assertTrue(activity.findViewById(R.id.buy_button).isShown());

        View window = activity.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels; the bitmap takes the size of the
        // decor view, which setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The directory comes from the screen.outDir system property and defaults to target. It
        // must already exist, or opening the stream throws.
        File out = new File(System.getProperty("screen.outDir", "target"), "screen.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }
}
