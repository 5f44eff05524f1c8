/*
 * Drives the activities part of the app on a fixed 411 by 820 dp screen, reusing helpers from
 * HomeFeedJobTest and StoryJobTest to sign in, open home, read row names and answer dialogs. add
 * writes rows owned by a user straight into the backend store, so a test can give a user a
 * purchase or likes before a screen loads. The tests go from the see tab into a category's list,
 * from home into an activity's page and its parts, and into the like tab's favourites, checking
 * both the screens and the rows the store records.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.HomeFeedJobTest.fragment;
import static com.galdavik.mychild.HomeFeedJobTest.home;
import static com.galdavik.mychild.HomeFeedJobTest.names;
import static com.galdavik.mychild.HomeFeedJobTest.signedIn;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static com.galdavik.mychild.StoryJobTest.answer;
import static com.galdavik.mychild.StoryJobTest.item;
import static com.galdavik.mychild.StoryJobTest.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galdavik.mychild.activity.BannerBigPicActivity;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.home.ActiveDetailActivity;
import com.galdavik.mychild.activity.home.EverydayActiveActivity;
import com.galdavik.mychild.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild.fragment.home.MeLikeActiveFragment;
import com.galdavik.mychild.fragment.home.MeLikeStoryFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import backend.Store;

/** Activity categories and their activities (我看), an activity's page and my favourites (我喜欢). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class ActivityJobTest extends DeviceTestBase {

    /** A row of the stand-in's state that belongs to this user. */
    static void add(String table, int user, String field, String value, String... more) throws Exception {
        JsonObject row = new JsonObject();
        // user_id is stored as a string, which is the form the like checks later match as JSON
        // text.
        row.addProperty("user_id", String.valueOf(user));
        row.addProperty(field, value);
        // Extra fields come in name and value pairs, and an odd trailing name is dropped; for
        // example, more = {"type", "7"} adds type 7.
        for (int i = 0; i + 1 < more.length; i += 2) {
            row.addProperty(more[i], more[i + 1]);
        }
        AppHost.backend().store().table(table).add(row);
    }

    /** 我看 › 手工 */
    private static Activity craftActivities() throws Exception {
        Activity index = home();
        index.findViewById(R.id.rb_see).performClick();
        pass(1000);
        // The see tab shows two categories, and row 0 opens a category's list.
        assertEquals(2, HomeFeedJobTest.count(index, R.id.rv_see));
        item(index, R.id.rv_see, 0).performClick();
        Activity list = follow(index);
        assertTrue(list instanceof EverydayActiveActivity);
        // Lets the list load its activities before it is returned.
        pass(500);
        return list;
    }

    @Test
    public void seeSectionOpensACategoryAndItsActivities() throws Exception {
        Activity list = craftActivities();
        assertEquals("手工", text(list, R.id.toolbar_title));
        assertEquals("[亲子烘焙：小饼干, 亲子手工：纸船]", names(list.findViewById(R.id.rv_latest)).toString());
        // While logged out, opening an activity leads to the login screen.
        item(list, R.id.rv_latest, 1).performClick();
        pass(800);
        assertTrue(follow(list) instanceof LoginActive);

        // The list is opened again after signing in, because the old screen had already started
        // login.
        signedIn();
        list = craftActivities();
        item(list, R.id.rv_latest, 1).performClick();
        pass(800);
        // Row 1 opens its detail page with activityId 1.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("activityId"));
        // Row 0 asks to buy first, and confirming starts BuyActive with id 1 and type 7.
        item(list, R.id.rv_latest, 0).performClick();
        pass(800);
        assertEquals("该内容需要购买后才能观看，是否前往购买？", answer(R.id.btn_determine));
        Intent buy = shadowOf(list).getNextStartedActivity();
        assertEquals(BuyActive.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getExtras().getString("id"));
        assertEquals("7", buy.getExtras().getString("type"));
    }

    /** A single tap on a list row, for lists that watch touches rather than clicks. */
    static void tap(RecyclerView list, int position) throws Exception {
        // Sends a down event and then an up event 50 ms apart at the row's centre, delivered to
        // the list itself so that a touch listener on the list sees a tap. The row's left and top
        // are already relative to the list; for example, a row at left 0 with width 400 gets x
        // 200.
        View row = item(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(500);
    }

    /**
     * Depth-first search for the first ImageView with a click listener under view, returning null
     * when there is none, so the banner's image can be clicked without knowing its layout.
     */
    private static View clickable(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theHomeActivityOpensWithTheActivityPackageAndShowsItsParts() throws Exception {
        int me = signedIn();
        Activity index = home();
        index.findViewById(R.id.ll_active).performClick();
        pass(800);
        // With no purchase the home activity prompts to buy, and cancelling starts nothing.
        assertEquals("该内容需要购买后才能观看，是否前往购买？", answer(R.id.btn_cancel));
        assertEquals(null, shadowOf(index).getNextStartedActivity());

        // Gives the user a purchase of type 7, the type the buy prompt used for activities, with
        // an empty story_id; after this the hot activity opens its page.
        add("purchases", me, "story_id", "", "type", "7");
        index.findViewById(R.id.ll_hot_active).performClick();
        pass(800);
        Activity page = follow(index);
        assertTrue(page instanceof ActiveDetailActivity);
        pass(800);
        Store store = AppHost.backend().store();
        assertEquals("亲子手工：纸船", text(page, R.id.tv_active_name));
        // The expected count is read from the store when the assertion runs, so the page must show
        // the current click_number.
        assertEquals("阅读: " + store.find("activities", "id", "1").get("click_number").getAsInt(), text(page, R.id.tv_read_times));
        assertEquals("准备一张彩色的正方形纸。", text(page, R.id.tv_active_detail_description).trim());
        // The visible texts are passed as the failure message, so a miss shows what the page
        // actually held.
        assertTrue(AppHost.texts(page).toString(), AppHost.texts(page).containsAll(Arrays.asList("准备材料", "动手折纸", "3-6岁", "纸船儿歌")));

        // The banner image opens the full-size viewer with the activity's picture URLs in order.
        clickable(page.findViewById(R.id.banner)).performClick();
        Activity pictures = follow(page);
        assertTrue(pictures instanceof BannerBigPicActivity);
        assertEquals(Arrays.asList("http://media.example/media/cover5.png", "http://media.example/media/cover6.png"),
                pictures.getIntent().getStringArrayListExtra("imageUrls"));

        // Playing the part's audio, once its dialog is confirmed, raises that item's play count by
        // one.
        int before = plays("110");
        page.findViewById(R.id.ll_active_audio).performClick();
        answer(R.id.btn_determine);
        assertEquals(before + 1, plays("110"));

        // Tapping tag 1 switches to the next part: the description changes, the audio row hides
        // and the video cover opens the player with its URL.
        tap(page.findViewById(R.id.rv_classify_tag), 1);
        assertEquals("对折，再对折，纸船就折好了。", text(page, R.id.tv_active_detail_description).trim());
        assertEquals(View.GONE, page.findViewById(R.id.ll_active_audio).getVisibility());
        page.findViewById(R.id.iv_video_cover).performClick();
        answer(R.id.btn_determine);
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(MyVideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.example/media/video1.mp4", video.getStringExtra("url"));

        // A like is stored as a row holding user_id and activity_id 1, matched here as JSON text
        // in the table.
        page.findViewById(R.id.tv_like).performClick();
        pass(800);
        assertTrue(store.table("activity_likes").toString().contains("{\"user_id\":\"" + me + "\",\"activity_id\":\"1\"}"));
    }

    @Test
    public void myFavouritesListTheLikedStoriesAndActivitiesAndUnlikingDropsOne() throws Exception {
        int me = signedIn();
        // Two liked stories and one liked activity are in place before the home screen loads.
        add("story_likes", me, "story_id", "3");
        add("story_likes", me, "story_id", "100");
        add("activity_likes", me, "activity_id", "2");
        Activity index = home();

        index.findViewById(R.id.rb_like).performClick();
        pass(1500);
        RecyclerView stories = fragment(index, MeLikeStoryFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals("[小红帽, 龟兔赛跑]", names(stories).toString());
        RecyclerView activities = fragment(index, MeLikeActiveFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals("[公园寻宝]", names(activities).toString());

        // an unlike that the server refuses (the story was taken down) leaves the row
        List<JsonObject> all = AppHost.backend().store().table("stories");
        // Story 100 is taken out of the stories table so that the server refuses its unlike, and
        // it is put back at the same index afterwards so the retry sees the table as before.
        JsonObject gone = AppHost.backend().store().find("stories", "id", "100");
        int at = all.indexOf(gone);
        all.remove(at);
        // Row 0 is story 100, unliked through its more button and the popup's like entry.
        item(stories, 0).findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.line_me_like).performClick();
        pass(800);
        // After the refusal the list still has both rows.
        assertEquals("[小红帽, 龟兔赛跑]", names(stories).toString());
        all.add(at, gone);

        item(stories, 0).findViewById(R.id.iv_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.line_me_like).performClick();
        pass(800);
        // The second unlike succeeds: story 100 leaves both the list and the store, while story 3
        // stays liked.
        assertEquals("[龟兔赛跑]", names(stories).toString());
        assertFalse(HomeFeedJobTest.liked(me, "100"));
        assertTrue(HomeFeedJobTest.liked(me, "3"));
    }
}
