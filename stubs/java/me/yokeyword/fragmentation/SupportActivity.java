/* Stand-in for the unserved Fragmentation (me.yokeyword:fragmentation): only the members this project calls. */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * An activity that hosts {@link SupportFragment}s and hands the back key to the fragment on top
 * before handling it itself.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Adds {@code toFragment} as the root fragment of the container {@code containerId}.
     */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commit();
    }

    /**
     * The visible fragment on top (and, inside it, its own visible child first) gets
     * onBackPressedSupport; only when it returns false does the activity go back as usual.
     */
    @Override
    public void onBackPressed() {
        if (dispatchBackPressed(getSupportFragmentManager())) {
            return;
        }
        super.onBackPressed();
    }

    private boolean dispatchBackPressed(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // Pages of a ViewPager that are not on screen have no user-visible hint.
            if (fragment instanceof SupportFragment && fragment.isResumed() && !fragment.isHidden()
                    && fragment.getUserVisibleHint()) {
                if (dispatchBackPressed(fragment.getChildFragmentManager())) {
                    return true;
                }
                return ((SupportFragment) fragment).onBackPressedSupport();
            }
        }
        return false;
    }
}
