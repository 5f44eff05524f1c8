/*
 * Checks the pieces the download screens rest on, one at a time. These are AESUtils' seeded track
 * cipher, FileEnDecryptManager's in-place scramble of a file's head, AppCache's index of
 * downloaded tracks read from the store, and the permission and mobile-data gates in front of
 * DownloadManager. The process starts before and ends after each test, so app singletons and store
 * contents do not carry over. Scrambled files live in a TemporaryFolder, which JUnit deletes after
 * each test.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.DownloadJobTest.menu;
import static com.galdavik.mychild.StoryJobTest.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.entity.DownMusicInfo;
import com.galdavik.mychild.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild.music.AESUtils;
import com.galdavik.mychild.video.FileEnDecryptManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/** The rules downloads rest on: the track cipher, the video scramble, AppCache's downloaded ids, and when a download may start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp", shadows = AppHost.Downloads.class)
public class DownloadRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void device() throws Exception {
        AppHost.processStarts();
    }

    @After
    public void processEnds() throws Exception {
        AppHost.processEnds();
    }

    @Test
    public void aTrackEncryptedWithTheSeedDecryptsToItsBytesAndOnlyWithIt() throws Exception {
        // The inputs are a real track, an empty array and exactly one 16-byte block, covering the
        // padding's edge cases.
        for (byte[] clear : new byte[][]{DownloadJobTest.served("track1.mp3"), new byte[0], "16 bytes exactly".getBytes("UTF-8")}) {
            byte[] kept = AESUtils.encryptVoice("seed", clear);
            assertFalse(Arrays.equals(kept, AESUtils.encryptVoice("seed", clear))); // a fresh IV each time
            // The same seed must give back the exact clear bytes, including for the empty input.
            assertArrayEquals(clear, AESUtils.decryptVoice("seed", kept));
            try {
                // With the wrong seed, decryption either yields other bytes or throws. Both count
                // as a pass.
                assertFalse(Arrays.equals(clear, AESUtils.decryptVoice("another seed", kept)));
            } catch (GeneralSecurityException refused) {
                // the padding of a wrong key is mostly refused outright
            }
        }
    }

    @Test
    public void theVideoScrambleChangesTheHeadOnlyAndASecondRunUndoesIt() throws Exception {
        byte[] video = DownloadJobTest.served("video1.mp4");
        // At 4 bytes this file is shorter than the 56-byte head. min(56, 4) = 4, so the tail
        // compared below is empty and the whole file is scrambled.
        byte[] shortFile = "ftyp".getBytes("UTF-8");
        for (byte[] bytes : new byte[][]{video, shortFile}) {
            File file = folder.newFile();
            Files.write(file.toPath(), bytes);
            // The scramble rewrites the file in place. Its length stays the same, and only bytes
            // before offset 56 change.
            FileEnDecryptManager.getInstance().InitEncrypt(file.getPath());
            byte[] scrambled = Files.readAllBytes(file.toPath());
            assertEquals(bytes.length, scrambled.length);
            assertFalse(Arrays.equals(bytes, scrambled));
            assertArrayEquals(Arrays.copyOfRange(bytes, Math.min(56, bytes.length), bytes.length),
                    Arrays.copyOfRange(scrambled, Math.min(56, bytes.length), bytes.length));
            // Running the reverse call restores the original bytes exactly, for both files.
            FileEnDecryptManager.getInstance().Initdecrypt(file.getPath());
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * The row's id and resource_music_id are set to the same value, so a lookup by either finds
     * the track.
     */
    private static DownMusicInfo row(String id, String name) {
        DownMusicInfo row = new DownMusicInfo();
        row.setId(id);
        row.setResource_music_id(id);
        row.setName(name);
        return row;
    }

    @Test
    public void appCacheKnowsTheDownloadedTracksOfTheStore() throws Exception {
        DownMusicInfoOperation.addMusic(row("106", "西游记 第一回"));
        DownMusicInfoOperation.addMusic(row("107", "西游记 第二回"));
        // the next run of the app reads them at its start
        AppHost.processEnds();
        AppCache cache = AppCache.get();
        // Ending the process and calling init again makes the cache read the stored rows the way a
        // new run of the app does.
        cache.init(RuntimeEnvironment.getApplication());

        assertTrue(cache.checkDownMusicId("106"));
        assertFalse(cache.checkDownMusicId("108"));
        // A null id is answered false rather than raising.
        assertFalse(cache.checkDownMusicId(null));
        assertEquals("西游记 第二回", cache.getDownMusicId("107").getName());
        // a playlist's offline count: an id listed twice counts twice
        assertEquals(3, cache.checkDownMusicNum(Arrays.asList("106", "107", "107", "108")));

        // a delete drops the row and the cache's entry together, as the menus do
        DownMusicInfoOperation.deleteMusic("106", "西游记 第一回");
        cache.deleteDownMusic("106");
        assertFalse(cache.checkDownMusicId("106"));
        assertTrue(cache.checkDownMusicId("107"));
        // Only 107 is still downloaded, so the two-id list counts 1.
        assertEquals(1, cache.checkDownMusicNum(Arrays.asList("106", "107")));
    }

    private static int requests() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(manager).getRequestCount();
    }

    @Test
    public void aDownloadWaitsForStorageAccessAndOnMobileDataForTheUsersYes() throws Exception {
        // On mobile data, a download is meant to ask the user first.
        AppHost.network(ConnectivityManager.TYPE_MOBILE);
        Activity story = StoryJobTest.albumPage();
        item(story, R.id.recyclerView, 0).findViewById(R.id.iv_more).performClick();
        menu(R.id.line_delete_down);
        // Without storage permission, a toast is shown, only WRITE_EXTERNAL_STORAGE is requested,
        // and no request reaches the manager.
        assertTrue(ShadowToast.showedToast("请开通相关权限，否则无法正常使用本应用！"));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(story).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, requests());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first pass answers no to the mobile-data question and the second answers yes.
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            item(story, R.id.recyclerView, 0).findViewById(R.id.iv_more).performClick();
            menu(R.id.line_delete_down);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The question is the download_tips string, read from the dialog's message view.
            assertEquals(story.getString(R.string.download_tips), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(answer).performClick();
            AppHost.pass(1500);
        }
        // Only the yes answer queued a request, so there is one in all.
        assertEquals(1, requests());
        assertEquals(1, AppHost.downloadsComplete().size());
        // The completed request left the track in its DaGe/Musics file.
        assertTrue(DownloadJobTest.track("西游记 第一回").exists());
    }
}
