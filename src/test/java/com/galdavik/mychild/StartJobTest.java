/*
 * Robolectric tests on a 411×820 dp screen that walk the app from its splash screen through the
 * guide video to IndexActive, then drive the main sections through the bottom tabs.
 * startToMainScreen chains the screens with AppHost.follow and checks that each earlier screen
 * finishes. shown() searches the fragment tree for the visible page so each tab switch can be
 * checked by fragment type. The home feed's texts are compared against the backend's seed data.
 */
package com.galdavik.mychild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdavik.mychild.activity.GuidePageActivity;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.StartActive;
import com.galdavik.mychild.fragment.HomeFragment;
import com.galdavik.mychild.fragment.SeeFragment;
import com.galdavik.mychild.fragment.home.StoryClassifyFragment;
import com.galdavik.mychild.fragment.me.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Launching to the main screen and moving between the main sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class StartJobTest {

    /**
     * Each step moves on and checks the step before: follow returns null until the splash time is
     * up, the guide appears only after 3100 ms, and the index appears only once the guide's video
     * has played to its end.
     */
    private static Activity startToMainScreen() throws Exception {
        AppHost.backend();
        Activity splash = AppHost.launch(StartActive.class);
        assertNull("the splash waits 3 s", AppHost.follow(splash));
        AppHost.pass(3100);
        Activity guide = AppHost.follow(splash);
        assertTrue(guide instanceof GuidePageActivity);
        assertTrue(splash.isFinishing());
        // Running the guide's video to completion is what hands over to IndexActive.
        AppHost.playToEnd(guide.findViewById(R.id.videoView), 1000);
        Activity index = AppHost.follow(guide);
        assertTrue(index instanceof IndexActive);
        assertTrue(guide.isFinishing());
        // The 1500 ms let the home feed's requests come back, so callers see the seeded content.
        AppHost.pass(1500);
        return index;
    }

    /**
     * Looks one level into each top fragment's children before the fragment itself, so a visible
     * nested page such as StoryClassifyFragment is found. Hidden fragments are skipped because
     * pages a tab leaves may stay in the manager hidden. Returns null when nothing of the type is
     * visible.
     */
    private static Fragment shown(Activity index, Class<?> type) {
        for (Fragment f : ((FragmentActivity) index).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child) && !child.isHidden()) {
                    return child;
                }
            }
            if (type.isInstance(f) && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void launchWalksSplashAndGuideToTheSeededHomeFeed() throws Exception {
        Activity index = startToMainScreen();

        assertTrue(shown(index, HomeFragment.class) != null);
        // the seed's first activity, its modules and their stories, as the backend stand-in serves them
        java.util.List<String> texts = AppHost.texts(index);
        // The whole text list is the failure message, so a missing text shows what was on screen
        // instead.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("亲子手工：纸船", "精选故事", "睡前故事", "小兔子乖乖")));
    }

    @Test
    public void sectionsSwitchAndTheLikeSectionAsksForLogin() throws Exception {
        Activity index = startToMainScreen();
        TextView title = index.findViewById(R.id.toolbar_title);

        // Each tab click is followed by a pause before the toolbar title and the visible fragment
        // are read.
        index.findViewById(R.id.rb_listen).performClick();
        AppHost.pass(800);
        assertEquals("我听", title.getText().toString());
        assertTrue(shown(index, StoryClassifyFragment.class) != null);

        index.findViewById(R.id.rb_see).performClick();
        AppHost.pass(800);
        assertEquals("我看", title.getText().toString());
        assertTrue(shown(index, SeeFragment.class) != null);

        // The like tab needs a signed-in user: with nobody signed in it opens LoginActive and
        // leaves the radio group with no checked button (-1), while the title keeps the previous
        // section's name.
        index.findViewById(R.id.rb_like).performClick();
        AppHost.pass(300);
        assertTrue(AppHost.follow(index) instanceof LoginActive);
        assertEquals(-1, ((RadioGroup) index.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        assertEquals("我看", title.getText().toString());

        index.findViewById(R.id.rb_my).performClick();
        AppHost.pass(800);
        assertTrue(shown(index, MeFragment.class) != null);

        // rl_home_tab is not one of the radio buttons yet still brings the home feed back.
        index.findViewById(R.id.rl_home_tab).performClick();
        AppHost.pass(300);
        assertTrue(shown(index, HomeFragment.class) != null);
    }
}
