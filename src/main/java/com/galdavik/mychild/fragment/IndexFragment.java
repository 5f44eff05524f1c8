/*
 * Runs the app's main screen: a radio-group tab bar and a separate home tab swap child pages
 * inside the fl_index container, and the toolbar's search, buy and me items change with the active
 * page. When the view is built, it reloads locally stored temporary music rows into the audio
 * player, shows the home page, and registers a login callback that greets some user roles. If a
 * push alias is stored, it also sends the push alias and registration id to the statistics
 * service. Each page change here goes through switchPage, which hides the page held in
 * mShowFragment before showing or adding the next one. pageType, reset on page changes, picks
 * which search screen the toolbar search item opens.
 */
package com.galdavik.mychild.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.FMSearchActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.MeActive;
import com.galdavik.mychild.activity.MyBuyActive;
import com.galdavik.mychild.activity.SignActive;
import com.galdavik.mychild.activity.home.MyLifeSearchActivity;
import com.galdavik.mychild.db.entity.TemporaryMusicInfo;
import com.galdavik.mychild.db.operation.TemporaryMusicOperation;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.fragment.home.MeLikeFragment;
import com.galdavik.mychild.fragment.home.StoryClassifyFragment;
import com.galdavik.mychild.fragment.me.MeFragment;
import com.galdavik.mychild.music.service.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both to the tab RadioGroup and to the home tab's click, so onCheckedChanged and onClick
 * share the same switchPage and setTabState path.
 */
