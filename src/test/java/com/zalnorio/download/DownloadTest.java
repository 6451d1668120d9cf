/*
 * Tests downloads against a local HTTP server started before each test. AppHost.start then gives a
 * MainActivity whose FragmentDownloads holds the bound DownloadService, which downloads() reads.
 * offer fires the web view's download listener as a page would, choose and press answer the
 * dialogs and drain the main looper, and waitUntilEnded polls a running download. The gate holds
 * back any request whose path contains "slow", so a test can see a download still running and
 * release it with countDown.
 */
package com.zalnorio.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalnorio.AppHost;
import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.views.FragmentDownloads;
import com.zalnorio.views.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** Page downloads: the dialog, saving an image, the service and the downloads page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private ActivityController<MainActivity> app;
    private MainActivity home;
    private WebView web;

    @Before
    public void setUp() throws IOException {
        // Serves its own path as the body; "missing" is not found, "slow" waits for the gate.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                try {
                    if (path.contains("slow")) gate.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The body is the UTF-8 bytes of the path, so "/slow.png" gives 9 bytes, the
                // length the tests announce for it.
                byte[] body = path.getBytes("UTF-8");
                ex.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        // A cached pool gives each request its own thread, so a request waiting on the gate does
        // not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        app = AppHost.start();
        home = app.get();
        web = home.getFragBrowser().getWebView();
    }

    @After
    public void tearDown() {
        // Releasing the gate lets any handler still waiting return; stop(0) then shuts the server
        // without waiting for exchanges to finish.
        gate.countDown();
        server.stop(0);
    }

    /**
     * Builds the address on the port the system picked, since the server was bound to port 0.
     */
    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private AlertDialog offer(String path, String mime, long length) {
        shadowOf(web).getDownloadListener().onDownloadStart(url(path), "agent", null, mime, length);
        // Returns the latest dialog shown so far in this test, which is null only if none has been
        // shown yet.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog choose(AlertDialog dialog, int item) {
        shadowOf(dialog).clickOnItem(item);
        AppHost.idle();
        // When the choice opens no new dialog, this returns the same dialog again.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    private static List<DownloadingFile> downloads() throws Exception {
        // Reads the service bound during AppHost.start; the tests index this list in the order
        // downloads were queued.
        return FragmentDownloads.mService.getAllFile();
    }

    @Test
    public void downloadDialogSavesSavesAsOrOpens() throws Exception {
        assertNull(offer("/x.bin", "application/x-foo", 10));
        assertEquals("Files of type application/x-foo are not supported", ShadowToast.getTextOfLatestToast());

        AlertDialog dialog = offer("/clip.mp4?s=1", "video/mp4", 10);
        assertEquals("Video file found", shadowOf(dialog).getTitle());
        assertArrayEquals(new CharSequence[] {"Save", "Save as", "Open"}, shadowOf(dialog).getItems());
        // Save names the file from the url path, with the query dropped.
        choose(dialog, 0);
        assertEquals("clip.mp4", downloads().get(0).getName());

        AlertDialog rename = choose(offer("/clip.mp4", "video/mp4", 10), 1);
        EditText name = (EditText) rename.findViewById(R.id.new_folder_name);
        assertEquals("clip.mp4", name.getText().toString());
        name.setText(" ");
        // A blank name is refused with a toast, and nothing is queued.
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().size());
        rename = choose(offer("/clip.mp4", "video/mp4", 10), 1);
        ((EditText) rename.findViewById(R.id.new_folder_name)).setText("mine.mp4");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("mine.mp4", downloads().get(1).getName());

        // Open hands the url and mime type to another app through a view intent instead of
        // downloading.
        choose(offer("/doc.pdf", "application/pdf", 10), 2);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url("/doc.pdf"), started.getDataString());
        assertEquals("application/pdf", started.getType());

        home.getSharedPreferences("dm_preferences", 0).edit().putBoolean("largeFilesOnWifi", true).commit();
        // With largeFilesOnWifi on, a 20971520-byte (20 MiB) file brings up a question before
        // anything is queued. Its negative button queues the file and turns the preference off.
        AlertDialog ask = choose(offer("/big.mp4", "video/mp4", 20971520), 0);
        assertEquals(2, downloads().size());
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("big.mp4", downloads().get(2).getName());
        assertFalse(home.getSharedPreferences("dm_preferences", 0).getBoolean("largeFilesOnWifi", true));
        choose(offer("/?file=7", "video/mp4", 10), 0); // no name in the path
        assertEquals("downloadfile.mp4", downloads().get(3).getName());
    }

    @Test
    public void longPressOnImageOffersSavingIt() throws Exception {
        // A long press on an image brings up the image dialog directly; its first item queues the
        // image with a png mime type.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url("/pic.png")));
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Image file found", shadowOf(dialog).getTitle());
        choose(dialog, 0);
        assertEquals("pic.png", downloads().get(0).getName());
        assertEquals("image/png", downloads().get(0).getMime());
    }

    private static void waitUntilEnded(DownloadingFile file) throws InterruptedException {
        // Polls for at most 10 s, draining the main looper between checks so posted progress
        // updates run. It does not fail on a timeout; the assertions that follow do. The final
        // second of looper time runs delayed refreshes.
        long end = System.currentTimeMillis() + 10000;
        while (file.isActive() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            AppHost.idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ListView list() {
        return (ListView) home.findViewById(R.id.dowloadsList);
    }

    private View row(int position) {
        // A fresh view built with nothing to reuse shows the adapter's current data, whatever the
        // list has drawn.
        return list().getAdapter().getView(position, null, list());
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void downloadIsStoredListedAndOpened() throws Exception {
        // The gate holds the slow request, so the download stays running and the counter shows one
        // active download.
        choose(offer("/slow.png", "image/png", 9), 0);
        TextView counter = (TextView) home.findViewById(R.id.downloadsCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("1", counter.getText().toString());
        // Tapping the downloads area switches the pager to the download manager page.
        home.findViewById(R.id.downloadsLayout).performClick();
        AppHost.idle();
        assertEquals(MainActivity.DOWNLOAD_MANAGER, home.getViewPager().getCurrentItem());
        assertEquals("slow.png", rowText(0, R.id.download_name));

        // Releasing the gate lets the server answer and the download finish. Afterwards the row
        // shows Done at 100, the counter hides and the clear button appears.
        gate.countDown();
        DownloadingFile file = downloads().get(0);
        waitUntilEnded(file);
        assertEquals("Done", rowText(0, R.id.download_status));
        assertEquals(100, ((ProgressBar) row(0).findViewById(R.id.download_progress)).getProgress());
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.clear).getVisibility());
        String path = file.getUrl();
        // The finished download's url ends in the stored file's id, which the test parses to find
        // the FFile. The file sits in a Default folder under an image-type folder and holds the 9
        // bytes the server sent.
        FFile stored = FFile.Manager.getInstance(home).findFileById(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
        assertEquals("slow.png", stored.getName());
        assertEquals("Default", stored.getParent().getName());
        assertEquals(FFileType.IMAGE, stored.getParent().getParent().getType());
        assertEquals("/slow.png", new String(Files.readAllBytes(Paths.get(stored.getFullPath())), "UTF-8"));

        // Tapping the finished row opens the image viewer, with the stored file as the file extra.
        list().performItemClick(null, 0, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(stored, started.getSerializableExtra("file"));

        // Once the files row is deleted from the database, the tap only shows a toast.
        FFile.Manager.getInstance(home).getDatabase().delete("files", "_id = ?", new String[] {"" + stored.getId()});
        list().performItemClick(null, 0, 0);
        assertEquals("The file is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadStoresNothingAndClearKeepsRunningOnes() throws Exception {
        choose(offer("/slow.mp4", "video/mp4", 9), 0);
        choose(offer("/missing.mp4", "video/mp4", 9), 0);
        // The file count is taken before the failing download ends, so an unchanged count shows
        // that the 404 stored nothing.
        int files = FFile.Manager.getInstance(home).getAll().size();
        DownloadingFile failed = downloads().get(1);
        waitUntilEnded(failed);
        assertEquals(DownloadingFile.STATUS_FAILED, failed.getStatus());
        assertEquals(files, FFile.Manager.getInstance(home).getAll().size());
        // The counter still shows 1 because the gate keeps slow.mp4 running.
        assertEquals("1", ((TextView) home.findViewById(R.id.downloadsCounter)).getText().toString());
        home.getViewPager().setCurrentItem(MainActivity.DOWNLOAD_MANAGER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Failed", rowText(1, R.id.download_status));
        // Tapping a failed row starts no activity.
        list().performItemClick(null, 1, 1);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Clear removes only ended downloads, so the failed one goes and the running slow.mp4
        // stays.
        home.findViewById(R.id.clear).performClick();
        assertEquals(1, downloads().size());
        assertEquals("slow.mp4", downloads().get(0).getName());

        // the refresh the tap started ends when the screen stops and goes on when it is back
        Handler refresh = home.getFragDownloads().handler;
        // A second of looper time lets the scheduled refresh post its next message, which
        // hasMessages(1) then finds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(refresh.hasMessages(1));
        app.pause().stop();
        assertFalse(refresh.hasMessages(1));
        app.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(refresh.hasMessages(1));
    }
}
