/*
 * Robolectric tests of the rules behind the 我的 tab: what a logged-out user sees, what happens to a
 * session the server has dropped, how an empty nickname is stored, what a user's own page hides,
 * what a system notice leaves out, and that a muted user cannot send a private message. Each test
 * seeds users and rows through helpers imported from MeJobTest. It then drives the screens by
 * taps, lets queued work run with pass, and checks views, toasts and stored rows. The login held
 * by UserManage is cleared after every test.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static com.galdavik.mychild.MeJobTest.me;
import static com.galdavik.mychild.MeJobTest.row;
import static com.galdavik.mychild.MeJobTest.rowAt;
import static com.galdavik.mychild.MeJobTest.store;
import static com.galdavik.mychild.MeJobTest.tap;
import static com.galdavik.mychild.MeJobTest.text;
import static com.galdavik.mychild.MeJobTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.activity.MyDirectMsgContentActive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the 我的 jobs rest on: who is logged in, whose page it is, what may be sent. */
@RunWith(RobolectricTestRunner.class)
public class MeRulesTest {

    /**
     * Runs after every test, so that each test starts logged out and with no remembered accounts
     * in UserManage's list.
     */
    @After
    public void logOut() {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    @Test
    public void loggedOutTheMePageSaysSoAndItsLinksAskToLogIn() throws Exception {
        AppHost.backend();
        Activity index = AppHost.launch(IndexActive.class);
        index.findViewById(R.id.rb_my).performClick();
        // The page fills in only after queued work has run, so the labels are read after 800 ms of
        // passed time.
        pass(800);

        assertEquals("未登录", text(index, R.id.tv_name));
        assertEquals("个性签名: 未登录", text(index, R.id.tv_motto));
        // While logged out, tapping the follow count opens the login screen instead of a list.
        assertTrue(tap(index, R.id.tv_focus) instanceof LoginActive);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsSentToLogIn() throws Exception {
        String a = user("13913000030", "过期妈妈");
        AccountJobTest.login("13913000030", "old-pass");
        // Removing the user's tokens in the store leaves the app with a session that the backend
        // no longer accepts.
        store().dropTokens(Integer.parseInt(a));

        // Opening 我的 makes a request with the dropped session. The expected result is the login
        // screen, an expiry toast and the local login cleared.
        Activity login = tap(AccountJobTest.index, R.id.rb_my);

        assertTrue(login instanceof LoginActive);
        assertTrue(ShadowToast.showedToast("登录已失效"));
        assertFalse(UserManage.instance().isLogin());
    }

    @Test
    public void anEmptyNicknameIsSavedAsTheMaskedNumber() throws Exception {
        String a = user("13913000031", "有名字");
        // Opens settings and then its edit row, starting from the 我的 page of the logged-in user.
        Activity edit = tap(tap(me("13913000031"), R.id.tv_set_up), R.id.relative_edit);
        type(edit, R.id.edit_name, "");
        edit.findViewById(R.id.tv_toolbar_right).performClick();
        pass(1000);

        // An empty name is saved as the account's number with its middle four digits masked. The
        // first three and last four digits are kept, as the asserted value shows.
        assertEquals("139****0031", store().find("users", "id", a).get("name").getAsString());
    }

    @Test
    public void myOwnPageHasNoFollowOrMessageBar() throws Exception {
        user("13913000032", "自己");
        Activity page = tap(me("13913000032"), R.id.btn_home);

        assertTrue(page instanceof MeInfoActive);
        assertEquals("自己", text(page, R.id.tv_name));
        // line_view is the follow and message bar. It is hidden when the page belongs to the
        // viewer.
        assertEquals(View.GONE, page.findViewById(R.id.line_view).getVisibility());
    }

    @Test
    public void aSystemMessageOffersNoAppeal() throws Exception {
        String a = user("13913000033", "私信通知");
        // A notice of type 1, unread, for this user. Opened from the notice list, it is expected
        // to show its text with no appeal button.
        row("notices", "user_id", a, "type", "1", "time", "2026-12-01 08:00:00", "content", "课程调整到周六", "is_see", "0");
        Activity list = tap(me("13913000033"), R.id.relative_notice);
        rowAt(list, 0).performClick();
        Activity notice = AppHost.follow(list);

        assertEquals("课程调整到周六", text(notice, R.id.tv_content));
        assertEquals(View.GONE, notice.findViewById(R.id.btn_appeal).getVisibility());
    }

    @Test
    public void aMutedUserCannotSendAPrivateMessage() throws Exception {
        String a = user("13913000034", "被禁言");
        // Setting status 0 on the user's row marks the account as muted for this test.
        store().find("users", "id", a).addProperty("status", "0");
        me("13913000034");
        // MeInfoFragment › 私信 opens the conversation with user 1 this way
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDirectMsgContentActive.class)
                .putExtra("name", "王妈妈").putExtra("user_id", "1").putExtra("head_pic", "").putExtra("type", "1");
        // The chat is launched directly with the same extras the profile's message button passes.
        Activity chat = AppHost.launch(MyDirectMsgContentActive.class, intent);
        type(chat, R.id.edit_msg, "在吗");
        chat.findViewById(R.id.btn_send).performClick();
        pass(1000);

        assertTrue(ShadowToast.showedToast("您已被禁言，不能发私信"));
        assertEquals("在吗", text(chat, R.id.edit_msg));
        // the text stays in the input and no bubble is added
        assertEquals(1, java.util.Collections.frequency(AppHost.texts(chat), "在吗"));
        // Nothing reaches the letter_contents table, so the message is refused before it is
        // stored.
        assertEquals(null, store().find("letter_contents", "content", "在吗"));
    }
}
