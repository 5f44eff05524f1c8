/*
 * Exercises the My Child feed against the backend store reached through AppHost: the four feed
 * tabs, rebuilding the feed screen, reading and acting on a post, the owner's and a reader's
 * menus, reporting and search. The static helpers are shared with other test classes. openFeed
 * signs in and navigates to the feed. tab and row reach a tab's list and a bound row by its text.
 * newPost and userId write or read store rows directly, and openPost and popup open a post screen
 * and look inside the latest popup. logOut runs after each test so the next one starts with nobody
 * signed in.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.MyChildInfoActive;
import com.galdavik.mychild.activity.MyChildSearchActive;
import com.galdavik.mychild.activity.SearchMyChildMoreActive;
import com.galdavik.mychild.activity.me.MyChildActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;

/** Browsing the My Child feed, reading a post and acting on it, and searching people and posts. */
@RunWith(RobolectricTestRunner.class)
public class WorksJobTest {

    /**
     * Tests sign in with different accounts, and the UserManage instance keeps the signed-in user
     * and saved users between tests, so without this one test's login would carry into the next.
     */
    @After
    public void logOut() {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /** 我的 › My Child, logged in with the account. */
    static Activity openFeed(String account, String password) throws Exception {
        // Goes through home's "my" tab and then the My Child row; the feed is returned only after
        // a wait, because callers read its rows at once.
        AccountJobTest.login(account, password);
        AccountJobTest.index.findViewById(R.id.rb_my).performClick();
        pass(800);
        AccountJobTest.index.findViewById(R.id.relative_mychild).performClick();
        Activity feed = follow(AccountJobTest.index);
        assertTrue(feed instanceof MyChildActivity);
        pass(1000);
        return feed;
    }

    /** The list of a feed tab: 0 mine, 1 parents, 2 teachers, 3 schools. */
    static RecyclerView tab(Activity feed, int position) {
        // The feed screen's first fragment hosts a ViewPager, and each page is found by the tag
        // FragmentPagerAdapter gives it, "android:switcher:<pager id>:<position>". If that page
        // has not been created, findFragmentByTag returns null and getView throws.
        Fragment host = ((FragmentActivity) feed).getSupportFragmentManager().getFragments().get(0);
        Fragment page = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return page.getView().findViewById(R.id.base_list);
    }

    /** The row showing the words, drawn as it looks when the user scrolls to it; null if none. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, String words) {
        // Each item gets a fresh holder that is created and bound here, so rows that are not laid
        // out are found too, and the list's own children are left untouched. The first row whose
        // content text contains the words wins. A view type without tv_content would throw.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (text(holder.itemView, R.id.tv_content).contains(words)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Throws if no view under the given one has the id, or if that view is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A public text post of the user in the stand-in's state, for a test that changes it. */
    static String newPost(String userId, String content) throws Exception {
        // Builds a works row with a new id from the store's counter for that table. The row has
        // type "1", no images and no video, and is public, published and not pinned. It is added
        // straight to the table and its id is returned as text, so screens that are already open
        // show it only after they load again.
        Store store = AppHost.backend().store();
        JsonObject w = new JsonObject();
        w.addProperty("id", store.nextId("works"));
        w.addProperty("user_id", userId);
        w.addProperty("content", content);
        w.addProperty("type", "1");
        w.add("images", new JsonArray());
        w.addProperty("video", "");
        w.addProperty("is_private", "0");
        w.addProperty("is_publish", "1");
        w.addProperty("top", "0");
        w.addProperty("time", "2026-12-20 10:00");
        store.table("works").add(w);
        return w.get("id").getAsString();
    }

    static String userId(String mobile) throws Exception {
        // Returns the id of the user with that phone number. find returns null when no row
        // matches, so an unknown number throws here.
        return AppHost.backend().store().find("users", "mobile", mobile).get("id").getAsString();
    }

    static Activity openPost(String id) throws Exception {
        // The post screen takes the post id from the "id" extra; the wait lets it load before the
        // caller reads its views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyChildInfoActive.class).putExtra("id", id);
        Activity post = AppHost.launch(MyChildInfoActive.class, intent);
        pass(1000);
        return post;
    }

    static View popup(int id) {
        // Searches the most recent popup window, so it must follow the click that opened the
        // wanted popup; otherwise an earlier popup is searched.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView().findViewById(id);
    }

    @Test
    public void theFeedShowsMyPostsAndThePublicPostsOfParentsTeachersAndSchools() throws Exception {
        Activity feed = openFeed("13800000001", "123456");

        // Tab 0 holds the user's own posts, including a private one with its marker and one with
        // the sold-out marker. Tabs 1 to 3 hold other groups' public posts, so the user's posts
        // are absent from tab 1 and a parent's post is absent from the teacher tab.
        assertTrue(AppHost.texts(feed).contains("亲子阅读月"));
        View hidden = row(tab(feed, 0), "只给自己看的成长记录");
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.iv_is_private).getVisibility());
        assertEquals(View.VISIBLE, row(tab(feed, 0), "宝宝的第一幅画").findViewById(R.id.tv_is_sold_out).getVisibility());
        assertEquals("喜欢(1)", text(row(tab(feed, 0), "今天宝宝第一次自己穿鞋子"), R.id.tv_like));
        assertEquals("李爸爸", text(row(tab(feed, 1), "女儿今天学会了骑自行车"), R.id.tv_name));
        assertEquals("王妈妈", text(row(tab(feed, 1), "周末带宝宝去公园放风筝"), R.id.tv_name));
        assertNull(row(tab(feed, 1), "只给自己看的成长记录"));
        assertNull(row(tab(feed, 1), "宝宝的第一幅画"));
        assertEquals("李老师", text(row(tab(feed, 2), "大班的孩子们在排练新年合唱"), R.id.tv_name));
        assertNull(row(tab(feed, 2), "女儿今天学会了骑自行车"));
        assertEquals("阳光幼儿园 东校区", text(row(tab(feed, 3), "阳光幼儿园开放日"), R.id.tv_name));

