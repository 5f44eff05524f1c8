/*
 * Drives a story page's row menu through Robolectric to download, delete and play tracks and
 * videos. It checks the toasts, the files on external storage, the database rows and each row's
 * downloaded mark. DeviceTestBase's setup, which JUnit runs before this class's own, makes media
 * load as 30 s clips, and its teardown logs out and ends the process. storage starts the process,
 * puts the device on Wi-Fi and grants the storage permissions, so neither a permission prompt nor
 * the mobile-data question stops a download. download, menu and the AppHost.Downloads shadow carry
 * a download to completion, so each test can inspect the stored file.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.HomeFeedJobTest.home;
import static com.galdavik.mychild.StoryJobTest.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.util.MD5Utils;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.home.MyOfflineActivity;
import com.galdavik.mychild.db.entity.DownVideoInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.db.operation.DownVideoInfoOperation;
import com.galdavik.mychild.music.service.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Downloading a track, deleting it and listening to it offline; downloading a video and deleting it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp", shadows = AppHost.Downloads.class)
public class DownloadJobTest extends DeviceTestBase {

    @Before
    public void storage() throws Exception {
        AppHost.processStarts();
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        // Granting both permissions up front lets the menu start a download at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps an entry of the row menu opened last. */
    static void menu(int entry) throws Exception {
        // Robolectric's latest popup window is the row menu only if a row's more button was tapped
        // just before.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        // The wait lets the tapped entry's work, such as queuing or deleting, finish before the
        // caller checks its result.
        pass(1500);
    }

    static byte[] served(String media) throws Exception {
        // The path is relative to the working directory of the test run. These are the bytes the
        // stubbed server sends, compared against what the app stored.
        return Files.readAllBytes(new File("stubs/server/media", media).toPath());
    }

    static File track(String name) {
        // Downloaded tracks are kept on external storage in DaGe/Musics, named after the track.
        return new File(Environment.getExternalStorageDirectory(), "DaGe/Musics/" + name + ".mp3");
    }

    /** Downloads the track or video of that row of a story's page through its menu, the device completing it. */
    static File download(Activity story, int row) throws Exception {
        item(story, R.id.recyclerView, row).findViewById(R.id.iv_more).performClick();
        // The same menu entry starts a download on a row that has none and deletes the download on
        // a row that has one, as the delete tests below show.
        menu(R.id.line_delete_down);
        List<File> files = AppHost.downloadsComplete();
        // Exactly one file must complete, so a row that started two downloads, or none, fails
        // here.
        assertEquals(1, files.size());
        return files.get(0);
    }

    static MediaPlayer player() throws Exception {
        // AudioPlayer keeps its MediaPlayer in a private field. It is read by reflection so the
        // shadow can report the data source, and renaming the field breaks this helper.
        Field player = AudioPlayer.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(AudioPlayer.get());
    }

    static int mark(Activity story, int row) {
        // The mark is GONE before a download and VISIBLE after one.
        return item(story, R.id.recyclerView, row).findViewById(R.id.iv_down_mark).getVisibility();
    }

    @Test
    public void aTrackDownloadsFromItsMenuAndIsKeptEncrypted() throws Exception {
        Activity story = StoryJobTest.albumPage();
        assertEquals(View.GONE, mark(story, 0));

        File file = download(story, 0);
        assertTrue(ShadowToast.showedToast("正在下载：西游记 第一回"));
        assertTrue(ShadowToast.showedToast("《西游记 第一回》下载完成"));
        assertEquals(track("西游记 第一回"), file);
        // The store keys a downloaded track by its music id, 106 for the album's first row.
        assertEquals("西游记 第一回", DownMusicInfoOperation.getMusic("106").getName());
        // AES with its 16-byte IV ahead: not the bytes served
        assertEquals(16 + (served("track6.mp3").length / 16 + 1) * 16, file.length());
        assertEquals(View.VISIBLE, mark(story, 0));
    }

    @Test
    public void deletingADownloadedTrackDropsItsRowFileAndMark() throws Exception {
        Activity story = StoryJobTest.albumPage();
        // Row 1 is the track with id 107.
        File file = download(story, 1);

        item(story, R.id.recyclerView, 1).findViewById(R.id.iv_more).performClick();
        menu(R.id.line_delete_down);
        // Deleting removes the file, the store row and the mark together.
        assertFalse(file.exists());
        assertNull(DownMusicInfoOperation.getMusic("107"));
        assertEquals(View.GONE, mark(story, 1));
    }

    @Test
    public void theOfflineListPlaysADownloadedTrackDecrypted() throws Exception {
        // Signing in first gives home() a user, and home() leads to the offline list.
        HomeFeedJobTest.signedIn();
        download(StoryJobTest.albumPage(), 0);

        Activity index = home();
        index.findViewById(R.id.ll_download).performClick();
        Activity offline = follow(index);
        assertTrue(offline instanceof MyOfflineActivity);
        pass(1000);
        assertTrue(AppHost.texts(offline).contains("西游记 第一回"));
        // The offline list has the one downloaded track at row 0, and tapping it opens the play
        // screen.
        item(offline, R.id.recyclerView, 0).performClick();
        pass(1000);

        assertTrue(follow(offline) instanceof MusicPlayActive);
        assertEquals("西游记 第一回", AudioPlayer.get().getPlayMusic().getName());
        assertTrue(AudioPlayer.get().isPlaying());
        // the player reads a decrypted copy in the app's cache, the download stays encrypted
        File copy = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "西游记 第一回.mp3");
        // The player's data source is the decrypted copy in the external cache dir, not the
        // encrypted download.
        assertEquals(DataSource.toDataSource(copy.getAbsolutePath()), shadowOf(player()).getDataSource());
        assertArrayEquals(served("track6.mp3"), Files.readAllBytes(copy.toPath()));
        // The encrypted file is longer than the clear copy by its IV and padding.
        assertTrue(track("西游记 第一回").length() > copy.length());
    }

    @Test
    public void aClosedOfflineListLeavesNoPlayTagListenerBehind() throws Exception {
        HomeFeedJobTest.signedIn();
        home();
        // The listener count is taken once home is open, so only the offline screen's own
        // registration is compared.
        int before = InterfaceManage.getInstance().getPlayTagCallbackList().size();
        ActivityController<MyOfflineActivity> offline = Robolectric.buildActivity(MyOfflineActivity.class).setup();
        pass(1000);
        assertTrue(InterfaceManage.getInstance().getPlayTagCallbackList().size() > before);
        // Taking the screen through pause, stop and destroy must remove exactly the listener it
        // added.
        offline.pause().stop().destroy();
        assertEquals(before, InterfaceManage.getInstance().getPlayTagCallbackList().size());
        // This lookup runs after the destroy and must complete without throwing, or the test
        // fails.
        InterfaceManage.getInstance().getPlayTagCallback("1");
    }

    static List<String> videosStored() {
        List<String> names = new ArrayList<>();
        // Video downloads are read back through the video operation's list query, whatever its
        // name says.
        for (DownVideoInfo video : DownVideoInfoOperation.queryMusicList()) {
            names.add(video.getName());
        }
        return names;
    }

    @Test
    public void aVideoDownloadsScrambledAndIsMarkedDownloaded() throws Exception {
        Activity story = StoryJobTest.albumPage();
        // Row 3 of the album is the video.
        assertEquals(View.GONE, mark(story, 3));

        File file = download(story, 3);
        assertTrue(ShadowToast.showedToast("开始下载"));
        assertTrue(ShadowToast.showedToast("下载完成"));
        // Videos are stored under DaGe/video, named by the MD5 of the title with its extension.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DaGe/video/" + MD5Utils.md5("西游记 动画.mp4") + ".mp4"), file);
        assertEquals("[西游记 动画]", videosStored().toString());
        byte[] video = served("video1.mp4");
        byte[] kept = Files.readAllBytes(file.toPath());
        assertFalse(Arrays.equals(video, kept));
        // Everything from byte 56 on is kept as served, so only the head of the file differs.
        assertArrayEquals(Arrays.copyOfRange(video, 56, video.length), Arrays.copyOfRange(kept, 56, kept.length));
        assertEquals(View.VISIBLE, mark(story, 3));
    }

    @Test
    public void deletingADownloadedVideoDropsItsRowFileAndMark() throws Exception {
        Activity story = StoryJobTest.albumPage();
        File file = download(story, 3);

        item(story, R.id.recyclerView, 3).findViewById(R.id.iv_more).performClick();
        menu(R.id.line_delete_down);
        assertFalse(file.exists());
        // The video list is empty again, so the deleted video's row is gone.
        assertEquals("[]", videosStored().toString());
        assertEquals(View.GONE, mark(story, 3));
    }

    @Test
    public void aFailedVideoDownloadLetsADownloadAgainStart() throws Exception {
        Activity story = StoryJobTest.albumPage();
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        item(story, R.id.recyclerView, 3).findViewById(R.id.iv_more).performClick();
        menu(R.id.line_delete_down);
        // The one queued request is read back from DownloadManager to find its id.
        try (Cursor all = manager.query(new DownloadManager.Query())) {
            assertTrue(all.moveToFirst());
            synchronized (ShadowDownloadManager.class) {
                // The request with the cursor's id is marked failed inside the shadow, as the
                // system would mark a download that failed.
                shadowOf(shadowOf(manager).getRequest(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID))))
                        .setStatus(DownloadManager.STATUS_FAILED);
            }
        }
        // The wait lets the app notice the failure and end that download's task.
        pass(1500);

        // the failed download's task has ended, so the next one on the same executor starts
        item(story, R.id.recyclerView, 3).findViewById(R.id.iv_more).performClick();
        menu(R.id.line_delete_down);
        // Two requests: the failed one and the new one, which could start only because the first
        // task ended.
        assertEquals(2, shadowOf(manager).getRequestCount());
        AppHost.downloadsComplete(); // and ends, leaving the executor to the next test
    }

    @Test
    public void aVideoDownloadCancelledOutsideTheAppLetsADownloadAgainStart() throws Exception {
        Activity story = StoryJobTest.albumPage();
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        item(story, R.id.recyclerView, 3).findViewById(R.id.iv_more).performClick();
        menu(R.id.line_delete_down);
        try (Cursor all = manager.query(new DownloadManager.Query())) {
            assertTrue(all.moveToFirst());
            // the user cancels it from the notification
            manager.remove(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        pass(1500);

        item(story, R.id.recyclerView, 3).findViewById(R.id.iv_more).performClick();
        menu(R.id.line_delete_down);
        // remove drops the cancelled request from the manager, so the one request counted is the
        // new download.
        assertEquals(1, shadowOf(manager).getRequestCount());
        AppHost.downloadsComplete();
    }
}
