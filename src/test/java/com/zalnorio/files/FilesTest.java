/*
 * Drives the Files screen end to end: each test writes files into a category's default folder (a
 * database row plus bytes on disk), opens FilesActivity from the main menu, taps list rows and
 * checks the intent each tap starts. The helpers chain together. openFiles yields the activity,
 * and tap clicks a row and returns the next started intent. open builds a FileManagerActivity from
 * that intent, list finds its ListView, and rows reads each adapter row's file name. The fields
 * main and fm are rebuilt before every test, and background indexing is made synchronous so every
 * list is complete before it is read.
 */
package com.zalnorio.files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.AppHost;
import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileDB;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.viewers.AudioPlayerActivity;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.viewers.Song;
import com.zalnorio.viewers.VideoPlayerActivity;
import com.zalnorio.views.FileManagerActivity;
import com.zalnorio.views.FilesActivity;
import com.zalnorio.views.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Host activity whose menu leads to the Files screen; every openFiles call starts from it.
     */
    private MainActivity main;
    /**
     * File manager bound to main; add and the search test write their FFile rows into its
     * database.
     */
    private FFile.Manager fm;

    @Before
    public void start() {
        // FragmentFiles indexes the files on AsyncTask's pool: run that at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = AppHost.start().get();
        fm = FFile.Manager.getInstance(main);
    }

    @Test
    public void menuFilesShowsCategoriesUpgradeBarBannerAndClose() {
        FilesActivity files = openFiles();
        // Categories come in weight order, the same order defaultFolder uses, so index 0 is Audio
        // and index 3 is Archives.
        assertEquals("[Audio, Documents, Images, Archives, Video]", rows(files.findViewById(R.id.list_folders)).toString());
        assertTrue(files.findViewById(R.id.buy_button).isShown());
        // For a non-premium user the upgrade bar is visible; the close button finishes the
        // activity rather than leaving it running.
        files.findViewById(R.id.files_close).performClick();
        assertTrue(files.isFinishing());
    }

    @Test
    public void paidUserHasNoUpgradeBarOrBanner() {
        // Premium is set before openFiles so the activity builds its layout already in the premium
        // state.
        DMApplication.setPremium(true);
        FilesActivity files = openFiles();
        assertEquals(View.GONE, files.findViewById(R.id.buy_layout).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.bannerView).getVisibility());
        assertEquals(5, rows(files.findViewById(R.id.list_folders)).size());
    }

    @Test
    public void categoryOpensDefaultFolderWhoseFilesOpenInTheirViewers() throws IOException {
        // All six files go into Audio's default folder whatever their type, because the folder
        // lists every file it holds, by name.
        FFile d = defaultFolder(0);
        add(d, "a.mp3", "audio/mpeg", new byte[1]);
        FFile b = add(d, "b.mp3", "audio/mpeg", new byte[1]);
        FFile c = add(d, "c.png", "image/png", new byte[1]);
        FFile v = add(d, "d.mp4", "video/mp4", new byte[1]);
        FFile e = add(d, "e.zip", "application/zip", new byte[1]);
        FFile f = add(d, "f.pdf", "application/pdf", new byte[1]);

        FilesActivity files = openFiles();
        FileManagerActivity audio = open(tap(files, files.findViewById(R.id.list_folders), 0));
        assertEquals("[Default]", rows(list(audio)).toString());
        FileManagerActivity folder = open(tap(audio, list(audio), 0));
        ListView l = list(folder);
        assertEquals("[a.mp3, b.mp3, c.png, d.mp4, e.zip, f.pdf]", rows(l).toString());

        // Row 1 is b.mp3. An audio tap sends a song list and an index instead of a "file" extra,
        // which is why file() returns null. Only the two mp3 files become songs, so songs is [a,
        // b] and "current" is 1, which points at b's path.
        Intent i = tap(folder, l, 1);
        assertNull(file(i, AudioPlayerActivity.class));
        List<Song> songs = (List<Song>) i.getSerializableExtra("songs");
        assertEquals(2, songs.size());
        assertEquals(b.getFullPath(), songs.get(i.getIntExtra("current", -1)).getPath());
        assertEquals("Default", i.getStringExtra("collectionName"));
        assertEquals(c, file(tap(folder, l, 2), ImageViewerActivity.class));
        assertEquals(v, file(tap(folder, l, 3), VideoPlayerActivity.class));
        // An archive opens in FileManagerActivity so its entries can be browsed.
        assertEquals(e, file(tap(folder, l, 4), FileManagerActivity.class));
        // A type with no viewer of its own goes out as ACTION_VIEW with the file's MIME type and
        // its path as the data URI.
        i = tap(folder, l, 5);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/pdf", i.getType());
        assertEquals(f.getFullPath(), i.getData().getPath());
        // From here the shadow application only starts activities that something can resolve.
        // Nothing handles PDF, so the second tap on row 5 shows the not-found toast instead.
        shadowOf(main.getApplication()).checkActivities(true); // no app views pdf
        tap(folder, l, 5);
        assertEquals(main.getString(R.string.external_app_to_open_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsWordStartsOfNameTitleArtistAlbumAndBackClearsIt() throws IOException {
        FFile d = defaultFolder(0);
        add(d, "beatbox.mp3", "audio/mpeg", new byte[1]);
        // Artist and album go through the constructor and the title is set before create, so every
        // searchable field is stored in the row.
        FFile song = new FFile(d.getId(), "track01.mp3", "audio/mpeg", true, "The Beatles", "Abbey Road", FFileType.AUDIO);
        song.title = "Come Together";
        song.create(fm.getDatabase());

        FilesActivity files = openFiles();
        EditText box = files.findViewById(R.id.search_box);
        ListView results = files.findViewById(R.id.filemanager_search_results_listview);
        // "BEAT" matches the start of "beatbox" and the start of the word "Beatles" in the artist,
        // whatever the case. A TreeSet is used because the result order is not fixed.
        box.setText("BEAT");
        assertEquals("[beatbox.mp3, track01.mp3]", new TreeSet<String>(rows(results)).toString());
        box.setText("toge");
        assertEquals("[track01.mp3]", rows(results).toString());
        box.setText("abbey");
        assertEquals("[track01.mp3]", rows(results).toString());
        // "eatles" is inside a word, not at its start, so nothing matches and the result list is
        // hidden.
        box.setText("eatles");
        assertFalse(results.isShown());
        // Category names are searchable too. Tapping the "Audio" hit opens that category, which
        // lists its Default folder.
        box.setText("audio");
        assertEquals("[Default]", rows(list(open(tap(files, results, 0)))).toString());
        box.setText("abbey");
        file(tap(files, results, 0), AudioPlayerActivity.class);

        // The first Back only clears the search and brings back the category list; the second one
        // finishes the screen.
        files.onBackPressed();
        assertEquals("", box.getText().toString());
        assertTrue(files.findViewById(R.id.list_folders).isShown());
        assertFalse(files.isFinishing());
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void zipListsItsEntriesAndABrokenOneSaysSo() throws IOException {
        // Index 3 is the Archives category. The in-memory zip holds a directory entry and a
        // five-byte file entry.
        FFile d = defaultFolder(3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("docs/"));
        zip.putNextEntry(new ZipEntry("docs/a.txt"));
        zip.write("hello".getBytes());
        zip.close();
        add(d, "pack.zip", "application/zip", bytes.toByteArray());
        add(d, "bad.zip", "application/zip", "not a zip".getBytes());

        FilesActivity files = openFiles();
        FileManagerActivity archives = open(tap(files, files.findViewById(R.id.list_folders), 3));
        FileManagerActivity folder = open(tap(archives, list(archives), 0));
        ListView l = list(folder);
        // Rows are sorted by name, so bad.zip is row 0 and pack.zip is row 1.
        FileManagerActivity pack = open(tap(folder, l, 1));
        // Only file entries get a size suffix, so "hello" shows as "5 B" and the directory shows
        // its bare name.
        assertEquals("[docs/, docs/a.txt  5 B]", rows(list(pack)).toString());
        FileManagerActivity bad = open(tap(folder, l, 0));
        // Bytes that do not form a zip give an empty listing and the unreadable-archive toast, not
        // a crash.
        assertEquals(0, rows(list(bad)).size());
        assertEquals(main.getString(R.string.file_manager_archive_unreadable),
                ShadowToast.getTextOfLatestToast());
    }

    private FFile defaultFolder(int category) {
        // Lists the root's categories sorted by weight ascending, picks one by index and returns
        // its first child, the Default folder.
        return fm.current().ls(false, FFileDB.WEIGHT, FFile.Sort.ASC).get(category).ls(false).get(0);
    }

    /** Stored as DownloadService stores a download. */
    private FFile add(FFile folder, String name, String mime, byte[] data) throws IOException {
        // create returns the stored FFile, whose full path is where the file content is then
        // written.
        FFile f = new FFile(folder.getId(), name, mime, true, null, null, FFileType.getFileType(mime)).create(fm.getDatabase());
        FileOutputStream out = new FileOutputStream(f.getFullPath());
        out.write(data);
        out.close();
        return f;
    }

    private FilesActivity openFiles() {
        // The menu opens as a popup window, which becomes the newest root view, so the Files item
        // is looked up in the last root.
        main.findViewById(R.id.showMenu).performClick();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] roots = wm.getViewRootNames();
        wm.getRootView(roots[roots.length - 1]).findViewById(R.id.menu_files).performClick();
        // Builds FilesActivity from the intent main started; setup takes it through create, start
        // and resume.
        return Robolectric.buildActivity(FilesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Intent tap(Activity a, ListView list, int position) {
        // The row's position doubles as its id, and no row view is passed. The intent returned is
        // null if the click started nothing.
        list.performItemClick(null, position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static Object file(Intent i, Class<?> viewer) {
        // Fails the test when the intent targets a different viewer class; otherwise returns the
        // "file" extra.
        assertEquals(viewer.getName(), i.getComponent().getClassName());
        return i.getSerializableExtra("file");
    }

    private static FileManagerActivity open(Intent i) {
        return Robolectric.buildActivity(FileManagerActivity.class, i).setup().get();
    }

    private static ListView list(Activity a) {
        View v = a.findViewById(R.id.file_manager_container);
        // Follows first children down from the container until it reaches a ListView. Any other
        // kind of view on that path throws ClassCastException.
        while (!(v instanceof ListView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (ListView) v;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is inflated anew with no view to reuse, so the text comes from the
            // adapter's data, not from whatever is on screen.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_name)).getText().toString());
        }
        return rows;
    }
}
