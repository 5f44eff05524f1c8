/*
 * Robolectric tests of the pages about a user's posts: the comments and likes others left on them,
 * the posts the user collected, and a user's home page with its post, photo and video tabs. The
 * helpers here write posts, comments and likes straight into the backend's tables. Each post made
 * is recorded in made, so the after-method can remove it along with every row that points at it. A
 * test logs in with me, opens a tile with tap, lets queued work run with pass, and reads rows by
 * binding them through rowAt, then checks both the screen and the stored tables.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.MeJobTest.me;
import static com.galdavik.mychild.MeJobTest.row;
import static com.galdavik.mychild.MeJobTest.store;
import static com.galdavik.mychild.MeJobTest.tap;
import static com.galdavik.mychild.MeJobTest.user;
import static com.galdavik.mychild.WorksJobTest.tab;
import static com.galdavik.mychild.WorksJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.activity.MyChildInfoActive;
import com.galdavik.mychild.activity.MyCommentActive;
import com.galdavik.mychild.activity.MyLikeActive;
import com.galdavik.mychild.activity.MySubActive;
import com.galdavik.mychild.fragment.me.MeFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A user's home page with its photo and video albums, the comments and likes on my posts, and my collected posts. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsJobTest {

    /** Posts this class made; the feed tests that share the stand-in page through the public posts. */
    private static final List<String> made = new ArrayList<>();

    /**
     * Besides logging out, removes every works row this class created and each comments, likes and
     * collects row tied to one of them, then forgets the ids. Without this, other tests that read
     * the shared public posts would see these posts.
     */
    @After
    public void logOut() throws Exception {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
        for (String table : new String[]{"works", "comments", "likes", "collects"}) {
            // Works rows are matched on their own id and the other three tables on works_id. Every
            // row in those tables must carry that key, since a missing key would make getAsString
            // fail.
            store().table(table).removeIf(row -> made.contains(row.get("works".equals(table) ? "id" : "works_id").getAsString()));
        }
        made.clear();
    }

    /** A post of the user in the stand-in's state: pictures, a video or neither. */
    static String post(String userId, String content, String time, String video, String... images) throws Exception {
        // The post is created through WorksJobTest and then reshaped in place. Its id goes into
        // made straight away, so cleanup finds it even if a later step throws.
        String id = WorksJobTest.newPost(userId, content);
        made.add(id);
        JsonObject w = store().find("works", "id", id);
        JsonArray pictures = new JsonArray();
        for (String image : images) {
            pictures.add(image);
        }
        w.add("images", pictures);
        w.addProperty("video", video);
        // Type follows the media. Any non-empty video gives 3, otherwise one or more images give
        // 2, and no media gives 1. A post with a video and two images is type 3. The video
        // argument must not be null.
        w.addProperty("type", !video.isEmpty() ? "3" : images.length > 0 ? "2" : "1");
        w.addProperty("time", time);
        return id;
    }

    /**
     * A top-level comment, with empty reply fields, stored as unread (is_see 0). An unread row is
     * what the badge checks in these tests expect to see.
     */
    static JsonObject comment(String worksId, String userId, String content) throws Exception {
        return row("comments", "works_id", worksId, "user_id", userId, "reply_id", "", "user_two_id", "", "content", content,
                "time", "2026-12-20 11:00", "is_see", "0");
    }

    /**
     * A like on the post itself rather than on one of its comments, also stored as unread.
     */
    static JsonObject like(String worksId, String userId) throws Exception {
        return row("likes", "works_id", worksId, "user_id", userId, "works_comment_id", "", "time", "2026-12-20 12:00", "is_see", "0");
    }

    /** The list's row at the position, drawn as it looks when the user scrolls to it. */
    @SuppressWarnings("unchecked")
    static View rowAt(RecyclerView list, int position) {
        // The unchecked cast treats the list's adapter as one over plain ViewHolders, so it can be
        // driven directly.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A new holder is created and bound outside the list, so rows beyond the laid-out ones can
        // be read. Each call binds a new view, which is why tests fetch the row again after a
        // change instead of keeping the old view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static RecyclerView list(Activity screen) {
        // base_list is the list id shared by the comment, like and collection screens.
        return screen.findViewById(R.id.base_list);
    }

    /** Pulls the 我的 tab down, which asks again for the unread counts. */
    static void refreshMe(Activity index) throws Exception {
        // Looks for the MeFragment among the host's fragments. If none is attached, nothing is
        // refreshed, but the wait below still runs.
        for (Fragment f : ((FragmentActivity) index).getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                ((MeFragment) f).autoRefresh();
            }
        }
        // Gives the unread-count requests time to come back before the badges are checked.
        pass(1000);
    }

    @Test
    public void commentsOnMyPostsAreReadAndDeleted() throws Exception {
        String a = user("13914500001", "晒娃妈妈");
        String b = user("13914500002", "留言爸爸");
        String id = post(a, "宝宝会走路了", "2026-12-20 10:00", "");
        JsonObject first = comment(id, b, "真厉害");
        comment(id, b, "恭喜恭喜");
        Activity index = me("13914500001");
        // Two unread comments on the user's post make the comment badge visible on the 我的 page.
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_comment_notice).getVisibility());

        Activity comments = tap(index, R.id.relative_comment);
        assertTrue(comments instanceof MyCommentActive);
        assertEquals(2, list(comments).getAdapter().getItemCount());
        // Position 0 holds the comment added second, so the list runs newest first.
        View newest = rowAt(list(comments), 0);
        assertEquals("留言爸爸", text(newest, R.id.tv_name));
        assertEquals("恭喜恭喜", text(newest, R.id.tv_comment));
        assertEquals("宝宝会走路了", text(newest, R.id.tv_content));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_notice).getVisibility());
        // Tapping the avatar opens the commenter's own page.
        newest.findViewById(R.id.iv_head).performClick();
        Activity commenter = follow(comments);
        pass(800);
        assertEquals("留言爸爸", MeJobTest.text(commenter, R.id.tv_name));
        newest.findViewById(R.id.relative_view).performClick();
        pass(800);
        Activity opened = follow(comments);
        assertTrue(opened instanceof MyChildInfoActive);
        assertTrue(AppHost.texts(opened).contains("宝宝会走路了"));
        // Opening the post marks that comment as seen, so a fresh bind of row 0 shows no unread
        // mark.
        assertEquals(View.GONE, rowAt(list(comments), 0).findViewById(R.id.tv_notice).getVisibility());

        // Deletes row 1, the older comment. After a refresh the badge is gone, because the comment
        // that is left was already seen.
        rowAt(list(comments), 1).findViewById(R.id.btn_delete).performClick();
        pass(800);
        assertEquals(1, list(comments).getAdapter().getItemCount());
        refreshMe(index);
        assertEquals(View.GONE, index.findViewById(R.id.tv_comment_notice).getVisibility());
        Activity again = tap(index, R.id.relative_comment);
        assertEquals(1, list(again).getAdapter().getItemCount());
        assertEquals("恭喜恭喜", text(rowAt(list(again), 0), R.id.tv_comment));
        // The deleted comment is still in the table. Deleting takes it out of this list but does
        // not remove the stored row.
        assertTrue(store().table("comments").contains(first));
    }

    @Test
    public void likesOnMyPostsAreReadAndDeleted() throws Exception {
        String a = user("13914500003", "被赞妈妈");
        String b = user("13914500004", "点赞爸爸");
        String c = user("13914500005", "点赞奶奶");
        String id = post(a, "第一次去动物园", "2026-12-20 10:00", "", "http://media.example/media/cover4.png");
        JsonObject older = like(id, b);
        like(id, c);
        Activity index = me("13914500003");
        // Two unread likes on the post make the like badge visible.
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_like_notice).getVisibility());

        Activity likes = tap(index, R.id.relative_like);
        assertTrue(likes instanceof MyLikeActive);
        assertEquals(2, list(likes).getAdapter().getItemCount());
        View newest = rowAt(list(likes), 0);
        assertEquals("点赞奶奶", text(newest, R.id.tv_name));
        // The post has an image, so the like row shows its picture.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_pic).getVisibility());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_notice).getVisibility());
        newest.findViewById(R.id.relative_view).performClick();
        pass(800);
        Activity opened = follow(likes);
        assertTrue(opened instanceof MyChildInfoActive);
        assertTrue(AppHost.texts(opened).contains("第一次去动物园"));

        rowAt(list(likes), 1).findViewById(R.id.btn_delete).performClick();
        pass(800);
        assertEquals(1, list(likes).getAdapter().getItemCount());
        refreshMe(index);
        assertEquals(View.GONE, index.findViewById(R.id.tv_like_notice).getVisibility());
        Activity again = tap(index, R.id.relative_like);
        assertEquals(1, list(again).getAdapter().getItemCount());
        assertEquals("点赞奶奶", text(rowAt(list(again), 0), R.id.tv_name));
        // As with comments, the like deleted from the list is still in the table.
        assertTrue(store().table("likes").contains(older));
    }

    @Test
    public void myCollectedPostsAreListedOpenedAndUncollected() throws Exception {
        String a = user("13914500006", "收藏妈妈");
        String b = user("13914500007", "分享爸爸");
        String kept = post(b, "自制的绘本书架", "2026-12-20 09:00", "", "http://media.example/media/cover5.png");
        String dropped = post(b, "周末亲子手工", "2026-12-21 09:00", "");
        // Two collect rows for the user, on two posts by someone else. The post made second is the
        // one that will be uncollected.
        row("collects", "works_id", kept, "user_id", a, "time", "2026-12-21 10:00", "is_see", "0");
        row("collects", "works_id", dropped, "user_id", a, "time", "2026-12-21 11:00", "is_see", "0");

        Activity subs = tap(me("13914500006"), R.id.relative_sub);
        assertTrue(subs instanceof MySubActive);
        pass(800);
        assertTrue(AppHost.texts(subs).contains("我的订阅"));
        assertEquals(2, list(subs).getAdapter().getItemCount());
        // WorksJobTest.row finds a row by its text, so the checks do not depend on the list's
        // order.
        View row = WorksJobTest.row(list(subs), "周末亲子手工");
        assertEquals("分享爸爸", text(row, R.id.tv_name));
        // The count matches the single collect row on that post.
        assertEquals("收藏(1)", text(row, R.id.tv_sub));
        row.findViewById(R.id.line_sub).performClick();
        pass(800);
        // Tapping the button again uncollects. The count drops to 0 and the collect row is
        // deleted, while the post stays in the list until it reloads.
        assertEquals("收藏(0)", text(WorksJobTest.row(list(subs), "周末亲子手工"), R.id.tv_sub));
        assertNull(store().find("collects", "works_id", dropped));

        WorksJobTest.row(list(subs), "自制的绘本书架").findViewById(R.id.line_view).performClick();
        Activity opened = follow(subs);
        assertTrue(opened instanceof MyChildInfoActive);
        assertTrue(AppHost.texts(opened).contains("自制的绘本书架"));
    }

    @Test
    public void myHomePageShowsMyPostsPhotosAndVideos() throws Exception {
        String a = user("13914500008", "记录妈妈");
        post(a, "今天学会了系鞋带", "2026-12-18 08:00", "");
        post(a, "秋天的落叶", "2026-12-18 15:00", "", "http://media.example/media/cover1.png", "http://media.example/media/cover2.png");
        String hidden = post(a, "只给自己看的照片", "2026-12-19 09:00", "", "http://media.example/media/cover3.png");
        // is_private 1 hides a post from other users. Its owner still sees it, with a private
        // mark.
        store().find("works", "id", hidden).addProperty("is_private", "1");
        String video = post(a, "第一次唱歌", "2026-12-20 19:00", "http://media.example/media/video1.mp4");

        Activity page = tap(me("13914500008"), R.id.btn_photo);
        assertTrue(page instanceof MeInfoActive);
        pass(1000);
        assertEquals("记录妈妈", MeJobTest.text(page, R.id.tv_name));
        assertEquals(View.GONE, page.findViewById(R.id.line_view).getVisibility());
        // Tab 1 groups photo posts by day. The two posts with images fall on two days, which gives
        // two rows. The video post and the text-only post are left out.
        RecyclerView photos = tab(page, 1);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Row 1 is the earlier day, since days run newest first. Its grid holds that post's two
        // pictures.
        View day = rowAt(photos, 1);
        assertEquals("2026-12-18", text(day, R.id.tv_time));
        RecyclerView pictures = day.findViewById(R.id.pic_recyclerview);
        assertEquals(2, pictures.getAdapter().getItemCount());
        rowAt(pictures, 1).findViewById(R.id.iv_pic).performClick();
        // Tapping a picture starts an activity whose data is that picture's address.
        assertEquals("http://media.example/media/cover2.png", shadowOf(page).getNextStartedActivity().getDataString());

        // The posts tab holds all four posts, the private one included, because the viewer owns
        // the page.
        assertEquals(4, tab(page, 0).getAdapter().getItemCount());
        View mine = WorksJobTest.row(tab(page, 0), "只给自己看的照片");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_is_private).getVisibility());

        RecyclerView videos = tab(page, 2);
        assertEquals(1, videos.getAdapter().getItemCount());
        View clip = rowAt(videos, 0);
        assertEquals("第一次唱歌", text(clip, R.id.tv_content));
        // Liking the video raises its count to 1 and writes a likes row with the viewer's id.
        clip.findViewById(R.id.line_like).performClick();
        pass(800);
        assertEquals("喜欢(1)", text(rowAt(videos, 0), R.id.tv_like));
        assertEquals(a, store().find("likes", "works_id", video).get("user_id").getAsString());
    }

    @Test
    public void rowsDeletedOneAfterAnotherAreTheOnesTapped() throws Exception {
        String a = user("13914500009", "删除妈妈");
        String id = post(a, "家里的小花园", "2026-12-20 10:00", "");
        // Three commenters and likers (users 2, 3 and 4), all with the same time, so each list
        // starts with three rows.
        for (String other : new String[]{"2", "3", "4"}) {
            comment(id, other, "来看看");
            like(id, other);
        }
        Activity index = me("13914500009");
        for (int tile : new int[]{R.id.relative_comment, R.id.relative_like}) {
            RecyclerView list = list(tap(index, tile));
            // findViewByPosition returns the row that is laid out now. The second tap therefore
            // hits whichever row moved into position 0 after the first delete, and the checks
            // confirm each tap removed the row it was made on.
            list.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_delete).performClick();
            pass(1000);
            list.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_delete).performClick();
            pass(1000);

            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("李爸爸", text(list.getLayoutManager().findViewByPosition(0), R.id.tv_name));
            // Opening the tile again reloads the list, which confirms both deletes were stored.
            RecyclerView again = list(tap(index, tile));
            assertEquals(1, again.getAdapter().getItemCount());
            assertEquals("李爸爸", text(rowAt(again, 0), R.id.tv_name));
        }
    }

    @Test
    public void eachTileOpensMyPageOnItsTabAndAnEmptyPageSaysSo() throws Exception {
        user("13914500011", "新来的妈妈");
        Activity index = me("13914500011");
        // 主页, 相册, 视频, and 动态, which asks for a fourth tab of three
        int[][] tiles = {{R.id.btn_home, 0}, {R.id.btn_photo, 1}, {R.id.btn_video, 2}, {R.id.btn_mychild, 2}};
        // Each tile should open MeInfoActive on the tab paired with it. The page is finished
        // afterwards, so the next tap starts a new one.
        for (int[] tile : tiles) {
            Activity page = tap(index, tile[0]);
            assertTrue(page instanceof MeInfoActive);
            pass(1000);
            assertEquals(tile[1], ((ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());
            // A user with no posts sees the empty-page text.
            assertTrue(AppHost.texts(page).contains("宝贝成长等你记录"));
            page.finish();
        }
    }

    @Test
    public void someoneElsesPageShowsOnlyWhatEveryoneMaySee() throws Exception {
        String a = user("13914500012", "公开妈妈");
        user("13914500013", "来访爸爸");
        post(a, "公开的照片", "2026-12-18 10:00", "", "http://media.example/media/cover1.png");
        String hidden = post(a, "私密的照片", "2026-12-19 10:00", "", "http://media.example/media/cover2.png");
        store().find("works", "id", hidden).addProperty("is_private", "1");
        String down = post(a, "被下架的视频", "2026-12-20 10:00", "http://media.example/media/video1.mp4");
        store().find("works", "id", down).addProperty("is_publish", "0");
        me("13914500013");
        // The viewer opens another user's page directly, by user_id, on tab 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeInfoActive.class).putExtra("position", 0).putExtra("user_id", a);
        Activity page = AppHost.launch(MeInfoActive.class, intent);
        pass(1000);

        assertEquals("公开妈妈", MeJobTest.text(page, R.id.tv_name));
        // The follow and message bar shows on someone else's page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.line_view).getVisibility());
        // Only the public photo post is left for a visitor. The private post is filtered out, and
        // the video taken down by is_publish 0 leaves the video tab empty.
        assertEquals(1, tab(page, 0).getAdapter().getItemCount());
        assertTrue(WorksJobTest.row(tab(page, 0), "公开的照片") != null);
        assertEquals(1, tab(page, 1).getAdapter().getItemCount());
        assertEquals("2026-12-18", text(rowAt(tab(page, 1), 0), R.id.tv_time));
        assertEquals(0, tab(page, 2).getAdapter().getItemCount());
    }

    @Test
    public void aPostTakenDownOrMadePrivateLeavesTheListsItWasOn() throws Exception {
        String a = user("13914500014", "下架妈妈");
        String b = user("13914500015", "私密爸爸");
        String down = post(a, "被下架的动态", "2026-12-20 10:00", "");
        comment(down, b, "看不到了吗");
        // The commented post is taken down after the comment was made.
        store().find("works", "id", down).addProperty("is_publish", "0");
        String hidden = post(b, "后来设为私密的动态", "2026-12-20 11:00", "");
        row("collects", "works_id", hidden, "user_id", a, "time", "2026-12-20 12:00", "is_see", "0");
        // The collected post is made private only after it was collected.
        store().find("works", "id", hidden).addProperty("is_private", "1");
        Activity index = me("13914500014");

        Activity comments = tap(index, R.id.relative_comment);
        rowAt(list(comments), 0).findViewById(R.id.relative_view).performClick();
        pass(800);
        // Opening a comment whose post was taken down shows a toast and starts no activity.
        assertTrue(ShadowToast.showedToast("该作品已被删除"));
        assertNull(shadowOf(comments).getNextStartedActivity());
        Activity subs = tap(index, R.id.relative_sub);
        pass(800);
        // A collected post that is now private drops out of the list, and the empty text is shown.
        assertEquals(0, list(subs).getAdapter().getItemCount());
        assertTrue(AppHost.texts(subs).contains("暂无数据"));
    }
}
