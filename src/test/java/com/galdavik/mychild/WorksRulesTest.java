/*
 * Checks the limits of the My Child feed and its publishing flow: what the server and the editor
 * refuse, how many photos a post keeps, and how videos, pins, ended sessions, blank comments,
 * empty searches and old drafts are handled. Most tests sign up a fresh parent through
 * AccountJobTest, so the store holds nothing of that account at the start. They then drive screens
 * with the PublishJobTest and WorksJobTest helpers and check both the screens and the store rows.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MyChildSearchActive;
import com.galdavik.mychild.activity.MyDraftActive;
import com.galdavik.mychild.db.entity.Draft;
import com.galdavik.mychild.db.operation.DraftOperation;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The rules that the My Child feed and publishing rest on: what a post may hold, who may act, what the screens refuse. */
@RunWith(RobolectricTestRunner.class)
public class WorksRulesTest {

    /**
     * Same cleanup as the feed tests: after each test it signs out and empties the saved users, so
     * tests do not share a login.
     */
    @After
    public void logOut() {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    @Test
    public void anEmptyPostIsRefusedWithTheServersMessage() throws Exception {
        AccountJobTest.login(AccountJobTest.newParent("13900001420"), "old-pass");
        String me = WorksJobTest.userId("13900001420");
        // Item 2 of the publish menu opens the editor from home. Sending with nothing entered must
        // bring back the refusal as a toast and store no works row for this account.
        PublishJobTest.publishMenu(2);
        Activity editor = follow(AccountJobTest.index);

        PublishJobTest.send(editor);

        assertTrue(ShadowToast.showedToast("发布内容不能为空"));
        assertNull(AppHost.backend().store().find("works", "user_id", me));
    }

    @Test
    public void theGalleryKeepsAtMostNinePhotosForAPost() throws Exception {
        AccountJobTest.login(AccountJobTest.newParent("13900001421"), "old-pass");
        // Ten files are picked. The editor keeps nine and shows no add cell once it is full, and
        // the sent post carries nine images.
        Activity editor = PublishJobTest.pickFromGallery("cover1.png", "cover2.png", "cover3.png", "cover4.png", "cover5.png",
                "cover6.png", "head1.png", "head2.png", "head3.png", "bg1.png");
        // nine pictures and no "add" cell
        assertEquals(9, ((RecyclerView) editor.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        PublishJobTest.send(editor);

        assertEquals(9, PublishJobTest.lastPost().getAsJsonArray("images").size());
    }

    @Test
    public void aVideoIsPublishedAsOnePostPrivateUnlessMadePublic() throws Exception {
        AccountJobTest.login(AccountJobTest.newParent("13900001422"), "old-pass");
        // A single video file makes the editor show its video area. The post is stored with type
        // "3" and the video path. It shows in the account's own tab with the private marker and a
        // play icon, and is absent from the parents' tab.
        Activity editor = PublishJobTest.pickFromGallery("video1.mp4");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.relative_video).getVisibility());
        type(editor, R.id.ed_msg, "第一次游泳");

        PublishJobTest.send(editor);

        JsonObject post = PublishJobTest.lastPost();
        assertEquals("3", post.get("type").getAsString());
        assertTrue(post.get("video").getAsString().endsWith("video1.mp4"));
        // The feed is opened from the home screen, which is still there after sending.
        AccountJobTest.index.findViewById(R.id.relative_mychild).performClick();
        Activity feed = follow(AccountJobTest.index);
        pass(1000);
        View mine = WorksJobTest.row(WorksJobTest.tab(feed, 0), "第一次游泳");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_is_private).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_start_video).getVisibility());
        assertNull(WorksJobTest.row(WorksJobTest.tab(feed, 1), "第一次游泳"));
    }

    @Test
    public void aPinnedPostLeadsMyFeed() throws Exception {
        AccountJobTest.login(AccountJobTest.newParent("13900001423"), "old-pass");
        String me = WorksJobTest.userId("13900001423");
        // Two posts are made, the older one first. Pinning the older one must put it in the first
        // row of tab 0, ahead of the newer one.
        String older = WorksJobTest.newPost(me, "旧的一条");
        WorksJobTest.newPost(me, "新的一条");
        Activity post = WorksJobTest.openPost(older);
        post.findViewById(R.id.iv_toolbar_right).performClick();
        WorksJobTest.popup(R.id.tv_stick).performClick();
        pass(1500);

        // The feed is opened after the pin so that it loads the new order.
        AccountJobTest.index.findViewById(R.id.rb_my).performClick();
        pass(800);
        AccountJobTest.index.findViewById(R.id.relative_mychild).performClick();
        Activity feed = follow(AccountJobTest.index);
        pass(1000);
        assertEquals("旧的一条", WorksJobTest.text(WorksJobTest.tab(feed, 0).getChildAt(0), R.id.tv_content));
    }

    @Test
    public void aSessionEndedElsewhereSendsALikeToTheLoginScreen() throws Exception {
        Store store = AppHost.backend().store();
        AccountJobTest.login(AccountJobTest.newParent("13900001424"), "old-pass");
        Activity post = WorksJobTest.openPost("7");
        // The account's tokens are removed from the store after the post screen is open. The like
        // that follows must sign the user out, open the login screen and close the post screen.
        store.dropTokens(Integer.parseInt(WorksJobTest.userId("13900001424")));

        post.findViewById(R.id.line_like).performClick();
        pass(1000);

        assertTrue(follow(post) instanceof LoginActive);
        assertFalse(UserManage.instance().isLogin());
        assertTrue(post.isFinishing());
    }

    @Test
    public void aBlankCommentIsNotSentAndOnlyMyOwnCommentsOfferDelete() throws Exception {
        Store store = AppHost.backend().store();
        AccountJobTest.login(AccountJobTest.newParent("13900001425"), "old-pass");
        // The comment count is taken first, so the check does not depend on comments left by other
        // tests. A comment of spaces only must not be stored.
        int comments = store.table("comments").size();
        Activity post = WorksJobTest.openPost("1");

        post.findViewById(R.id.line_comment).performClick();
        type(post, R.id.edit_comment, "   ");
        post.findViewById(R.id.btn_send_comment).performClick();
        pass(1000);
        ((ListView) post.findViewById(R.id.comment_listview)).getChildAt(1).performLongClick();

        // The fresh account has written no comments and the blank one was not stored, so child 1
        // is someone else's comment; long-clicking it must open no popup at all.
        assertEquals(comments, store.table("comments").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void searchAsksForAKeywordAndSaysWhenNothingIsFound() throws Exception {
        // The return value is not used; only the call matters before the search screen is launched
        // on its own.
        AppHost.backend();
        Activity search = AppHost.launch(MyChildSearchActive.class);
        EditText field = search.findViewById(R.id.edit_search);
        // Focus is set the same way as in the feed search test, so that the editor action reaches
        // the screen.
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field);

        // An empty field brings the keyword prompt at once, with no wait. A word with no matches
        // brings the nothing-found toast after the wait.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ShadowToast.showedToast("请输入关键字"));
        field.setText("恐龙");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(1500);
        assertTrue(ShadowToast.showedToast("没有搜索到相关内容"));
    }

    @Test
    public void leavingAnEmptyEditorKeepsNoDraft() throws Exception {
        AccountJobTest.login(AccountJobTest.newParent("13900001426"), "old-pass");
        // Drafts are counted first. Backing out of an untouched editor closes it and leaves the
        // count unchanged.
        int drafts = DraftOperation.queryDraftList().size();
        PublishJobTest.publishMenu(2);
        Activity editor = follow(AccountJobTest.index);

        PublishJobTest.tapBack(editor);

        assertTrue(editor.isFinishing());
        assertEquals(drafts, DraftOperation.queryDraftList().size());
    }

    @Test
    public void draftsOlderThanTenHoursAreDroppedWhenTheBoxOpens() throws Exception {
        AccountJobTest.login(AccountJobTest.newParent("13900001427"), "old-pass");
        // The draft table is emptied. Two drafts are then stored with creation times 11 and 9
        // hours back, which is 39,600,000 ms and 32,400,000 ms before now. Opening the box must
        // list only one draft, and the first draft left in the table must be the 9-hour one.
        DraftOperation.deleteDraftList();
        for (long hours : new long[]{11, 9}) {
            Draft draft = new Draft();
            draft.setContent(hours + "小时前的草稿");
            draft.setCreate_time(System.currentTimeMillis() - hours * 3600_000);
            draft.setResources("");
            draft.setType("0");
            draft.setPictureType("");
            DraftOperation.addOrUpdateDraft(draft);
        }

        Activity box = AppHost.launch(MyDraftActive.class);

        assertEquals(1, ((RecyclerView) box.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("9小时前的草稿", DraftOperation.queryDraftList().get(0).getContent());
    }
}
