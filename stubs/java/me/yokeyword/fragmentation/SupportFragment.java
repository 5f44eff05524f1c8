/* Stand-in for the unserved Fragmentation (me.yokeyword:fragmentation): only the members this project calls. */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * A support Fragment that keeps its host activity in {@link #_mActivity} from onAttach on, and
 * that a {@link SupportActivity} asks first when the back key is pressed.
 */
public class SupportFragment extends Fragment {

    /**
     * The activity this fragment is attached to; set in onAttach and kept after onDetach.
     */
    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) context;
    }

    /**
     * Called by {@link SupportActivity#onBackPressed()} while this fragment is the one on top.
     *
     * @return true if the fragment consumed the back press; false lets the activity go back
     */
    public boolean onBackPressedSupport() {
        return false;
    }
}
