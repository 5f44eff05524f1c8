/*
 * Drives the home screen of IndexActive under Robolectric against an in-process backend whose
 * Store the tests read and edit directly. signedIn adds a parent to the store's users and saves a
 * matching local session. home launches the screen and lets its loads finish. pullUp and count
 * work the paged story list, and liked, names, fragment and text read results back. In the liking
 * test signedIn runs before home, so the screen it launches finds the session. logOut runs after
 * every test so a login does not reach the next one.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;
import com.galdavik.mychild.fragment.home.MeLikeStoryFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;

/** Browsing the home feed and liking a story. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class HomeFeedJobTest {

    @After
    public void logOut() {
        // Ends the login UserManage holds, so the session one test set up is not found by the next
        // test's screen.
        UserManage.instance().outLogin();
    }

    /** A parent of its own, whose session the app finds saved at start. */
    static int signedIn() throws Exception {
        Store store = AppHost.backend().store();
        // A fresh id keeps the mobile and name built from it apart for each parent; for example,
        // id 7 gives mobile 13900007 and a name ending in 7.
        int id = store.nextId("users");
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("mobile", "1390000" + id);
        row.addProperty("email", "");
        row.addProperty("password", "123456");
        row.addProperty("role", "1");
        row.addProperty("name", "家长" + id);
        store.table("users").add(row);
        User user = new User();
        user.setUser_id(String.valueOf(id));
        // The token comes from the store itself, so requests the app signs with it pass the
        // backend's check until the store drops it.
        user.setToken(store.issueToken(id));
        user.setRole("1");
        user.setAccount("1390000" + id);
        user.setName("家长" + id);
        // The local User row mirrors the users row just added (id, role, account, name), so the
        // app's saved session and the backend agree on who is signed in.
        UserOperation.addOrUpdateUser(user);
        return id;
    }

    /** The main screen on its home page. */
    static Activity home() throws Exception {
        // Touches the backend before launching, so it exists before the screen sends its first
        // requests.
        AppHost.backend();
        Activity index = AppHost.launch(IndexActive.class);
        // Lets 1.5 s of app time pass so the page's loads have bound their views before callers
        // read them.
        pass(1500);
        return index;
    }

    static int count(Activity screen, int list) {
        // Reads the adapter's count, which counts all bound items and not only the rows laid out
        // on screen.
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    /** Scrolls a pull-to-refresh page to its end and pulls it up, as a finger does, to load the next page. */
    static void pullUp(ViewGroup refresh) throws Exception {
        // Load-more fires only when the content is at its end, so each NestedScrollView child is
        // first scrolled to the bottom, using its first child's height.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof NestedScrollView) {
                NestedScrollView content = (NestedScrollView) refresh.getChildAt(i);
                content.scrollTo(0, content.getChildAt(0).getHeight());
            }
        }
        // The drag starts mid-width at 80% of the height and moves up 60 px every 16 ms for 10
        // steps, 600 px in all. On a height of 1000 it goes from y=800 to y=200.
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
        // Gives the next page's request time to come back and bind.
        pass(1500);
    }

    /** The Volley dispatcher threads running now. */
    static Set<Thread> volleyThreads() {
        Set<Thread> out = new HashSet<>();
        // getAllStackTraces covers every live thread. Keeping only classes in Volley's package
        // picks out the threads its request queues start.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.android.volley.")) {
                out.add(thread);
            }
        }
        return out;
    }

    @Test
    public void modulesAreLaidOutByTheirNumberAndTheStoryListPagesOnScroll() throws Exception {
        Activity index = home();
        // Snapshot taken once the first load is done, so any Volley thread missing from it later
        // was started by the page afterwards.
        Set<Thread> dispatchers = volleyThreads();

        assertEquals("精选故事", text(index, R.id.tv_model_four_title));
        assertEquals(4, count(index, R.id.rv_four_model));
        assertEquals("三只小猪", text(index, R.id.tv_model_five_story_name));
        assertEquals(2, count(index, R.id.rv_five_model));
        assertEquals("丑小鸭", text(index, R.id.tv_model_ten_story_name1));
        assertEquals("西游记", text(index, R.id.tv_model_ten_story_name2));
        assertEquals(4, count(index, R.id.rv_ten_model_1));
        assertEquals(1, count(index, R.id.rv_ten_model_2));
        assertEquals(Store.PAGE_SIZE, count(index, R.id.rv));

        SmartRefreshLayout refresh = index.findViewById(R.id.swipeRefreshLayout2);
        pullUp(refresh);
        int stories = AppHost.backend().store().table("stories").size();
        // After one pull-up the list holds two pages, or every story if there are fewer. With a
        // PAGE_SIZE of 10, 25 stories give 20 and 15 stories give 15.
        assertEquals(Math.min(stories, 2 * Store.PAGE_SIZE), count(index, R.id.rv));

        // a refresh reloads the first page; one asked for again within 3 s ends at once, and the page goes on working
        pass(3000);
        // The 3 s wait before this first refresh keeps it outside the window in which a repeated
        // refresh is cut short.
        refresh.autoRefresh();
        pass(500);
        assertEquals(Store.PAGE_SIZE, count(index, R.id.rv));
        // This second refresh comes 0.5 s after the first, so it ends at once. The pull-up after
        // it shows load-more still works.
        refresh.autoRefresh();
        pass(500);
        pullUp(refresh);
        assertEquals(Math.min(stories, 2 * Store.PAGE_SIZE), count(index, R.id.rv));
        // the page's requests, however many, go through the one queue it started with
        Set<Thread> started = volleyThreads();
        // Removing the earlier threads leaves only new ones. An empty set means no refresh or
        // load-more built a queue of its own.
        started.removeAll(dispatchers);
        assertTrue(started.toString(), started.isEmpty());
    }

    @Test
    public void offlineTheCachedFeedIsShown() throws Exception {
        // The first launch is online so the feed can be stored. network(-1) then drops the
        // connection, and the second launch must show that stored feed.
        home();
        AppHost.network(-1);

        Activity index = home();

        List<String> texts = AppHost.texts(index);
        assertTrue(texts.toString(), texts.contains("亲子手工：纸船"));
        // Offline, the 精选故事 title is absent, yet the story list still shows a full first page.
        assertFalse(texts.contains("精选故事"));
        assertEquals(Store.PAGE_SIZE, count(index, R.id.rv));
    }

    @Test
    public void aLikedStoryIsStoredAndShowsAmongMyFavourites() throws Exception {
        int me = signedIn();
        Activity index = home();
        // The first laid-out card of the 精选故事 grid. The same view is clicked again later to take
        // the like back.
        View card = ((RecyclerView) index.findViewById(R.id.rv_four_model)).getLayoutManager().findViewByPosition(0);

        card.findViewById(R.id.iv_like).performClick();
        pass(1500);
        // Expects the first card to be story "1", the story that then shows among the favourites.
        assertTrue(liked(me, "1"));
        index.findViewById(R.id.rb_like).performClick();
        pass(1500);
        assertEquals("[小兔子乖乖]", names(fragment(index, MeLikeStoryFragment.class).getView().findViewById(R.id.recyclerView)).toString());

        // A second click on the same heart removes the like from story_likes.
        card.findViewById(R.id.iv_like).performClick();
        pass(1500);
        assertFalse(liked(me, "1"));
    }

    static boolean liked(int user, String story) throws Exception {
        for (JsonObject like : AppHost.backend().store().table("story_likes")) {
            // user_id is read as an int and story_id as a string. A match on both returns true,
            // and otherwise the scan ends false.
            if (like.get("user_id").getAsInt() == user && like.get("story_id").getAsString().equals(story)) {
                return true;
            }
        }
        return false;
    }

    /** The names of the stories or activities a list holds. */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each item is cast to StoryBean, so this works only on lists whose adapter holds
        // StoryBeans; any other item throws ClassCastException.
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            out.add(((StoryBean) item).getName());
        }
        return out;
    }

    /** The fragment of that type the screen holds, at any depth. */
    static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        // Breadth-first search over a copy that grows as it goes. Each visited fragment's child
        // fragments are appended, and the loop re-reads size(), so nested fragments are checked
        // too. It returns the first match in that order, or null.
        List<Fragment> all = new ArrayList<>(((FragmentActivity) screen).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                return type.cast(all.get(i));
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    static String text(Activity screen, int id) {
        // Throws if the id is absent (NullPointerException) or names a view that is not a
        // TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
