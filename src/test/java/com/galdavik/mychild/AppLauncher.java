package com.galdavik.mychild;

import android.app.Activity;
import android.view.View;

import com.galdavik.mychild.activity.StartActive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as a device would: the backend stand-in, then the launcher activity, through
 * the splash and the guide video to the main screen and each of its sections, printing what each
 * screen shows and writing its picture to target/screens/. Run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.backend();
        Activity splash = AppHost.launch(StartActive.class);
        show(splash, "1_start");
        AppHost.pass(3100);

        Activity guide = AppHost.follow(splash);
        show(guide, "2_guide");
        AppHost.playToEnd(guide.findViewById(R.id.videoView), 1000);

        Activity index = AppHost.follow(guide);
        // from here the device plays the program's tracks and videos: each source a 30 s clip
        AppHost.mediaLoads(30000);
        AppHost.pass(1500);
        show(index, "3_index_home");
        int[] tabs = {R.id.rb_listen, R.id.rb_see, R.id.rb_like, R.id.rb_my, R.id.rl_home_tab};
        String[] names = {"4_listen", "5_see", "6_like", "7_my", "8_home"};
        for (int i = 0; i < tabs.length; i++) {
            index.findViewById(tabs[i]).performClick();
            AppHost.pass(1500);
            show(index, names[i]);
            Activity opened = AppHost.follow(index);
            if (opened != null) {
                show(opened, names[i] + "_opened");
                opened.finish();
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + name + ", " + root.getWidth() + "x" + root.getHeight() + ")");
        for (String text : AppHost.texts(activity)) {
            System.out.println("  " + text);
        }
        System.out.println("  -> " + AppHost.screenshot(activity, name));
    }
}
