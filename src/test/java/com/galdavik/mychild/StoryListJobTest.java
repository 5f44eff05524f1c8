/*
 * Robolectric tests for story lists and search: the member and hot tabs of StoryListActivity, tag
 * and name search in ActiveSearchActivity, and the global search with its saved keyword history in
 * MyLifeSearchActivity. Tests change backend rows directly through its store and put back any
 * value they alter, and they reuse helpers from HomeFeedJobTest and StoryJobTest. search(), rows()
 * and openSearch() drive the keyboard's search action and read every result row. laterPagesLate
 * swaps an action's handler to delay later pages, so a slow page can still be in flight while a
 * new search is made.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.HomeFeedJobTest.fragment;
import static com.galdavik.mychild.HomeFeedJobTest.home;
import static com.galdavik.mychild.HomeFeedJobTest.names;
import static com.galdavik.mychild.StoryJobTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.home.ActiveSearchActivity;
import com.galdavik.mychild.activity.home.MyLifeSearchActivity;
import com.galdavik.mychild.activity.home.MyVideoPlayActivity;
import com.galdavik.mychild.activity.home.StoryGradeActivity;
import com.galdavik.mychild.activity.home.StoryListActivity;
import com.galdavik.mychild.db.operation.FMSearchHistoryOperation;
import com.galdavik.mychild.fragment.home.HotStoryFragment;
import com.galdavik.mychild.fragment.home.MemberStoryFragment;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer;
import backend.Store;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Member and hot story lists, stories by tag and by name (我听), and the global search with its history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class StoryListJobTest extends DeviceTestBase {

    /**
     * The member page keeps its list under recyclerView in the fragment's own view; the hot page
     * uses the id recyclerview instead, so it is looked up directly below.
     */
    static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void memberStoriesAreTheBoughtOnesAndHotStoriesTheFreeOnes() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        // A purchases row ties this user to story 5, so the member list shows that story and no
        // other.
        JsonObject bought = new JsonObject();
        bought.addProperty("user_id", me);
        bought.addProperty("story_id", "5");
        AppHost.backend().store().table("purchases").add(bought);
        Activity index = home();

        // 小猫钓鱼's length is not known yet: the list reads it from its file, which doesn't say
        JsonObject clip = AppHost.backend().store().find("tracks", "id", "105");
        JsonElement length = clip.get("duration");
        clip.addProperty("duration", 0);
        Activity stories;
        try {
            index.findViewById(R.id.tv_more).performClick();
            stories = follow(index);
            assertTrue(stories instanceof StoryListActivity);
            pass(1000);
        } finally {
            clip.add("duration", length);
        }
        assertEquals("[月亮船]", names(list(fragment(stories, MemberStoryFragment.class))).toString());
        ((TabLayout) stories.findViewById(R.id.tab_layout)).getTabAt(1).select();
        pass(500);
        RecyclerView hot = fragment(stories, HotStoryFragment.class).getView().findViewById(R.id.recyclerview);
        List<String> free = names(hot);
        assertEquals(Store.PAGE_SIZE, free.size());
        assertTrue(free.toString(), free.contains("小猫钓鱼") && !free.contains("月亮船") && !free.contains("卖火柴的小女孩"));

        // Scrolling and waiting first gets the row laid out, since findViewByPosition finds
        // nothing for rows off screen.
        hot.scrollToPosition(free.indexOf("小猫钓鱼"));
        pass(800);
        item(hot, free.indexOf("小猫钓鱼")).performClick();
        Activity video = follow(stories);
        assertTrue(video instanceof MyVideoPlayActivity);
        assertEquals("http://media.example/media/video1.mp4", video.getIntent().getStringExtra("url"));
    }

    @Test
    public void listenSectionShowsTagsAndFindsStoriesByTagAndName() throws Exception {
        Activity index = home();
        // The listen tab lays its tags out in a flow layout; the first two are checked by text and
        // order.
        index.findViewById(R.id.rb_listen).performClick();
        pass(1000);
        ViewGroup tags = index.findViewById(R.id.id_flowlayout);
        assertEquals("童话", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("寓言", ((TextView) tags.getChildAt(1)).getText().toString());

        // Tag 1 opens ActiveSearchActivity listing that tag's stories; a typed name then narrows
        // the list to one match, and the spaces around the keyword do not stop it matching.
        tags.getChildAt(1).performClick();
        Activity search = follow(index);
        assertTrue(search instanceof ActiveSearchActivity);
        assertEquals("[小蝌蚪找妈妈, 月亮船, 拔萝卜, 井底之蛙, 小猫钓鱼, 司马光砸缸]", names(search.findViewById(R.id.recyclerView)).toString());
        AppHost.type(search, R.id.edit_search, " 井底 ");
        search.findViewById(R.id.tv_search).performClick();
        pass(800);
        assertEquals("[井底之蛙]", names(search.findViewById(R.id.recyclerView)).toString());
    }

    @Test
    public void aNewSearchDropsTheNextPageOfTheOneBefore() throws Exception {
        Activity index = home();
        index.findViewById(R.id.tv_more).performClick();
        Activity stories = follow(index);
        pass(1000);
        stories.findViewById(R.id.iv_toolbar_right).performClick();
        Activity search = follow(stories);
        assertTrue(search instanceof ActiveSearchActivity);
        pass(1000);
        // The first page is full at PAGE_SIZE, so a pull-up asks for page 1, the request
        // laterPagesLate holds back.
        assertEquals(Store.PAGE_SIZE, names(search.findViewById(R.id.recyclerView)).size());

        // the next page is still on its way when the person searches for something else
        BackendServer.Action served = laterPagesLate("storyList");
        try {
            RecyclerView list = search.findViewById(R.id.recyclerView);
            list.scrollToPosition(Store.PAGE_SIZE - 1);
            // Idling the main looper lets the scroll lay out before the pull-up.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            HomeFeedJobTest.pullUp(search.findViewById(R.id.swipeRefreshLayout));
            AppHost.type(search, R.id.edit_search, "井底");
            search.findViewById(R.id.tv_search).performClick();
            pass(2500);
        } finally {
            // Restored in finally so the delayed handler never stays on the backend after this
            // test.
            AppHost.backend().on("storyList", served);
        }
        assertEquals("[井底之蛙]", names(search.findViewById(R.id.recyclerView)).toString());
    }

    /** The server answers an action's later pages (page 1 on) 2 s late, as a slow network does; its handler as it was. */
    @SuppressWarnings("unchecked")
    static BackendServer.Action laterPagesLate(String action) throws Exception {
        // The backend keeps its handlers in a private field named actions, read by reflection to
        // get the current one for the name; on() then puts a wrapper in its place.
        Field actions = BackendServer.class.getDeclaredField("actions");
        actions.setAccessible(true);
        BackendServer.Action served = ((Map<String, BackendServer.Action>) actions.get(AppHost.backend())).get(action);
        AppHost.backend().on(action, r -> {
            // Page 0 passes straight through; a request for page 1 or later, with a missing page
            // read as 0, first waits 2000 ms.
            if (r.integer("page", 0) > 0) {
                AppHost.backend().store().wait(2000); // lets the other requests through meanwhile
            }
            // Returns the original handler so the caller can put it back with on().
            return served.handle(r);
        });
        return served;
    }

    /** 我听 › the search bar. */
    static Activity openSearch() throws Exception {
        // Reaches the global search through the listen tab's search bar.
        Activity index = home();
        index.findViewById(R.id.rb_listen).performClick();
        pass(500);
        index.findViewById(R.id.rl_search).performClick();
        Activity search = follow(index);
        assertTrue(search instanceof MyLifeSearchActivity);
        return search;
    }

    static void search(Activity screen, String keyword) throws Exception {
        EditText edit = screen.findViewById(R.id.edit_search);
        // the user taps the field: it takes the focus, which Robolectric's activity reports only when told
        edit.requestFocus();
        shadowOf(screen).setCurrentFocus(edit);
        edit.setText(keyword);
        // Sends the keyboard's search action, then gives the answer 600 ms.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(600);
    }

    static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        // Each row is scrolled into view and the looper idled before it is read, so every item the
        // adapter holds is collected, not only those visible at first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            out.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void globalSearchFindsStoriesActivitiesAndTracksAndOpensThem() throws Exception {
        Activity search = openSearch();
        // A keyword of spaces only is refused with a toast, and a keyword with no matches gives a
        // different toast.
        search(search, "  ");
        assertTrue(ShadowToast.showedToast("请输入关键字"));
        search(search, "恐龙");
        assertTrue(ShadowToast.showedToast("没有搜索到相关内容"));

        search(search, "西游记");
        // Results mix stories, activities and tracks, each showing its title in tv_name; for this
        // keyword the story comes first, then its tracks.
        assertEquals("[西游记, 西游记 第一回, 西游记 第二回, 西游记 第三回]", rows(search).toString());
        search(search, "纸船");
        assertEquals("[亲子手工：纸船]", rows(search).toString());

        // Searching again before tapping: row 3 is the unbought track and only toasts, row 0 opens
        // the story page for id 106, and row 1 plays the first track.
        search(search, "西游记");
        item(search, R.id.recyclerView, 3).performClick();
        assertTrue(ShadowToast.showedToast("该内容为付费内容，请先购买"));
        item(search, R.id.recyclerView, 0).performClick();
        Intent story = shadowOf(search).getNextStartedActivity();
        assertEquals(StoryGradeActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("106", story.getStringExtra("storyId"));
        item(search, R.id.recyclerView, 1).performClick();
        pass(500);
        assertTrue(follow(search) instanceof MusicPlayActive);
        assertEquals("西游记 第一回", AudioPlayer.get().getPlayMusic().getName());
        assertTrue(AudioPlayer.get().isPlaying());
    }

    @Test
    public void searchHistoryKeepsTheTenNewestKeywordsOnceEach() throws Exception {
        // Starts from an empty history so the order below depends only on these searches.
        FMSearchHistoryOperation.deleteListData();
        Activity search = openSearch();
        // Worked example: eleven keywords leave 故事11 to 故事2, newest first, with 故事1 dropped;
        // searching 故事5 again moves it to the front instead of listing it twice.
        for (int i = 1; i <= 11; i++) {
            search(search, "故事" + i);
        }
        search(search, "故事5");

        // A newly opened search screen shows the kept history as its rows.
        search = openSearch();
        assertEquals("[故事5, 故事11, 故事10, 故事9, 故事8, 故事7, 故事6, 故事4, 故事3, 故事2]", rows(search).toString());
    }

    @Test
    public void searchHistoryIsDeletedOneByOneOrAll() throws Exception {
        FMSearchHistoryOperation.deleteListData(); // the history is kept in one session for the whole run
        Activity search = openSearch();
        search(search, "小红帽");
        search(search, "丑小鸭");
        search(search, "白雪公主");
        search = openSearch();

        // Newest first, the rows are 白雪公主, 丑小鸭, 小红帽, so row 1's delete button removes 丑小鸭, both
        // here and on a newly opened screen.
        item(search, R.id.recyclerView, 1).findViewById(R.id.ib_delete).performClick();
        pass(300);
        assertEquals("[白雪公主, 小红帽]", rows(search).toString());
        assertEquals("[白雪公主, 小红帽]", rows(openSearch()).toString());

        // R.id.button clears the whole history, emptying this list and the one on a newly opened
        // screen.
        search.findViewById(R.id.button).performClick();
        pass(300);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("[]", rows(openSearch()).toString());
    }
}