        // Clicking a row's line_view opens that post's detail screen, which shows the full text.
        row(tab(feed, 3), "阳光幼儿园开放日").findViewById(R.id.line_view).performClick();
        Activity post = follow(feed);
        assertTrue(post instanceof MyChildInfoActive);
        assertTrue(AppHost.texts(post).contains("阳光幼儿园开放日，欢迎家长来参观"));
    }

    @Test
    public void theFeedComesBackWhenTheScreenIsMadeAgainAndItsTabsStillRefresh() throws Exception {
        AccountJobTest.login("13800000001", "123456");
        // Sets up the feed screen directly rather than by navigation, then recreates it as on a
        // configuration change. controller.get returns the new instance, so the lookups below
        // reach the rebuilt fragments.
        ActivityController<MyChildActivity> controller = Robolectric.buildActivity(MyChildActivity.class).setup();
        pass(1000);
        controller.recreate();
        pass(1000);
        Activity feed = controller.get();
        assertEquals("李爸爸", text(row(tab(feed, 1), "女儿今天学会了骑自行车"), R.id.tv_name));

        // A post by the same parent is added to the store after the feed has loaded. It can appear
        // only after tab 1 is selected and a refresh runs, which shows that the rebuilt tabs still
        // send requests.
        String author = AppHost.backend().store().find("works", "content", "女儿今天学会了骑自行车").get("user_id").getAsString();
        newPost(author, "第一次自己整理书包");
        ((ViewPager) feed.findViewById(R.id.view_pager)).setCurrentItem(1);
        pass(300);
        ((SmartRefreshLayout) feed.findViewById(R.id.swipeRefreshLayout)).autoRefresh();
        pass(1500);
        assertEquals("李爸爸", text(row(tab(feed, 1), "第一次自己整理书包"), R.id.tv_name));
    }

    @Test
    public void aReaderLikesCollectsCommentsRepliesDeletesHisCommentAndShares() throws Exception {
        Store store = AppHost.backend().store();
        // A new parent account acts on a fresh post by user "1", so the like and collect counts
        // start at zero and the store rows can be matched to this account.
        AccountJobTest.login(AccountJobTest.newParent("13900001401"), "old-pass");
        String me = userId("13900001401");
        String id = newPost("1", "宝宝今天第一次画了太阳");
        Activity post = openPost(id);
        assertTrue(AppHost.texts(post).contains("王妈妈"));

        // Each click sends a request; the counts are read only after both waits.
        post.findViewById(R.id.line_like).performClick();
        pass(800);
        post.findViewById(R.id.line_sub).performClick();
        pass(800);
        assertEquals("喜欢(1)", text(post.getWindow().getDecorView(), R.id.tv_like));
        assertEquals("收藏(1)", text(post.getWindow().getDecorView(), R.id.tv_sub));
        assertEquals(me, store.find("likes", "works_id", id).get("user_id").getAsString());
        assertEquals(me, store.find("collects", "works_id", id).get("user_id").getAsString());

        // The list has header views, which the count check further down subtracts, so child 1 is
        // the first comment row. Clicking it turns the next comment into a reply to that comment's
        // author.
        post.findViewById(R.id.line_comment).performClick();
        type(post, R.id.edit_comment, "好可爱");
        post.findViewById(R.id.btn_send_comment).performClick();
        pass(1500);
        ListView comments = post.findViewById(R.id.comment_listview);
        comments.getChildAt(1).performClick();
        assertEquals("回复 测试家长", ((EditText) post.findViewById(R.id.edit_comment)).getHint().toString());
        type(post, R.id.edit_comment, "再说一句");
        post.findViewById(R.id.btn_send_comment).performClick();
        pass(1500);
        // After the reply is sent the count reads two, and child 1 now holds the reply with its
        // reply marker, so the newest comment is listed first.
        assertEquals("评论(2)", text(post.getWindow().getDecorView(), R.id.tv_comment));
        assertEquals("再说一句", text(comments.getChildAt(1), R.id.tv_comment_msg));
        assertEquals(View.VISIBLE, comments.getChildAt(1).findViewById(R.id.tv_reply).getVisibility());

        // Long-clicking one's own comment opens a popup with delete. After the reply is deleted,
        // one comment is left in the adapter, in the count and in the store, and it is the first
        // comment.
        comments.getChildAt(1).performLongClick();
        popup(R.id.tv_delete_comment).performClick();
        pass(1500);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals(1, comments.getAdapter().getCount() - comments.getHeaderViewsCount());
        assertEquals("评论(1)", text(post.getWindow().getDecorView(), R.id.tv_comment));
        assertEquals("好可爱", store.find("comments", "works_id", id).get("content").getAsString());

        // Share goes through a chooser that wraps a send intent. Its text is the post content,
        // then a line with the author's name, then a link that ends with the post id.
        post.findViewById(R.id.line_share).performClick();
        pass(1000);
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("宝宝今天第一次画了太阳\n王妈妈的动态\nhttp://www.app.example/works?id=" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theOwnerPinsMakesPrivateAndDeletesHisPost() throws Exception {
        Store store = AppHost.backend().store();
        // The account owns the new post, so the toolbar menu offers pin, privacy and delete.
        AccountJobTest.login(AccountJobTest.newParent("13900001402"), "old-pass");
        String id = newPost(userId("13900001402"), "我们的第一次露营");
        Activity post = openPost(id);

        post.findViewById(R.id.iv_toolbar_right).performClick();
        assertEquals("置顶", text(popup(R.id.tv_stick), R.id.tv_stick));
        popup(R.id.tv_stick).performClick();
        pass(1500);
        assertTrue(ShadowToast.showedToast("修改成功"));
        // Pinning replaces the "0" in the top field with a longer value, so a length above 1 means
        // pinned; the menu label then changes to unpin.
        assertTrue(store.find("works", "id", id).get("top").getAsString().length() > 1);

        post.findViewById(R.id.iv_toolbar_right).performClick();
        assertEquals("取消置顶", text(popup(R.id.tv_stick), R.id.tv_stick));
        assertEquals("设为私密", text(popup(R.id.tv_setup_status), R.id.tv_setup_status));
        // Making the post private sets is_private to "1" and keeps the pin, and the label then
        // offers making it public.
        popup(R.id.tv_setup_status).performClick();
        pass(1500);
        assertEquals("1", store.find("works", "id", id).get("is_private").getAsString());
        assertTrue(store.find("works", "id", id).get("top").getAsString().length() > 1);

        post.findViewById(R.id.iv_toolbar_right).performClick();
        assertEquals("设为公开", text(popup(R.id.tv_setup_status), R.id.tv_setup_status));
        // Deleting shows a toast, closes the post screen and removes the row from the store.
        popup(R.id.tv_delete).performClick();
        pass(1500);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertTrue(post.isFinishing());
        assertNull(store.find("works", "id", id));
    }

    @Test
    public void someoneElsesPostIsReportedWithAReason() throws Exception {
        Store store = AppHost.backend().store();
        AccountJobTest.login(AccountJobTest.newParent("13900001403"), "old-pass");
        // The post belongs to user "3", not to the signed-in account, so the menu offers report.
        String id = newPost("3", "老师带孩子们种向日葵");
        Activity post = openPost(id);
        post.findViewById(R.id.iv_toolbar_right).performClick();
        popup(R.id.tv_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();

        // Submit first requires a reason, and then requires text when the "other" reason is
        // chosen. Neither refused attempt stores a report. Once text is filled in, the report is
        // stored with that text and the dialog closes.
        report.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.showedToast("请选择检举原因"));
        report.findViewById(R.id.checkbox_other).performClick();
        report.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowToast.showedToast("请填写检举内容"));
        assertNull(store.find("reports", "works_id", id));
        ((EditText) report.findViewById(R.id.edit_other)).setText("盗用了我的照片");
        report.findViewById(R.id.btn_submit).performClick();
        pass(1000);

        assertTrue(ShadowToast.showedToast("举报成功"));
        assertFalse(report.isShowing());
        assertEquals("盗用了我的照片", store.find("reports", "works_id", id).get("content").getAsString());
    }

    @Test
    public void searchFindsPeopleAndPostsAndShowsMorePosts() throws Exception {
        Activity feed = openFeed("13800000001", "123456");
        // The search box sits on tab 0's page, which is reached through the same pager tag that
        // tab uses.
        Fragment host = ((FragmentActivity) feed).getSupportFragmentManager().getFragments().get(0);
        host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0")
                .getView().findViewById(R.id.relative_search_view).performClick();
        Activity search = follow(feed);
        assertTrue(search instanceof MyChildSearchActive);

        EditText field = search.findViewById(R.id.edit_search);
        field.requestFocus();
        // the device tells the screen which view has the focus
        shadowOf(search).setCurrentFocus(field);
        // Each search runs through the keyboard's search action. The seen texts go into the assert
        // message so that a failure shows them. One character matches both a parent and a teacher.
        // A school name matches both campuses and the open-day post but not the teacher.
        field.setText("李");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(1500);
        List<String> seen = AppHost.texts(search);
        assertTrue(seen.toString(), seen.contains("李爸爸") && seen.contains("李老师"));
        field.setText("阳光");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(1500);
        seen = AppHost.texts(search);
        assertTrue(seen.toString(), seen.contains("阳光幼儿园 东校区") && seen.contains("阳光幼儿园 西校区"));
        assertFalse(seen.contains("李老师"));
        assertTrue(seen.contains("阳光幼儿园开放日，欢迎家长来参观"));

        // The more-posts button opens a separate results screen that loads the same matching post.
        search.findViewById(R.id.btn_work_more).performClick();
        Activity more = follow(search);
        assertTrue(more instanceof SearchMyChildMoreActive);
        pass(1000);
        assertTrue(AppHost.texts(more).contains("阳光幼儿园开放日，欢迎家长来参观"));
    }
}
