/*
 * Hosts the favourites screen as two tabs, a MusicFileListLikeFragment and a MeLikeActiveFragment,
 * and checks the stored login token each time it resumes. initTab pairs the two child fragments by
 * position with the titles from R.array.me_favorite, so the fragment array and the title array
 * must keep the same order. checkToken sends a one-off request on its own Volley queue. On result
 * 904 it logs out through UserManage, empties two preference entries and deletes the stored user
 * list.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.db.operation.UserOperation;
import com.galdavik.mychild_tw.fragment.fm.MusicFileListLikeFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MeLikeFragment extends BaseHomeFragment implements View.OnClickListener {

    public static final String TAG = "MeLikeFragment";

    public static MeLikeFragment newInstance() {
        Bundle args = new Bundle();
        MeLikeFragment fragment = new MeLikeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String[] mTitles;

    /**
     * Both child fragments are created once, along with this fragment, and are reused for its
     * tabs.
     */
    private MeLikeActiveFragment activeFragment = MeLikeActiveFragment.newInstance();
    MusicFileListLikeFragment storyFragment = MusicFileListLikeFragment.newInstance();

    @Override
    protected void initTab() {
        mTitles = _mActivity.getResources().getStringArray(R.array.me_favorite);
        // Index 0 is storyFragment, which setInitChooseTab(0) selects first, and index 1 is the
        // activities list.
        setmFragments(new BaseCommonFragment[]{
                storyFragment,
                activeFragment,
        });
        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_me_like;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        super.initView(view);

    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.me_favorite);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        checkToken();
    }

    /**
     * Runs on every onResume, so each return to the screen costs one request and one newly created
     * queue.
     */
    private void checkToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            // user_id is sent only when the stored user has a nonzero id, while the token is
            // always sent.
            if (UserManage.instance().getUserBean().getId() != 0)
                jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        RequestQueue queue = Volley.newRequestQueue(_mActivity);
        // Unlike the list fragments, this appends the raw JSON text to the base address without
        // getUrlWithV2, and only the base address is logged.
        String url = HttpClient.HTTPREQUEST + jsonObject.toString();
        Log.e(TAG, "url=" + HttpClient.HTTPREQUEST);
        MyRequest myRequest = new MyRequest(url, response -> {
            // Each callback stops this call's own queue, since checkToken creates a new one for
            // every check.
            queue.stop();
            Log.e(TAG, "response=" + response);
            // Any result code other than 904 leaves the stored login state untouched.
            if (jsonHandlerUtils.getResultCode(response) == 904) {//token is error
                UserManage.instance().outLogin();
                InterfaceManage.getInstance().getOutLogInCallback();
                Prefs.putString("alias", "");
                Prefs.putString(UserKey.USER_MANAGER_KEY, "");
                UserOperation.deleteUserList();
            }
        }, volleyError -> {
            queue.stop();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
        );
        queue.add(myRequest);
    }
}
