/*
 * Covers posting from the 我的 tab. Photos picked from the gallery are published through the upload
 * service and then appear in the feed, and a text post kept as a draft can be deleted, or reopened
 * and published. The helpers replay what the system does around the app: a gallery result carrying
 * file URIs, running the started upload service, and the activity result the draft box waits for.
 * Each test logs in its own parent through AccountJobTest, whose index activity all helpers act
 * on, and logOut() clears the user from UserManage.instance() afterwards.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.MyDraftActive;
import com.galdavik.mychild.activity.PublishedActive;
import com.galdavik.mychild.db.operation.DraftOperation;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.Store;

/** Publishing a post through UploadService, and keeping a post as a draft to continue or delete it. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobTest {

    @After
    public void logOut() {
        // Also empties the saved user list, so the next test's login starts with no users.
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /** 我的 › the publish button › an item of its menu (0 camera, 1 gallery, 2 text). */
    static void publishMenu(int item) throws Exception {
        // Acts on the home activity kept in AccountJobTest.index, so a login through
        // AccountJobTest must come first.
        Activity index = AccountJobTest.index;
        index.findViewById(R.id.rb_my).performClick();
        pass(800);
        // On the 我的 tab, btn_signIn opens the publish popup, and its rows are picked by position.
        index.findViewById(R.id.btn_signIn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_ll_items)).getChildAt(item).performClick();
    }

    /** The gallery hands back copies of the given media files as the user's pick; the app then opens the editor. */
    static Activity pickFromGallery(String... media) throws Exception {
        // Write storage is granted before the gallery item is tapped. The next activity started
        // for a result is then taken to be the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        publishMenu(1);
        Activity index = AccountJobTest.index;
        ShadowActivity.IntentForResult pick = shadowOf(index).getNextStartedActivityForResult();
        ClipData clip = null;
        for (int i = 0; i < media.length; i++) {
            // Each copy gets its index as a prefix, so repeated names in one call get distinct
            // targets; Files.copy without options fails if the target already exists.
            File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), i + "_" + media[i]);
            Files.copy(new File("stubs/server/media", media[i]).toPath(), copy.toPath());
            // The first URI creates the ClipData with an empty label and the rest are added as
            // items, so a multi-select result carries all of them.
            if (clip == null) {
                clip = ClipData.newRawUri("", Uri.fromFile(copy));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(copy)));
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // The result is handed back by hand for the pending request, and only then does the app
        // open the editor.
        shadowOf(index).receiveResult(pick.intent, Activity.RESULT_OK, result);
        Activity editor = follow(index);
        assertTrue(editor instanceof PublishedActive);
        return editor;
    }

    /** The editor's send button; the device then runs the upload service it starts. */
    static void send(Activity editor) throws Exception {
        // Robolectric only records started services, so they are run here before waiting 3000 ms
        // for the upload.
        shadowOf(editor).clickMenuItem(R.id.action_send);
        AppHost.runStartedServices();
        pass(3000);
    }

    static JsonObject lastPost() throws Exception {
        // The newest post is the last row of works; with no rows, get(size - 1) throws.
        List<JsonObject> works = AppHost.backend().store().table("works");
        return works.get(works.size() - 1);
    }

    /** The toolbar's back arrow. */
    static void tapBack(Activity activity) {
        Toolbar bar = activity.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, and the navigation arrow is one of
        // them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }

    static Activity writeAndKeepDraft(String text) throws Exception {
        publishMenu(2);
        Activity editor = follow(AccountJobTest.index);
        type(editor, R.id.ed_msg, text);
        tapBack(editor);
        // The back press raises a popup, and its item 0 keeps the text as a draft.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_ll_items)).getChildAt(0).performClick();
        return editor;
    }

    @Test
    public void twoPhotosArePublishedPubliclyAndShowInTheFeed() throws Exception {
        Store store = AppHost.backend().store();
        AccountJobTest.login(AccountJobTest.newParent("13900001410"), "old-pass");
        Activity editor = pickFromGallery("cover1.png", "cover2.png");
        // Two picked photos give three items in the editor's grid.
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        type(editor, R.id.ed_msg, "两张新照片");
        // One tap on tv_set_private, after which the stored post has is_private "0".
        editor.findViewById(R.id.tv_set_private).performClick();

        send(editor);

        assertTrue(ShadowToast.showedToast("发布成功"));
        JsonObject post = lastPost();
        assertEquals("两张新照片", post.get("content").getAsString());
        assertEquals("0", post.get("is_private").getAsString());
        assertEquals(2, post.getAsJsonArray("images").size());
        String url = post.getAsJsonArray("images").get(1).getAsString();
        // The upload is checked by size. The last path segment of the second image URL names the
        // stored file, and its length must equal that of cover2.png.
        assertEquals(new File("stubs/server/media/cover2.png").length(), store.mediaFile(url.substring(url.lastIndexOf('/') + 1)).length());
        AccountJobTest.index.findViewById(R.id.relative_mychild).performClick();
        Activity feed = follow(AccountJobTest.index);
        pass(1000);
        // Tab 1 of the works feed must list the new post, with its author and two pictures.
        View row = WorksJobTest.row(WorksJobTest.tab(feed, 1), "两张新照片");
        assertEquals("测试家长", WorksJobTest.text(row, R.id.tv_name));
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.pic_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void aDraftIsKeptDeletedOrContinuedAndPublished() throws Exception {
        AccountJobTest.login(AccountJobTest.newParent("13900001411"), "old-pass");
        // Existing drafts are deleted so the counts below start from zero.
        DraftOperation.deleteDraftList();
        Activity editor = writeAndKeepDraft("草稿：宝宝学会了翻身");
        assertTrue(editor.isFinishing());
        // Keeping the draft closes the editor with result code 991.
        assertEquals(991, shadowOf(editor).getResultCode());
        writeAndKeepDraft("草稿：不要了");

        AccountJobTest.index.findViewById(R.id.relative_draft_box).performClick();
        Activity drafts = follow(AccountJobTest.index);
        assertTrue(drafts instanceof MyDraftActive);
        RecyclerView list = drafts.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AppHost.texts(drafts).contains("刚刚"));
        // Deleting row 1 removes the second draft from the database, and row 0 keeps the first
        // text.
        list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, DraftOperation.queryDraftList().size());

        list.getChildAt(0).findViewById(R.id.relative_view).performClick();
        // The draft opens for a result. After sending, that result is delivered to drafts by hand
        // with the editor's own result code, and the list refreshes from it.
        ShadowActivity.IntentForResult open = shadowOf(drafts).getNextStartedActivityForResult();
        Activity again = follow(drafts);
        assertEquals("草稿：宝宝学会了翻身", WorksJobTest.text(again.getWindow().getDecorView(), R.id.ed_msg));
        send(again);
        shadowOf(drafts).receiveResult(open.intent, shadowOf(again).getResultCode(), null);

        assertEquals("草稿：宝宝学会了翻身", lastPost().get("content").getAsString());
        // Publishing the reopened draft removes it from both the database and the list.
        assertTrue(DraftOperation.queryDraftList().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
