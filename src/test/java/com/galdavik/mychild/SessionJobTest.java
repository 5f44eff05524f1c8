/*
 * Robolectric tests that seed the app's database or the backend's settings, launch IndexActive and
 * check what startup does with that data. A saved user row is restored into UserManage only when
 * its token is one the backend issued. A server version newer than the app's brings up an update
 * dialog. Saved queue rows reach AudioPlayer. Each test relies on reset() afterwards to log out,
 * set the server version back to 1.0 and end the process, so no login, version or player state
 * carries into the next test.
 */
package com.galdavik.mychild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.db.entity.TemporaryMusicInfo;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.TemporaryMusicOperation;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.db.operation.UserOperation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Staying signed in across launches, being told about a new version and keeping the play queue. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    /**
     * Runs after every test, pass or fail; without it a logged-in user or the 2.0 version set by
     * the update test would leak into a later test in the same run.
     */
    @After
    public void reset() throws Exception {
        UserManage.instance().outLogin();
        AppHost.backend().store().settings.addProperty("version", "1.0");
        AppHost.processEnds();
    }

    /** The user row an earlier session left in the app's database. */
    private static void savedSession(String token) {
        // Only the token differs between the two session tests; the other fields fill a row shaped
        // like one a login would leave, and the name is what the restore test reads back.
        User user = new User();
        user.setUser_id("1");
        user.setToken(token);
        user.setRole("1");
        user.setAccount("13800000001");
        user.setName("王妈妈");
        UserOperation.addOrUpdateUser(user);
    }

    @Test
    public void aSavedSessionWithAGoodTokenIsRestored() throws Exception {
        // The token is issued by the backend's own store, so the check made at launch accepts it;
        // the next test saves an arbitrary string instead.
        savedSession(AppHost.backend().store().issueToken(1));

        AppHost.launch(IndexActive.class);
        // Gives startup 1000 ms to send its request and handle the answer before the assertions
        // read the login state.
        AppHost.pass(1000);

        assertTrue(UserManage.instance().isLogin());
        assertEquals("王妈妈", UserManage.instance().getUserInfoBean().getName());
    }

    @Test
    public void aSavedSessionWhoseTokenIsNoLongerValidStaysLoggedOut() throws Exception {
        // The backend is set up before the row is written, in the same order as issueToken gives
        // the test above.
        AppHost.backend();
        savedSession("expired-token");

        AppHost.launch(IndexActive.class);
        AppHost.pass(1000);

        // A token the backend never issued leaves the user logged out even though a user row
        // exists in the database.
        assertFalse(UserManage.instance().isLogin());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
        // Version 2.0 on the server against the 1.0 that reset() restores triggers the update
        // prompt at launch.
        AppHost.backend().store().settings.addProperty("version", "2.0");

        AppHost.launch(IndexActive.class);
        AppHost.pass(1000);

        Dialog dialog = null;
        // Several dialogs may be shown during startup; the loop keeps the last NiftyDialogBuilder
        // among them, which is the update prompt.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof NiftyDialogBuilder) {
                dialog = shown;
            }
        }
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本，是否立即更新？", ((TextView) dialog.findViewById(R.id.nifty_message)).getText().toString());
        // nifty_button2 accepts the update: the dialog closes and the app tries to open the
        // download, which ends in the toast checked below.
        dialog.findViewById(R.id.nifty_button2).performClick();
        assertFalse(dialog.isShowing());
        // no browser on this device
        assertTrue(ShadowToast.showedToast("请下载浏览器"));

        // a three-part version is compared part by part
        AppHost.backend().store().settings.addProperty("version", "1.0.1");
        // A second launch with 1.0.1 must prompt again, which happens only if the third part is
        // counted, since 1.0.1 and 1.0 agree on the first two.
        AppHost.launch(IndexActive.class);
        AppHost.pass(1000);
        Dialog again = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof NiftyDialogBuilder) {
                again = shown;
            }
        }
        // Reference inequality proves this is a fresh dialog from the second launch, not the one
        // closed above.
        assertTrue(again != dialog && again.isShowing());
    }

    @Test
    public void theSavedPlayQueueIsHandedToThePlayerAtStart() throws Exception {
        AppHost.backend();
        // One queue row is stored before launch so startup has exactly one entry to read back into
        // the player's list.
        TemporaryMusicInfo track = new TemporaryMusicInfo();
        track.setId("3");
        track.setResource_music_id("3");
        track.setName("龟兔赛跑");
        track.setMusic_path("http://media.example/media/track3.mp3");
        TemporaryMusicOperation.addMusic(track);

        // No pass() follows: the assertions hold right after launch, so the queue reaches the
        // player during launch itself.
        AppHost.launch(IndexActive.class);

        assertEquals(1, AudioPlayer.get().getMusicList().size());
        assertEquals("龟兔赛跑", AudioPlayer.get().getMusicList().get(0).getName());
    }
}