public class IndexFragment extends BaseMvpFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final String TAG = "IndexFragment";
    private RadioGroup radio_group;
    private RadioButton rb_listen, rb_see, rb_me_like, rb_my;
    private RelativeLayout mRlHome;
    /**
     * Starts as a plain Fragment so the first hide in switchPage has a non-null target; after each
     * successful switch it holds the page now shown.
     */
    Fragment mShowFragment = new Fragment();
    /**
     * These instances are only read for their classes; switchPage builds its own instance by
     * reflection when no fragment with the tag exists yet.
     */
    private StoryClassifyFragment listenFrament = StoryClassifyFragment.newInstance();
    private SeeFragment seeFragment = SeeFragment.newInstance();
    private MeLikeFragment meLikeFragment = MeLikeFragment.newInstance();
    private MeFragment meFragment = MeFragment.newInstance();
    private HomeFragment homeFragment = HomeFragment.newInstance();

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    protected void EventBean(BaseEventBusBean baseBusBean) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_index;
    }

    @Override
    protected void initView(View view) {
        // Touches only the database and the player, not the views, so it can run before any view
        // lookup.
        checkNetWork();
        radio_group = (RadioGroup) view.findViewById(R.id.radio_group);
        rb_listen = (RadioButton) view.findViewById(R.id.rb_listen);
        rb_see = (RadioButton) view.findViewById(R.id.rb_see);
        rb_me_like = (RadioButton) view.findViewById(R.id.rb_like);
        rb_my = (RadioButton) view.findViewById(R.id.rb_my);
        mRlHome = (RelativeLayout) view.findViewById(R.id.rl_home_tab);
        mRlHome.setOnClickListener(this);
        radio_group.setOnCheckedChangeListener(this);
        // Needs the radio buttons found above, because it unchecks them and restyles them through
        // setTabState.
        setDefaultFragment();
        initListenr();
        FloatWindowManager.getInstance().applyOrShowFloatWindow(_mActivity);

        // An empty stored alias skips all push registration below.
        String alias = Prefs.getString("alias", "");
        Log.e(TAG, "alias:" + alias);
        if (!TextUtils.isEmpty(alias)) {
            // After JPush gets the alias under sequence number 1, the JPush registration id is
            // handed to Baidu Mobstat as a JIGUANG push id.
            JPushInterface.setAlias(getContext().getApplicationContext(), 1, alias);
            String regId = JCoreInterface.getRegistrationID(getContext().getApplicationContext());
            StatService.setPushId(getContext().getApplicationContext(), MtjConfig.PushPlatform.JIGUANG, regId);
        }
    }

    /**
     * Shared buffer: checkNetWork fills it and addAll passes the whole list to the player.
     */
    List<TemporaryMusicBean> storyBeanList = new ArrayList<>();

    private void addAll() {
        AudioPlayer.get().AddAll(storyBeanList);
    }

    /**
     * Rebuilds the playback queue from the locally stored temporary music rows. storyBeanList is a
     * field that is cleared first, so each call holds only the stored rows.
     */
    private void checkNetWork() {
        storyBeanList.clear();
        List<TemporaryMusicInfo> musicInfoList = TemporaryMusicOperation.queryMusicList();
        for (int i = 0; i < musicInfoList.size(); i++) {
            TemporaryMusicBean storyBean = new TemporaryMusicBean();
            TemporaryMusicInfo info  = musicInfoList.get(i);
            storyBean.setId(info.getId());
            storyBean.setResource_music_id(info.getResource_music_id());
            storyBean.setName(info.getName());
            storyBean.setMusic_path(info.getMusic_path());
            // Id, resource id, name and music path are always copied; image path, content and
            // cache path are set only when non-null, otherwise the bean keeps its own default.
            if(info.getImage_path() !=null ){
                storyBean.setImage_path(info.getImage_path());
            }

            if(info.getContent()!=null){
                storyBean.setContent(info.getContent());
            }
            if(info.getCacheMusicPath()!=null){
                storyBean.setCacheMusicPath(info.getCacheMusicPath());
            }
            storyBeanList.add(storyBean);
        }
        // With no stored rows the player is left untouched; with three rows, three beans go to the
        // player in one AddAll call.
        if(storyBeanList.size() > 0){
            addAll();
        }
    }

    public void initNotice() {

    }

    private void initListenr() {
        // Only login shows a greeting; the logout callback does nothing.
        InterfaceManage.getInstance().setLogInCallback(() -> {
            TipsUserType();
        });
        InterfaceManage.getInstance().setOutLogInCallback(() -> {

        });
    }

    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;

    /**
     * Role "2" gets a fixed teacher greeting and role "3" gets the campus name followed by ",欢迎您".
     * Any other role returns before the dialog is built, so no dialog appears.
     */
    private void TipsUserType() {
        dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
        effect = Effectstype.SlideBottom;
        String message = "";
        if (UserManage.instance().getUserBean().getRole().equals("2")) {
            message = "老师欢迎您";
        } else if (UserManage.instance().getUserBean().getRole().equals("3")) {
            message = UserManage.instance().getUserInfoBean().getCampus() + ",欢迎您";
        } else {
            return;
        }
        // The dialog has an empty title and a centred message. Back and outside touches can cancel
        // it, and its single button only dismisses it.
        dialogBuilder.withTitle("").withMessage(message).centreMessage().sizeMessage(_mActivity.getResources().getDimension(R.dimen.text_sp_8))
                .withMessageColor(R.color.c_666666).isCancelableOnTouchOutside(true).isCancelable(true).withEffect(effect)
                .withButton2Text("进入").setButton2BG(R.drawable.shape_dialog_item).setButton2Click(view -> {
            dialogBuilder.dismiss();

        }).setViewStatus(View.GONE).show();

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        ((AppCompatActivity) _mActivity).setSupportActionBar(getToolbar());
        setHasOptionsMenu(true);
        setTitle("首页");
        // The menu may not be inflated yet at this point, so buyItem can still be null.
        if (buyItem != null) {
            buyItem.setVisible(false);
        }
        // 0 makes the search item open MyLifeSearchActivity.
        pageType = 0;
        tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

    }

    /**
     * Null until onCreateOptionsMenu runs; every use in this class checks for null first.
     */
    public MenuItem searchItem, meItem, buyItem;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fm, menu);
        searchItem = menu.findItem(R.id.action_search);
        buyItem = menu.findItem(R.id.action_buy);
        meItem = menu.findItem(R.id.action_me);
    }

    public void editStatus() {
        UserManage.instance().isLogin();
    }

    /**
     * 0 opens the life search screen and 1 the FM search screen; the tab handlers here reset it to
     * 0.
     */
    private int pageType = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_me:
                // Without a login the user goes to the login screen instead of the me screen;
                // either way the click counts as handled.
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    return true;
                }
                ActivityGoUtils.getInstance().readyGo(_mActivity, MeActive.class);
                return true;
            case R.id.action_search:
                // Any value other than 0 or 1 opens nothing, but the click is still reported as
                // handled.
                if (pageType == 0) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyLifeSearchActivity.class);
                } else if (pageType == 1) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, FMSearchActive.class);
                }

                return true;
            // This case has no return, so after launching a screen it falls out of the switch and
            // returns the superclass result.
            case R.id.action_buy:
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, MyBuyActive.class);
                }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    private void setDefaultFragment() {
        // Unchecking all four buttons means the start page has no tab highlighted, and setTabState
        // then paints each one as unselected.
        rb_listen.setChecked(false);
        rb_see.setChecked(false);
        rb_me_like.setChecked(false);
        rb_my.setChecked(false);

        setTabState();
        // Uses the same "HomeFragment" tag as onClick, so later home clicks find and reuse this
        // instance instead of adding another.
        switchPage("HomeFragment", HomeFragment.newInstance().getClass());

        showSignInButton(false);
    }

    /**
     * Looks up the tag first. If it is missing, it creates clazz by reflection, hides the current
     * page and adds the new one under that tag. If it exists, it hides the current page and shows
     * the found one. Switching to the page already shown hides and then shows the same fragment,
     * so it stays visible. If reflection fails, the trace is printed and mShowFragment keeps its
     * old value.
     */
    private void switchPage(String tag, Class clazz) {
        Fragment showFragment = getFragmentManager().findFragmentByTag(tag);
        if (showFragment == null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; otherwise one of
                // the exceptions below is thrown.
                showFragment = (Fragment) clazz.newInstance();
                _mActivity.getSupportFragmentManager().beginTransaction().hide(mShowFragment).add(R.id.fl_index, showFragment, tag).commit();
                mShowFragment = showFragment;
            } catch (Fragment.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            getFragmentManager().beginTransaction().hide(mShowFragment).show(showFragment).commit();
            mShowFragment = showFragment;
        }
    }


    /**
     * Repaints every tab from its current checked state; call it after any change to which button
     * is checked.
     */
    private void setTabState() {
        setListenState();
        setSeeState();
        setHomeState();
        setLikeState();
        setMeState();
    }

    private void setListenState() {
        // Checked tabs get colour c_333333 and a select icon, unchecked ones c_6D6E6D and an un
        // icon; listen and see draw the icon on the left.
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

    /**
     * The home tab is a RelativeLayout, not a radio button, so there is no checked state to
     * repaint.
     */
    private void setHomeState() {
    }

    private void setLikeState() {
        if (rb_me_like.isChecked()) {
            rb_me_like.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
            Drawable drawable = ContextCompat.getDrawable(_mActivity, R.drawable.icon_me_like_select);
            // The like and me tabs draw their icon on the right instead of the left.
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
     * With true, the toolbar navigation icon becomes a sign-in button that logs a click event and
     * opens the sign screen or, without a login, the login screen. With false, it removes the icon
     * if a toolbar exists.
     */
    public void showSignInButton(boolean tip) {
        if (tip) {
            showBackButton(R.mipmap.icon_sign, view -> {
                setLeancloudClick("FM-签到");
                if (UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, SignActive.class);
                } else {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                }

            });
        } else {
            if (getToolbar() != null) {
                getToolbar().setNavigationIcon(null);
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each tab switches its page, sets the title, toggles the search and buy items, resets
        // pageType, repaints the tabs and hides the sign-in icon.
        switch (checkedId) {
            case R.id.rb_listen:

                switchPage("StoryClassifyFragment", listenFrament.getClass());
                setTitle("我听");
                if (searchItem != null && buyItem != null) {
                    searchItem.setVisible(true);
                    buyItem.setVisible(false);
                }
                pageType = 0;
                setTabState();
                showSignInButton(false);
                break;
            case R.id.rb_see:

                switchPage("SeeFragment", seeFragment.getClass());
                setTitle("我看");

                if (searchItem != null && buyItem != null) {
                    searchItem.setVisible(true);
                    buyItem.setVisible(false);
                }
                pageType = 0;
                setTabState();
                showSignInButton(false);
                break;
            case R.id.rb_like:
                // The like tab requires a login. Otherwise it opens login and clears the check so
                // no tab stays highlighted, while the previous page stays shown. clearCheck calls
                // this listener again with -1, which reaches the default branch.
                if (!UserManage.instance().isLogin()) {
                    ActivityGoUtils.getInstance().readyGo(_mActivity, LoginActive.class);
                    radio_group.clearCheck();
                    setTabState();
                    return;
                }
                switchPage("MeLikeFragment", meLikeFragment.getClass());
                setTitle("我喜欢");

                if (searchItem != null && buyItem != null) {
                    searchItem.setVisible(true);
                    buyItem.setVisible(false);
                }
                pageType = 0;
                setTabState();
                showSignInButton(false);
                break;
            // The me tab hides search and shows buy, and unlike the other tabs it leaves pageType
            // unchanged.
            case R.id.rb_my:
                switchPage("MeFragment", meFragment.getClass());
                setTitle(R.string.my);
                if (searchItem != null && buyItem != null) {
                    searchItem.setVisible(false);
                    buyItem.setVisible(true);
                }
                setTabState();
                showSignInButton(false);
                break;
            default:
                break;
        }
    }

    /**
     * 获取未读通知信息
     */
    private void myNotice() {
        // The request body holds only the action name. HttpClient.getUrlWithV2 encodes it into the
        // param query value.
        JSONObject jobj1 = new JSONObject();
        try {
            jobj1.put("action", "myNotice");
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        // A new Volley request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(_mActivity);
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jobj1);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            // Counts are read only when the response result code is 200; failed responses and
            // network errors produce no effect.
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                JSONObject result = jsonHandlerUtils.toJsonObjectResult(response);
                // optInt with default 0 turns a missing key into a count of zero.
                int myLetter = result.optInt("myLetter", 0);
                int myLike = result.optInt("myLike", 0);
                int myComment = result.optInt("myComment", 0);
                int myNotice = result.optInt("myNotice", 0);
            }
        }, error -> {

        });
        queue.add(request);
    }

    /**
     * Returns early until the menu exists. Any positive count selects a notice icon, and role "2"
     * selects the teacher variants. For example, counts (0,0,1,0) for a teacher give
     * icon_home_teacher_notice, and all zeros for another role give icon_me.
     */
    public void initNotice(int myLetter, int myLike, int myComment, int myNotice) {
        if (meItem == null) return;
        if (myComment > 0 || myLike > 0 || myLetter > 0 || myNotice > 0) {
            if (UserManage.instance().getUserBean().getRole().equals("2")) {
                meItem.setIcon(R.mipmap.icon_home_teacher_notice);
            } else {
                meItem.setIcon(R.mipmap.icon_me_notice);
            }

        } else {
            if (UserManage.instance().getUserBean().getRole() != null && UserManage.instance().getUserBean().getRole().equals("2")) {
                meItem.setIcon(R.mipmap.icon_home_teacher);
            } else {
                meItem.setIcon(R.mipmap.icon_me);
            }
        }
    }

    /**
     * The arguments Bundle is empty; it only gives the fragment a non-null argument set.
     */
    public static IndexFragment newInstance() {
        Bundle args = new Bundle();
        IndexFragment fragment = new IndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The home tab has no radio button, so it clears the tab check first. That listener call
        // with -1 does nothing, and the page switch uses the same tag as setDefaultFragment.
        switch (v.getId()) {
            case R.id.rl_home_tab:
                radio_group.clearCheck();
                setTabState();
                switchPage("HomeFragment", homeFragment.getClass());
                setTitle("主页");

                if (searchItem != null && buyItem != null) {
                    searchItem.setVisible(true);
                    buyItem.setVisible(false);
                }
                pageType = 0;
                showSignInButton(false);
            // Falling through from the home case reaches only this break, so the fall-through has
            // no extra effect.
            default:
                break;
        }
    }
}
