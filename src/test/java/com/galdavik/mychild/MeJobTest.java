/*
 * Tests the 我的 tab and the screens it opens under Robolectric. Each test seeds the backend's Store
 * with users, follows, letters, notices and other rows, logs in through AccountJobTest, and taps
 * through the screens. It then checks both what the views show and the rows the app wrote back.
 * tap clicks a view, waits and returns the activity that click started. get and myFollow read the
 * backend over HTTP directly. logOut runs after each test to clear the login and the stored
 * account list.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.BabyDetailActivity;
import com.galdavik.mychild.activity.FeedBackActive;
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.activity.MyChangeInfoActive;
import com.galdavik.mychild.activity.MyDirectMsgActive;
import com.galdavik.mychild.activity.MyDirectMsgContentActive;
import com.galdavik.mychild.activity.MyFocusAndFansActive;
import com.galdavik.mychild.activity.MySetUpActive;
import com.galdavik.mychild.activity.MySystemNoticeActive;
import com.galdavik.mychild.activity.MySystemNoticeContentActive;
import com.galdavik.mychild.activity.SearchUserMoreActive;
import com.galdavik.mychild.activity.WebActive;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.Store;

/** The 我的 tab and the screens it opens (the children's details with their photos among them). */
@RunWith(RobolectricTestRunner.class)
public class MeJobTest {

