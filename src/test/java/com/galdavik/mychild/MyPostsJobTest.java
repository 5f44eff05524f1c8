package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.MeJobTest.me;
import static com.galdavik.mychild.MeJobTest.row;
import static com.galdavik.mychild.MeJobTest.store;
import static com.galdavik.mychild.MeJobTest.tap;
import static com.galdavik.mychild.MeJobTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

/** Jobs 7.5 (a user's home page, photo and video albums), 7.11 (comments on my posts), 7.12 (likes on my posts), 7.13 (my collected posts). */
@RunWith(RobolectricTestRunner.class)
public class MyPostsJobTest {

    @After
    public void logOut() {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /** A post of the user in the stand-in's state: pictures, a video or neither. */
    static String post(String userId, String content, String time, String video, String... images) throws Exception {
        String id = WorksJobTest.newPost(userId, content);
        JsonObject w = store().find("works", "id", id);
        JsonArray pictures = new JsonArray();
        for (String image : images) {
            pictures.add(image);
        }
        w.add("images", pictures);
        w.addProperty("video", video);
        w.addProperty("type", !video.isEmpty() ? "3" : images.length > 0 ? "2" : "1");
        w.addProperty("time", time);
        return id;
    }

    static JsonObject comment(String worksId, String userId, String content) throws Exception {
        return row("comments", "works_id", worksId, "user_id", userId, "reply_id", "", "user_two_id", "", "content", content,
                "time", "2026-12-20 11:00", "is_see", "0");
    }

    static JsonObject like(String worksId, String userId) throws Exception {
        return row("likes", "works_id", worksId, "user_id", userId, "works_comment_id", "", "time", "2026-12-20 12:00", "is_see", "0");
    }

    /** The list's row at the position, drawn as it looks when the user scrolls to it. */
    @SuppressWarnings("unchecked")
    static View rowAt(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.base_list);
    }

    /** The list of a tab of a user's home page: 0 posts, 1 photos, 2 videos. */
    static RecyclerView tab(Activity page, int position) {
        Fragment host = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        Fragment tab = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return tab.getView().findViewById(R.id.base_list);
    }

    /** Pulls the 我的 tab down, which asks again for the unread counts. */
    static void refreshMe(Activity index) throws Exception {
        for (Fragment f : ((FragmentActivity) index).getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                ((MeFragment) f).autoRefresh();
            }
        }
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
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_comment_notice).getVisibility());

        Activity comments = tap(index, R.id.relative_comment);
        assertTrue(comments instanceof MyCommentActive);
        assertEquals(2, list(comments).getAdapter().getItemCount());
        View newest = rowAt(list(comments), 0);
        assertEquals("留言爸爸", WorksJobTest.text(newest, R.id.tv_name));
        assertEquals("恭喜恭喜", WorksJobTest.text(newest, R.id.tv_comment));
        assertEquals("宝宝会走路了", WorksJobTest.text(newest, R.id.tv_content));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_notice).getVisibility());
        newest.findViewById(R.id.relative_view).performClick();
        pass(800);
        Activity opened = follow(comments);
        assertTrue(opened instanceof MyChildInfoActive);
        assertTrue(AppHost.texts(opened).contains("宝宝会走路了"));
        assertEquals(View.GONE, rowAt(list(comments), 0).findViewById(R.id.tv_notice).getVisibility());

        rowAt(list(comments), 1).findViewById(R.id.btn_delete).performClick();
        pass(800);
        assertEquals(1, list(comments).getAdapter().getItemCount());
        refreshMe(index);
        assertEquals(View.GONE, index.findViewById(R.id.tv_comment_notice).getVisibility());
        Activity again = tap(index, R.id.relative_comment);
        assertEquals(1, list(again).getAdapter().getItemCount());
        assertEquals("恭喜恭喜", WorksJobTest.text(rowAt(list(again), 0), R.id.tv_comment));
        assertTrue(store().table("comments").contains(first));
    }
}
