/*
 * Runs the app's main screen: a RadioGroup of four tabs plus a separate home tab, each showing one
 * page inside R.id.fl_index. In initView it first hands the temporary music rows stored in the
 * database to the AudioPlayer, then shows the home page, registers login callbacks and starts the
 * float window. Each tab handler calls switchPage, which adds a page once under a fixed tag and
 * afterwards only hides and shows it. setTabState then repaints every tab from its checked state,
 * and the search and buy menu items cached in onCreateOptionsMenu are shown or hidden per tab.
 */
package com.galdavik.mychild_tw.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MyBuyActive;
import com.galdavik.mychild_tw.activity.home.MyLifeSearchActivity;
import com.galdavik.mychild_tw.db.entity.TemporaryMusicInfo;
import com.galdavik.mychild_tw.db.operation.TemporaryMusicOperation;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.fragment.home.MeLikeFragment;
import com.galdavik.mychild_tw.fragment.home.StoryClassifyFragment;
import com.galdavik.mychild_tw.fragment.me.MeFragment;
import com.galdavik.mychild_tw.music.service.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseMvpFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "IndexFragment";
    private RadioGroup radio_group;
    private RadioButton rb_listen, rb_see, rb_me_like, rb_my;
    private RelativeLayout mRlHome;
    /**
     * The page now visible, which switchPage hides before showing another. It starts as a bare
     * Fragment, which the first switchPage call hides.
     */
    Fragment mShowFragment = new Fragment();
    /**
     * These instances are only used for getClass() in the tab handlers; switchPage makes its own
     * instance of that class by reflection, so these objects are never shown themselves.
     */
    private StoryClassifyFragment listenFrament = StoryClassifyFragment.newInstance();
    private SeeFragment seeFragment = SeeFragment.newInstance();
    private MeLikeFragment meLikeFragment = MeLikeFragment.newInstance();
    private MeFragment meFragment = MeFragment.newInstance();
    private HomeFragment homeFragment = HomeFragment.newInstance();
    /**
     * Set by onCreateOptionsMenu and null until the menu is inflated, which is why every use
     * checks for null first.
     */
    public MenuItem searchItem,meItem,buyItem;

    private int pageType = 0;

    public static IndexFragment newInstance() {
        Bundle bundle = new Bundle();
        IndexFragment fmIndex = new IndexFragment();
        fmIndex.setArguments(bundle);
        return fmIndex;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_index;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        // Runs before any page is shown, so the player already holds the stored music list when
        // the home page appears.
        checkNetWork();
        /**底部tab*/
        radio_group = view.findViewById(R.id.radio_group);
        rb_listen = view.findViewById(R.id.rb_listen);
        rb_see = view.findViewById(R.id.rb_see);
        rb_me_like = view.findViewById(R.id.rb_like);
        rb_my = view.findViewById(R.id.rb_my);
        mRlHome = view.findViewById(R.id.rl_home_tab);
        // The home tab is a RelativeLayout handled by onClick, not by the RadioGroup listener.
        mRlHome.setOnClickListener(this);

        radio_group.setOnCheckedChangeListener(this);

        //设置默认选中fragment
        setDefaultFragment();

        /**监听*/
        initListenr();
        //悬浮窗初始化
        FloatWindowManager.getInstance().applyOrShowFloatWindow(_mActivity);

        // SeeFragment.checkToken writes an empty string to this key when the server answers 904.
        String alias = Prefs.getString("alias", "");
        Log.e(TAG, "alias:" + alias);
        TextUtils.isEmpty(alias);
    }

    List<TemporaryMusicBean> storyBeanList = new ArrayList<>();


    private void addAll() {
        AudioPlayer.get().AddAll(storyBeanList);
    }

    /**
     * Copies every TemporaryMusicInfo row into a TemporaryMusicBean. Id, resource id, name and
     * music path are always copied; image path, content and cache path only when non-null, so a
     * null leaves the bean's default. Example: two rows, one without an image, give two beans, and
     * the second keeps its default image path. With zero rows the player is not called.
     */
    private void checkNetWork() {
        List<TemporaryMusicInfo> musicInfoList = TemporaryMusicOperation.queryMusicList();
        for (int i = 0; i < musicInfoList.size(); i++) {
            TemporaryMusicBean temporaryMusicBean = new TemporaryMusicBean();
            TemporaryMusicInfo temporaryMusicInfo = musicInfoList.get(i);
            temporaryMusicBean.setId(temporaryMusicInfo.getId());
            temporaryMusicBean.setResource_music_id(temporaryMusicInfo.getResource_music_id());
            temporaryMusicBean.setName(temporaryMusicInfo.getName());
            temporaryMusicBean.setMusic_path(temporaryMusicInfo.getMusic_path());
            if (temporaryMusicInfo.getImage_path() != null) {
                temporaryMusicBean.setImage_path(temporaryMusicInfo.getImage_path());
            }
            if (temporaryMusicInfo.getContent() != null) {
                temporaryMusicBean.setContent(temporaryMusicInfo.getContent());
            }
            if (temporaryMusicInfo.getCacheMusicPath() != null) {
                temporaryMusicBean.setCacheMusicPath(temporaryMusicInfo.getCacheMusicPath());
            }
            storyBeanList.add(temporaryMusicBean);
        }
        if (storyBeanList.size() > 0) {
            addAll();
        }
    }


    @Override
    protected void EventBean(BaseEventBusBean bean) {

    }

    /**
     * Registers empty login and logout callbacks, so both events cause no action here.
     */
    private void initListenr() {

        InterfaceManage.getInstance().setLogInCallback(() -> {

        });

        InterfaceManage.getInstance().setOutLogInCallback(() -> {

        });
    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    /**
     * Makes the base toolbar the activity's action bar and requests an options menu. If the menu
     * is not inflated yet, buyItem is null and the check skips it; otherwise the buy item is
     * hidden.
     */
    @Override
    public void initToolBar() {
        super.initToolBar();
        _mActivity.setSupportActionBar(super.getToolbar());
        setHasOptionsMenu(true);
        setTitle(getString(R.string.home_page));
        if (buyItem != null){
            buyItem.setVisible(false);
        }
        pageType = 0;
        tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

    }

    /**
     * Keeps the search and buy items so the tab handlers can switch their visibility.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fm, menu);
        searchItem = menu.findItem(R.id.action_search);
        buyItem = menu.findItem(R.id.action_buy);
    }

    /**
     * Buy opens the login screen when no user is logged in and the purchases screen otherwise,
     * then returns the base handler's result. Search opens the search screen and returns true to
     * consume the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_buy:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyBuyActive.class);
                }
                break;

            case R.id.action_search:
                ActivityGoUtils.getInstance().readyGo(_mActivity, MyLifeSearchActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Unchecks all four radio tabs, paints them unselected and shows the home page under the tag
     * "HomeFragment". onClick uses the same tag, so a later home tap reuses this page.
     */
    private void setDefaultFragment() {
        rb_listen.setChecked(false);
        rb_see.setChecked(false);
        rb_me_like.setChecked(false);
        rb_my.setChecked(false);
        setTabState();
        switchPage("HomeFragment", HomeFragment.newInstance().getClass());
    }


    /**
     * If no fragment has the tag, a new cls instance is made through its no-argument constructor,
     * the current page is hidden and the new one is added under the tag. Later calls find it by
     * tag and only hide and show, so each page keeps its state. If reflection fails, the exception
     * is printed and mShowFragment stays unchanged.
     */
    private void switchPage(String title, Class cls) {
        Fragment fragment = getFragmentManager().findFragmentByTag(title);
        if (fragment == null) {
            try {
                Fragment mFragment = (Fragment) cls.newInstance();
                _mActivity.getSupportFragmentManager().beginTransaction()
                        .hide(mShowFragment).add(R.id.fl_index, mFragment, title).commit();
                mShowFragment = mFragment;
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            this.getFragmentManager().beginTransaction()
                    .hide(mShowFragment).show(fragment).commit();
            mShowFragment = fragment;
        }
    }

    /**
     * RadioGroup updates the checked state before calling its listener, so calling this last in
     * each handler paints exactly the new selection.
     */
    private void setTabState() {
        setListenState();
        setSeeState();
        setHomeState();
        setLikeState();
        setMeState();
    }

    private void setHomeState() {


    }

    /**
     * A checked tab gets colour c_333333 and its select icon; an unchecked one gets c_6D6E6D and
     * its un icon. Listen and see put the icon on the left, like and my on the right.
     */
    private void setListenState() {
        if (rb_listen.isChecked()) {
            rb_listen.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_listen_select);
            rb_listen.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            rb_listen.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_6D6E6D));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_listen_un);
            rb_listen.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    private void setSeeState() {
        if (rb_see.isChecked()) {
            rb_see.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_see_select);
            rb_see.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            rb_see.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_6D6E6D));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_see_un);
            rb_see.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    private void setLikeState() {
        if (rb_me_like.isChecked()) {
            rb_me_like.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_like_select);
            rb_me_like.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            rb_me_like.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_6D6E6D));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_like_un);
            rb_me_like.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    private void setMeState() {
        if (rb_my.isChecked()) {
            rb_my.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_select);
            rb_my.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            rb_my.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_6D6E6D));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_un);
            rb_my.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    /**
     * Each case switches to its tab's page under a fixed tag, sets the title and repaints the
     * tabs. Search is shown on every tab except my, where buy is shown instead. clearCheck also
     * calls this method with -1, which matches no case and so does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        switch (i) {
            case R.id.rb_listen:
                switchPage("StoryClassifyFragment", listenFrament.getClass());
                setTitle(getString(R.string.listen));
                if (searchItem != null && buyItem != null){
                    searchItem.setVisible(true);
                    buyItem.setVisible(false);
                }

                pageType = 0;
                setTabState();
                break;

            case R.id.rb_like:
                // The like tab needs a logged-in user. Otherwise the login screen opens, the check
                // is cleared and the current page stays shown.
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    radio_group.clearCheck();
                } else {
                    switchPage("MeLikeFragment", meLikeFragment.getClass());
                    setTitle(getString(R.string.me_like));
                    if (searchItem != null && buyItem != null){
                        searchItem.setVisible(true);
                        buyItem.setVisible(false);
                    }
                    pageType = 0;
                    setTabState();
                }
                break;
            case R.id.rb_my:
                switchPage("MeFragment", meFragment.getClass());
                setTitle(R.string.my);
                if (searchItem != null && buyItem != null){
                    searchItem.setVisible(false);
                    buyItem.setVisible(true);
                }

                setTabState();
                break;

            case R.id.rb_see:
                switchPage("SeeFragment", seeFragment.getClass());
                setTitle(getString(R.string.see));
                if (searchItem != null && buyItem != null){
                    searchItem.setVisible(true);
                    buyItem.setVisible(false);
                }
                pageType = 0;
                setTabState();
                break;

        }

    }

    /**
     * Clearing the radio check first makes setTabState paint all four radio tabs unselected. The
     * home page is then shown under the same "HomeFragment" tag used at start-up.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_home_tab:
                radio_group.clearCheck();
                switchPage("HomeFragment", homeFragment.getClass());
                setTitle(getString(R.string.home));
                if (searchItem != null && buyItem != null){
                    searchItem.setVisible(true);
                    buyItem.setVisible(false);
                }
                pageType = 0;
                setTabState();
                break;
            default:
                break;
        }
    }

    @Override
    public void initPresenter() {

    }
}