    @After
    public void logOut() {
        // Clears both the current login and the list of stored user beans, so the next test's
        // login starts with no leftover accounts.
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    static Store store() throws Exception {
        return AppHost.backend().store();
    }

    /** A parent of this test's own, named; its id. */
    static String user(String mobile, String name) throws Exception {
        // newParent creates the parent. The row found by mobile is then renamed, and the screens
        // later show that name, so the found row is the one the store serves.
        AccountJobTest.newParent(mobile);
        JsonObject u = store().find("users", "mobile", mobile);
        u.addProperty("name", name);
        // Returned as a string because most helpers here take string ids; dropTokens and
        // issueToken get it through Integer.parseInt.
        return u.get("id").getAsString();
    }

    /** Adds a row to a table of the stand-in's state: pairs of field and value, the id made here. */
    static JsonObject row(String table, String... fields) throws Exception {
        JsonObject row = new JsonObject();
        // Fields come in name/value pairs with string values, and the id is set here. For example,
        // row("letters", "user_id", "2", "user_two_id", a) gives {id, user_id:"2", user_two_id:a}.
        // An odd number of fields throws ArrayIndexOutOfBoundsException.
        row.addProperty("id", store().nextId(table));
        for (int i = 0; i < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        store().table(table).add(row);
        return row;
    }

    static void follows(String from, String to) throws Exception {
        // One row means from follows to. No id is added, and isFollowing only looks at the two
        // user fields.
        JsonObject row = new JsonObject();
        row.addProperty("user_id", from);
        row.addProperty("user_two_id", to);
        store().table("follows").add(row);
    }

    static boolean isFollowing(String from, String to) throws Exception {
        for (JsonObject f : store().table("follows")) {
            // Both fields are compared through getAsString, so a row matches whether its ids were
            // stored as numbers or strings.
            if (from.equals(f.get("user_id").getAsString()) && to.equals(f.get("user_two_id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Logs in and opens the 我的 tab of the main screen. */
    static Activity me(String mobile) throws Exception {
        // The parent must already exist (see user) before this login. The main screen is read from
        // AccountJobTest.index once the login is done.
        AccountJobTest.login(mobile, "old-pass");
        AccountJobTest.index.findViewById(R.id.rb_my).performClick();
        pass(1000);
        return AccountJobTest.index;
    }

    static Activity tap(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // follow returns the activity the click started, and it is null when none was started.
        pass(800);
        return follow(from);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View rowAt(Activity list, int position) {
        // findViewByPosition returns null for a row not laid out, so callers use positions that
        // are on screen.
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(position);
    }

    /**
     * A label shows whole on its background: the view's height less its padding holds a line of its text (a
     * phone's fonts need 1.5 times the text size; Robolectric's fonts measure taller), its colour is not the background's.
     */
    static void shows(TextView label, int background) {
        // For example, a text size of 20 px with 8 px top and bottom padding needs a height of at
        // least 46: 46 - 16 = 30 ≥ 1.5 × 20.
        assertTrue(label.getHeight() - label.getCompoundPaddingTop() - label.getCompoundPaddingBottom() >= 1.5 * label.getTextSize());
        assertNotEquals(background, label.getCurrentTextColor());
    }

    static String rowText(Activity list, int position, int id) {
        return ((TextView) rowAt(list, position).findViewById(id)).getText().toString();
    }

    static String get(String url) throws Exception {
        // Reads the whole body as UTF-8, and try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void mePageShowsMyCountsAndUnreadDots() throws Exception {
        String a = user("13913000001", "计数妈妈");
        // a follows one user and two users follow a, so the page shows 1 followed and 2 fans. The
        // unread letter and unread notice each raise a dot.
        follows(a, "1");
        follows("2", a);
        follows("3", a);
        String letter = row("letters", "user_id", "2", "user_two_id", a).get("id").getAsString();
        row("letter_contents", "letter_id", letter, "user_id", "2", "content", "你好", "time", "2026-12-12 10:00:00", "is_see", "0");
        row("notices", "user_id", a, "type", "1", "time", "2026-12-12 10:00:00", "content", "欢迎", "is_see", "0");

        Activity index = me("13913000001");

        assertEquals("计数妈妈", text(index, R.id.tv_name));
        assertEquals("关注  1  |", text(index, R.id.tv_focus));
        assertEquals("  粉丝  2", text(index, R.id.tv_fans));
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_direct_msg_notice).getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_direct_notice_notice).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.tv_comment_notice).getVisibility());
        // No comment row and no ban were seeded, so those two views stay hidden.
        assertEquals(View.GONE, index.findViewById(R.id.tv_tips_banned).getVisibility());
    }

    @Test
    public void profilePhotoNameAndSignatureShowAfterAReload() throws Exception {
        String a = user("13913000002", "旧名字");
        Activity settings = tap(me("13913000002"), R.id.tv_set_up);
        Activity edit = tap(settings, R.id.relative_edit);
        assertTrue(edit instanceof MyChangeInfoActive);
        assertEquals("旧名字", text(edit, R.id.edit_name));
        // The toolbar's save text must be readable on the toolbar's own colour.
        shows(edit.findViewById(R.id.tv_toolbar_right), ((ColorDrawable) edit.findViewById(R.id.toolbar).getBackground()).getColor());

        edit.findViewById(R.id.img_head).performClick();
        // The head tap opens a popup whose first entry starts a picker for a result. The test
        // answers that request with a file Uri to a copied image.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_ll_items)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        Files.copy(new File("stubs/server/media/head3.png").toPath(), photo.toPath());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Allows time for the photo upload before the profile is saved.
        pass(2000);
        type(edit, R.id.edit_name, "新名字");
        type(edit, R.id.edit_motto, "每天读一本书");
        edit.findViewById(R.id.tv_toolbar_right).performClick();
        pass(1000);
        assertTrue(edit.isFinishing());

        // Logging out and back in makes the tab load the profile afresh, so what shows must come
        // from the backend.
        settings.findViewById(R.id.btn_out_login).performClick();
        Activity index = me("13913000002");
        assertEquals("新名字", text(index, R.id.tv_name));
        assertEquals("个性签名: 每天读一本书", text(index, R.id.tv_motto));
        String url = UserManage.instance().getUserInfoBean().getPhotourl();
        // The file name after the last '/' finds the uploaded media. A length equal to the copy's
        // shows the upload arrived whole.
        File uploaded = store().mediaFile(url.substring(url.lastIndexOf('/') + 1));
        assertTrue(url, uploaded != null && uploaded.length() == photo.length());
        assertEquals(url, store().find("users", "id", a).get("photourl").getAsString());
    }

    @Test
    public void aChildsPhotoIsPickedUploadedAndShowsAfterAReload() throws Exception {
        user("13913000021", "宝宝妈妈");
        // The mobile has two children. The second already has a photo, which the new one must
        // replace.
        row("course_students", "mobile", "13913000021", "realname", "周小乐", "name", "乐乐", "birthday", "2020-03-04", "sex", "2", "photourl", "");
        JsonObject child = row("course_students", "mobile", "13913000021", "realname", "周小安", "name", "安安", "birthday", "2021-06-07",
                "sex", "1", "photourl", "http://media.example/media/head2.png");
        Activity edit = tap(tap(me("13913000021"), R.id.tv_set_up), R.id.relative_edit);
        RecyclerView babies = edit.findViewById(R.id.rv_baby_list);
        assertEquals(2, babies.getAdapter().getItemCount());
        assertEquals("安安", ((TextView) babies.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_name)).getText().toString());
        // Position 1 is the second child, 安安. Its sex "1" shows as 男.
        ActivityJobTest.tap(babies, 1);
        Activity baby = follow(edit);
        assertTrue(baby instanceof BabyDetailActivity);
        assertEquals(java.util.Arrays.asList("周小安", "男", "2021-06-07", "安安"), java.util.Arrays.asList(text(baby, R.id.et_baby_name),
                text(baby, R.id.et_baby_sex), text(baby, R.id.et_baby_birthday), text(baby, R.id.et_baby_nickname)));

        baby.findViewById(R.id.img_head).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_ll_items)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(baby).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "baby.png");
        Files.copy(new File("stubs/server/media/cover5.png").toPath(), photo.toPath());
        shadowOf(baby).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        pass(2000);
        baby.findViewById(R.id.bt_save_baby).performClick();
        pass(1000);
        assertTrue(ShadowToast.showedToast("成功"));
        assertTrue(baby.isFinishing());

        // child is the store's row, so after saving it holds the uploaded photo's URL.
        String url = child.get("photourl").getAsString();
        File uploaded = store().mediaFile(url.substring(url.lastIndexOf('/') + 1));
        assertTrue(url, uploaded != null && uploaded.length() == photo.length());
        ActivityJobTest.tap(babies, 1);
        Activity again = follow(edit);
        pass(1000);
        android.widget.ImageView head = again.findViewById(R.id.img_head);
        assertTrue(String.valueOf(head.getDrawable()), head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // the picture shown is the new photo, not the one the child had
        assertEquals(centre(android.graphics.BitmapFactory.decodeFile(photo.getPath())),
                centre(((android.graphics.drawable.BitmapDrawable) head.getDrawable()).getBitmap()));
        assertTrue(centre(android.graphics.BitmapFactory.decodeFile("stubs/server/media/head2.png")) != centre(android.graphics.BitmapFactory.decodeFile(photo.getPath())));
    }

    private static int centre(android.graphics.Bitmap bitmap) {
        // Integer division picks the middle pixel; a 101×101 bitmap gives (50, 50).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void settingsClearTheCacheAndShowTheUserAgreement() throws Exception {
        user("13913000003", "设置妈妈");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures/old.bin");
        cached.getParentFile().mkdirs();
        // 300 KiB of zero bytes in the cache, so the size text must read like "300.00KB" to match
        // the pattern.
        Files.write(cached.toPath(), new byte[300 * 1024]);
        Activity settings = tap(me("13913000003"), R.id.tv_set_up);
        assertTrue(settings instanceof MySetUpActive);
        assertTrue(text(settings, R.id.tv_cache_size), text(settings, R.id.tv_cache_size).matches("3\\d\\d\\.\\d\\dKB"));

        settings.findViewById(R.id.rl_clean_cache).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要清除缓存吗？", ((TextView) ask.findViewById(R.id.nifty_message)).getText().toString());
        // The second button confirms the clear. After it the size reads "0K" and the file is gone.
        ask.findViewById(R.id.nifty_button2).performClick();
        assertEquals("0K", text(settings, R.id.tv_cache_size));
        assertTrue(!cached.exists());

        Activity web = tap(settings, R.id.relative_service_agreement);
        assertTrue(web instanceof WebActive);
        assertTrue(AppHost.texts(web).contains("用户服务协议"));
        // The WebView's last loaded URL is fetched straight from the backend to check the page it
        // serves.
        String url = shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        assertEquals("http://app-web.example/protocol", url);
        assertTrue(get(url).contains("<h1>用户服务协议</h1>"));
    }

    @Test
    public void feedbackIsSentFromSettings() throws Exception {
        String a = user("13913000004", "反馈妈妈");
        Activity feedback = tap(tap(me("13913000004"), R.id.tv_set_up), R.id.relative_feedback);
        assertTrue(feedback instanceof FeedBackActive);
        // Only spaces count as empty. Then 201 copies of one character, built by replacing the 201
        // NUL chars, exceed the 200-character limit; neither attempt closes the screen.
        type(feedback, R.id.edit_feedback, "   ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.showedToast("请输入"));
        type(feedback, R.id.edit_feedback, new String(new char[201]).replace('\0', '长'));
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.showedToast("反馈内容不能超过200字"));
        assertTrue(!feedback.isFinishing());

        // the server no longer takes the session: its answer shows, and the text stays to send again
        type(feedback, R.id.edit_feedback, "希望多一些睡前故事 谢谢");
        // With the user's tokens dropped, the backend refuses the session. Its message shows as a
        // toast, and the screen stays open with the text still typed.
        store().dropTokens(Integer.parseInt(a));
        feedback.findViewById(R.id.btn_submit).performClick();
        pass(1000);
        assertTrue(ShadowToast.showedToast("登录已失效"));
        assertTrue(!ShadowToast.showedToast("提交成功，感谢您的反馈"));
        assertTrue(!feedback.isFinishing());

        // Putting a fresh token on the in-memory user bean lets the next submit pass without
        // logging in again.
        UserManage.instance().getUserBean().setToken(store().issueToken(Integer.parseInt(a)));
        feedback.findViewById(R.id.btn_submit).performClick();
        pass(1000);

        assertTrue(ShadowToast.showedToast("提交成功，感谢您的反馈"));
        assertTrue(feedback.isFinishing());
        // find returns a feedbacks row with this user_id; only one was sent, so it is the one just
        // submitted.
        JsonObject sent = store().find("feedbacks", "user_id", a);
        assertEquals("希望多一些睡前故事 谢谢", sent.get("content").getAsString());
    }

    @Test
    public void followAndUnfollowChangeTheCountsOnBothSides() throws Exception {
        String a = user("13913000006", "关注妈妈");
        String b = user("13913000007", "被关注爸爸");
        // b follows a, so b is row 0 of a's fans list. b's page then reads 1 followed and 0 fans.
        follows(b, a);
        Activity fans = tap(me("13913000006"), R.id.tv_fans);
        rowAt(fans, 0).performClick();
        Activity page = follow(fans);
        assertTrue(page instanceof MeInfoActive);
        assertEquals("被关注爸爸", text(page, R.id.tv_name));
        assertEquals("关注  1  |  粉丝  0", text(page, R.id.tv_Focus_fans));

        page.findViewById(R.id.tv_focus).performClick();
        pass(800);
        assertEquals("取消关注", text(page, R.id.tv_focus));
        assertEquals("关注  1  |  粉丝  1", text(page, R.id.tv_Focus_fans));
        // myFollow asks the backend directly, so this checks the stored follow and not only the
        // label. a's count goes to 1 and back to 0.
        assertEquals("1", myFollow(a));

        page.findViewById(R.id.tv_focus).performClick();
        pass(800);
        assertEquals("关注", text(page, R.id.tv_focus));
        assertEquals("关注  1  |  粉丝  0", text(page, R.id.tv_Focus_fans));
        assertEquals("0", myFollow(a));
    }

    /** The user's follow count as the stand-in's userInfo answers it. */
    private static String myFollow(String id) throws Exception {
        // The param is URL-encoded JSON for the userInfo action. user_id goes in as a bare number,
        // and the token comes from the current login. The count is read from response.myFollow as
        // a string.
        String reply = get("http://app.example/?version=v2&param=" + java.net.URLEncoder.encode("{\"action\":\"userInfo\",\"home_id\":\""
                + id + "\",\"user_id\":" + id + ",\"token\":\"" + UserManage.instance().getUserBean().getToken() + "\"}", "UTF-8"));
        return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("response").get("myFollow").getAsString();
    }

    @Test
    public void aPrivateMessageStartsFromAUsersPage() throws Exception {
        String a = user("13913000008", "发信妈妈");
        String b = user("13913000009", "收信爸爸");
        me("13913000008");
        // The user page is launched straight for b's id, and the message screen is opened from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeInfoActive.class)
                .putExtra("position", 0).putExtra("user_id", b);
        Activity page = AppHost.launch(MeInfoActive.class, intent);
        pass(500);
        Activity chat = tap(page, R.id.tv_direct_msg);
        assertTrue(chat instanceof MyDirectMsgContentActive);
        // A message of spaces must add no letter_contents row, so the row count stays the same.
        int before = store().table("letter_contents").size();
        type(chat, R.id.edit_msg, "  ");
        chat.findViewById(R.id.btn_send).performClick();
        pass(500);
        assertEquals(before, store().table("letter_contents").size());

        type(chat, R.id.edit_msg, "你好，我们的孩子同班");
        chat.findViewById(R.id.btn_send).performClick();
        pass(1000);

        assertTrue(AppHost.texts(chat).contains("你好，我们的孩子同班"));
        assertEquals("", text(chat, R.id.edit_msg));
        // The new content row is authored by a, and its letter's other party is b.
        JsonObject sent = store().find("letter_contents", "content", "你好，我们的孩子同班");
        assertEquals(a, sent.get("user_id").getAsString());
        JsonObject letter = store().find("letters", "id", sent.get("letter_id").getAsString());
        assertEquals(b, letter.get("user_two_id").getAsString());
    }

    @Test
    public void aUsersPageStillShowsThatUserWhenTheScreenIsMadeAgain() throws Exception {
        user("13913000013", "看页妈妈");
        String b = user("13913000014", "转屏爸爸");
        WorksJobTest.newPost(b, "转屏前后都是我的动态");
        me("13913000013");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeInfoActive.class)
                .putExtra("position", 0).putExtra("user_id", b);
        // A controller is used so recreate() can destroy and rebuild the page the way a
        // configuration change does. b's post must still show afterwards.
        ActivityController<MeInfoActive> page = Robolectric.buildActivity(MeInfoActive.class, intent).setup();
        pass(1000);
        assertTrue(AppHost.texts(page.get()).contains("转屏前后都是我的动态"));

        page.recreate();
        pass(1000);
        assertTrue(AppHost.texts(page.get()).contains("转屏前后都是我的动态"));
    }

    @Test
    public void followingAndFansListsAndFollowingAFanBack() throws Exception {
        String a = user("13913000010", "列表妈妈");
        String c = user("13913000011", "我关注的人");
        String d = user("13913000012", "关注我的人");
        // a follows c and d follows a. The following list shows 已关注, and the fans list offers + 关注
        // until a follows d back.
        follows(a, c);
        follows(d, a);
        Activity index = me("13913000010");

        Activity following = tap(index, R.id.tv_focus);
        assertTrue(following instanceof MyFocusAndFansActive);
        assertTrue(AppHost.texts(following).contains("全部关注"));
        assertEquals("我关注的人", rowText(following, 0, R.id.tv_name));
        assertEquals("已关注", rowText(following, 0, R.id.btn_focus));
        // The following list is closed before the fans list is opened from the same tab.
        following.finish();

        Activity fans = tap(index, R.id.tv_fans);
        assertTrue(AppHost.texts(fans).contains("全部粉丝"));
        assertEquals("关注我的人", rowText(fans, 0, R.id.tv_name));
        assertEquals("+ 关注", rowText(fans, 0, R.id.btn_focus));
        TextView button = rowAt(fans, 0).findViewById(R.id.btn_focus);
        // The button must stay readable on its rounded background both before and after its label
        // changes.
        shows(button, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        button.performClick();
        pass(800);

        assertEquals("互相关注", rowText(fans, 0, R.id.btn_focus));
        shows(button, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        assertEquals("粉丝：1", rowText(fans, 0, R.id.tv_fans_num));
        assertTrue(isFollowing(a, d));
    }

    @Test
    public void privateMessagesAreReadAndAnswered() throws Exception {
        String a = user("13913000013", "读信妈妈");
        String b = user("13913000014", "写信爸爸");
        // One letter from b to a with three messages, the last one unread. The list row shows that
        // latest text and a dot, and opening the chat sets its is_see to "1" in the store.
        String letter = row("letters", "user_id", b, "user_two_id", a).get("id").getAsString();
        row("letter_contents", "letter_id", letter, "user_id", b, "content", "明天家长会吗？", "time", "2026-12-12 08:00:00", "is_see", "1");
        row("letter_contents", "letter_id", letter, "user_id", a, "content", "是的，下午三点", "time", "2026-12-12 08:10:00", "is_see", "1");
        JsonObject unread = row("letter_contents", "letter_id", letter, "user_id", b, "content", "好的，到时见", "time", "2026-12-12 09:30:00", "is_see", "0");

        Activity list = tap(me("13913000013"), R.id.relative_direct_msg);
        assertTrue(list instanceof MyDirectMsgActive);
        assertEquals("写信爸爸", rowText(list, 0, R.id.tv_name));
        assertEquals("好的，到时见", rowText(list, 0, R.id.tv_direct_msg));
        assertEquals(View.VISIBLE, rowAt(list, 0).findViewById(R.id.tv_notice).getVisibility());
        rowAt(list, 0).performClick();
        Activity chat = follow(list);
        pass(500);
        assertTrue(AppHost.texts(chat).containsAll(java.util.Arrays.asList("明天家长会吗？", "是的，下午三点", "好的，到时见")));
        assertEquals("1", unread.get("is_see").getAsString());

        type(chat, R.id.edit_msg, "好");
        chat.findViewById(R.id.btn_send).performClick();
        pass(1000);
        assertTrue(AppHost.texts(chat).contains("好"));
        assertEquals(a, store().find("letter_contents", "content", "好").get("user_id").getAsString());
    }

    @Test
    public void aWarningIsReadAndAppealed() throws Exception {
        String a = user("13913000015", "通知妈妈");
        row("notices", "user_id", a, "type", "1", "time", "2026-12-01 08:00:00", "content", "欢迎使用", "is_see", "1");
        // A read welcome notice (type 1) and an unread warning (type 2). The warning is listed
        // first with a dot, and opening it marks it seen.
        JsonObject warning = row("notices", "user_id", a, "type", "2", "time", "2026-12-05 10:00:00", "content", "请勿发布广告", "is_see", "0");

        Activity list = tap(me("13913000015"), R.id.relative_notice);
        assertTrue(list instanceof MySystemNoticeActive);
        assertEquals("系统警告", rowText(list, 0, R.id.tv_name));
        assertEquals("系统私信", rowText(list, 1, R.id.tv_name));
        assertEquals(View.VISIBLE, rowAt(list, 0).findViewById(R.id.tv_notice).getVisibility());
        rowAt(list, 0).performClick();
        Activity notice = follow(list);
        assertTrue(notice instanceof MySystemNoticeContentActive);
        assertEquals("请勿发布广告", text(notice, R.id.tv_content));
        assertEquals("1", warning.get("is_see").getAsString());

        notice.findViewById(R.id.btn_appeal).performClick();
        Dialog appeal = ShadowDialog.getLatestDialog();
        // An empty appeal is refused with a toast. The reason is then set on the dialog's field
        // directly.
        appeal.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.showedToast("请输入申诉原因"));
        ((TextView) appeal.findViewById(R.id.edit_appeal)).setText("那是学校的活动通知");
        appeal.findViewById(R.id.btn_submit).performClick();
        pass(1000);

        assertTrue(ShadowToast.showedToast("已申诉，请等待..."));
        JsonObject complaint = store().find("complaints", "user_id", a);
        // The complaint carries the warning's id and the appeal text.
        assertEquals(warning.get("id").getAsString(), complaint.get("user_notice_id").getAsString());
        assertEquals("那是学校的活动通知", complaint.get("content").getAsString());
    }

    @Test
    public void moreUsersFromASearchAreFollowedAndOpened() throws Exception {
        String a = user("13913000016", "搜索妈妈");
        String b = user("13913000017", "星星班的爸爸");
        user("13913000018", "星星班的奶奶");
        me("13913000016");
        // 我的孩子 search › 更多用户 opens this screen with the search's key word
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUserMoreActive.class).putExtra("key_word", "星星班");
        Activity users = AppHost.launch(SearchUserMoreActive.class, intent);

        // Only the two parents whose names contain 星星班 are listed; the searching parent is not.
        assertEquals(2, ((RecyclerView) users.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("星星班的爸爸", rowText(users, 0, R.id.tv_name));
        rowAt(users, 0).findViewById(R.id.btn_focus).performClick();
        pass(800);
        // Following from the list flips the button to 取消关注 and raises that user's fan count to 1.
        assertEquals("取消关注", rowText(users, 0, R.id.btn_focus));
        assertEquals("粉丝：1", rowText(users, 0, R.id.tv_fans_num));
        assertTrue(isFollowing(a, b));

        rowAt(users, 0).performClick();
        Activity page = follow(users);
        assertTrue(page instanceof MeInfoActive);
        assertEquals("星星班的爸爸", text(page, R.id.tv_name));
    }

    @Test
    public void theCourseBookingPageOpensFromMe() throws Exception {
        user("13913000019", "预约妈妈");
        Activity web = tap(me("13913000019"), R.id.relative_curr_down);

        assertTrue(web instanceof WebActive);
        assertTrue(AppHost.texts(web).contains("课程预约"));
        String url = shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        // The 课程预约 row opens this page. Its HTML is fetched too, to check the title it serves.
        assertEquals("http://www.app.example/yuyue.php", url);
        assertTrue(get(url).contains("<h1>课程预约</h1>"));
    }

    @Test
    public void aMutedUserSeesWhyAndAppeals() throws Exception {
        String a = user("13913000020", "禁言妈妈");
        // Status "0" together with a bans row holding a shut_up reason makes the tab show the 禁言
        // tip.
        store().find("users", "id", a).addProperty("status", "0");
        row("bans", "user_id", a, "shut_up", "发布广告，禁言三天", "disable", "");
        Activity index = me("13913000020");
        assertEquals("禁言", text(index, R.id.tv_tips_banned));
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_tips_banned).getVisibility());

        index.findViewById(R.id.tv_tips_banned).performClick();
        pass(800);
        Dialog why = ShadowDialog.getLatestDialog();
        assertEquals("发布广告，禁言三天", ((TextView) why.findViewById(R.id.nifty_message)).getText().toString());
        why.findViewById(R.id.nifty_button2).performClick();
        Dialog appeal = ShadowDialog.getLatestDialog();
        appeal.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.showedToast("请输入申诉原因"));
        ((TextView) appeal.findViewById(R.id.edit_appeal)).setText("我没有发广告");
        appeal.findViewById(R.id.btn_submit).performClick();
        pass(1000);

        assertTrue(ShadowToast.showedToast("已申诉，请等待..."));
        JsonObject complaint = store().find("complaints", "user_id", a);
        // An appeal against a ban links to no notice, so user_notice_id is empty, unlike the
        // warning's appeal above.
        assertEquals("", complaint.get("user_notice_id").getAsString());
        assertEquals("我没有发广告", complaint.get("content").getAsString());
    }
}
