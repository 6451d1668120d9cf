/*
 * Robolectric tests with native graphics that place files in the app's file database and storage,
 * then walk from the browser menu through the file screens to a viewer. They check the image,
 * video and audio viewers, and the passcode check on every screen in that path. put writes a
 * record and its bytes. open clicks the menu and then three list levels, and next builds whichever
 * activity was started last and records it in screens. ShadowMediaPlayer is prepared with media
 * info, a failing source and a create listener, which lets the audio test follow the real player's
 * state.
 */
package com.zalnorio.viewers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import com.zalnorio.AppHost;
import com.zalnorio.R;
import com.zalnorio.filemanager.*;
import com.zalnorio.views.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;

/** The viewers, reached from the app's start through the files screen or the browser's Open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest {

    private static FFile put(FFileType type, String name, byte[] data) throws IOException {
        FFile.Manager fm = FFile.Manager.getInstance(RuntimeEnvironment.getApplication());
        FFile dir = null;
        // The last top-level entry of the wanted type wins, and the file goes into its first
        // child. If there is no such entry, dir stays null and getId throws.
        for (FFile c : fm.current().ls(false)) if (c.getType() == type) dir = c.ls(false).get(0);
        FFile f = new FFile(dir.getId(), name, "x/y", true, "Ann", null, type).create(fm.getDatabase());
        // The record is created first, because its full path is where the bytes must be written.
        FileOutputStream out = new FileOutputStream(f.getFullPath());
        out.write(data);
        out.close();
        return f;
    }

    /** Every screen opened, in order. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private static ActivityController<? extends Activity> next(Activity a) throws Exception {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The started intent is consumed, its target class is loaded by name, and the activity is
        // built through to resume.
        screens.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
        return screens.get(screens.size() - 1);
    }

    /** Browser menu, Files, then the file's category, its folder and the file itself. */
    private static ActivityController<? extends Activity> open(Activity a, FFile f) throws Exception {
        a.findViewById(R.id.showMenu).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_files).performClick();
        for (FFile step : new FFile[]{f.getParent().getParent(), f.getParent(), f}) {
            a = next(a).get();
            // The folders screen has its own list id. Other screens are assumed to hold their list
            // as the first child of the container's first child, and a different layout fails the
            // cast.
            ListView l = (ListView) (a instanceof FilesActivity ? a.findViewById(R.id.list_folders)
                    : ((ViewGroup) ((ViewGroup) a.findViewById(R.id.file_manager_container)).getChildAt(0)).getChildAt(0));
            // Rows are matched with equals on the FFile, and the click passes no view.
            for (int i = 0; i < l.getCount(); i++) if (step.equals(l.getItemAtPosition(i))) l.performItemClick(null, i, i);
        }
        return next(a);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void imageShowsTheFilesPicture() throws Exception {
        Activity main = AppHost.start().get();
        // A 4 by 3 all-red PNG. Native graphics mode makes compress and the viewer's decode real,
        // so size and pixel (2,1) can be checked.
        Bitmap png = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        FFile f = put(FFileType.IMAGE, "p.png", bytes.toByteArray());

        ImageView view = (ImageView) open(main, f).get().findViewById(R.id.image_viewer_image);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(3, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(2, 1));
    }

    @Test
    public void videoPlaysStoredFileAndRemoteStreamWithControls() throws Exception {
        MainActivity main = AppHost.start().get();
        FFile f = put(FFileType.VIDEO, "v.mp4", new byte[1]);
        VideoView video = (VideoView) open(main, f).get().findViewById(R.id.video_player_video);
        ShadowVideoView s = shadowOf(video);
        assertEquals(f.getFullPath(), s.getVideoPath());
        // The shadow records the path and never prepares a video, so onPrepared is called by hand.
        // Playback having started and mMediaController being set show the viewer reacts to it.
        s.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, s.getCurrentVideoState());
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));

        String url = "http://localhost:18089/clip.mp4";
        // The download listener is called with the URL, video/mp4 and length 9. Then item 2 of the
        // dialog that appears is clicked, followed by the downloader_layout view. That path must
        // start a player streaming the URL.
        shadowOf(main.getFragBrowser().getWebView()).getDownloadListener().onDownloadStart(url, "", "", "video/mp4", 9);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.downloader_layout).performClick();
        video = (VideoView) next(main).get().findViewById(R.id.video_player_video);
        s = shadowOf(video);
        assertEquals(url, s.getVideoURIString());
        s.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, s.getCurrentVideoState());
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
    }

    @Test
    public void everyScreenAsksForThePasscodeWhenTheAppWasLeft() throws Exception {
        Activity main = AppHost.start().get();
        main.getSharedPreferences("dm_preferences", 0).edit().putBoolean("passcodeLock", true)
                .putString("passcodeLockValue", "1234").commit();
        FFile song = put(FFileType.AUDIO, "s.mp3", new byte[1]);
        // ShadowMediaPlayer rejects a data source it has no MediaInfo for, so the song is given
        // 1000 ms of length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getFullPath()), new MediaInfo(1000, 0));
        screens.clear();
        open(main, put(FFileType.IMAGE, "p.png", new byte[1]));
        open(main, song);
        // Each open adds four screens, one for each of the three list levels and one for the
        // viewer.
        assertEquals(8, screens.size()); // files, category, folder, viewer, twice
        for (ActivityController<? extends Activity> c : screens) {
            Activity a = c.get();
            // The queue is emptied first. An empty queue after leaveAndUnlock then shows that the
            // helper took any check screen the leave started, and the screen stayed open.
            shadowOf(a).clearNextStartedActivities();
            AppHost.leaveAndUnlock(c, "1234");
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            assertFalse(a.isFinishing());
        }
    }

    /** From the tapped song on; an unreadable song is skipped; the last one ends the list; leaving stops it. */
    @Test
    public void audioPlaysTheListFromCurrentOn() throws Exception {
        Activity main = AppHost.start().get();
        FFile[] f = new FFile[4];
        for (int i = 0; i < 4; i++) {
            f[i] = put(FFileType.AUDIO, "s" + i + ".mp3", new byte[1]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f[i].getFullPath()), new MediaInfo(1000, 0));
        }
        // Setting s2 as the data source throws IOException, which is the song the player must
        // skip.
        ShadowMediaPlayer.addException(DataSource.toDataSource(f[2].getFullPath()), new IOException("bad"));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // player[0] always holds the shadow of the most recently created MediaPlayer.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);

        ActivityController<? extends Activity> c = open(main, f[1]);
        Activity a = c.get();
        Button button = (Button) a.findViewById(R.id.audio_player_play_pause);
        assertEquals("Default", text(a, R.id.audio_player_collection));
        assertEquals("s1.mp3", text(a, R.id.audio_player_title));
        assertEquals(State.STARTED, player[0].getState());
        button.performClick();
        assertEquals(State.PAUSED, player[0].getState());
        assertEquals("Play", button.getText().toString());
        button.performClick();
        assertEquals(State.STARTED, player[0].getState());
        assertEquals("Pause", button.getText().toString());

        // One second ends s1, which lasts 1000 ms. s2 fails, and s3 is then playing from its own
        // data source.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("s3.mp3", text(a, R.id.audio_player_title));
        assertEquals(DataSource.toDataSource(f[3].getFullPath()), player[0].getDataSource());
        assertEquals(State.STARTED, player[0].getState());
        Configuration turned = new Configuration(a.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller keeps the same activity instance, so the song goes on without the screen
        // being rebuilt.
        c.configurationChange(turned);
        assertSame(a, c.get()); // the same player and song

        // Another second ends s3, the last song. The player stays completed and the button goes
        // back to "Play".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("s3.mp3", text(a, R.id.audio_player_title));
        assertEquals(State.PLAYBACK_COMPLETED, player[0].getState());
        assertEquals("Play", button.getText().toString());
        // Destroying the screen must release the player, which puts it in the END state.
        c.destroy();
        assertEquals(State.END, player[0].getState());
    }
}
