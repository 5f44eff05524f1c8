/*
 * Shows a pull-to-refresh, paged feed of child-growth posts for one home id, and binds each post
 * row by its type: text, pictures or video. The home id comes from the host fragment,
 * MeInfoFragment or MySchoolFragment, or from the logged-in user when there is no host.
 * initCurrView starts an automatic refresh, which goes through onRefresh to reset the page and
 * call initData(2); scrolling to the end calls initData(3), and event code 3 repeats the refresh
 * steps. initData sends a worksHome request through Volley and hands the parsed list to the base
 * class, whose adapter then calls childGetLayoutResId, childOnUpdate and picOnUpdate for each row.
 * The page counter lives in the base class, and each successful response advances it.
 */
package com.galdavik.mychild.fragment.me;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.classic.adapter.BaseAdapterHelper;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.galdavik.lib.bean.MyChildBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.FileUtil;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.RecyclerViewLoaderMoreView;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.MyChildInfoActive;
import com.galdavik.mychild.basefragment.mychild.BaseChildHomeFragment;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.fragment.course.MySchoolFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeFragment extends BaseChildHomeFragment implements View.OnClickListener , OnRefreshLoadmoreListener {

    public final static String TAG="MyHomeFragment";
    /**
     * Type codes compared with MyChildBean.getType() after setType() has run; they choose both the
     * row layout in childGetLayoutResId and the binding branch in childOnUpdate.
     */
    public final String     TYPE_TXT   ="1";
    public final String     TYPE_PIC   ="2";
    public final String     TYPE_VIDEO ="3";

    private SmartRefreshLayout swipeRefreshLayout;

    private FrameLayout         frame_not_one;
    private TextView            mTvNoDataTips;

    /**
     * Sent as home_id. It is chosen again on every initData call, so a change in the host's id
     * takes effect on the next refresh or load.
     */
    String homeId;

    /**
     * Created on the first initData call and stopped in onDestroy; every feed request goes through
     * this one queue.
     */
    private RequestQueue mQueue;

    /**
     * Hands back an empty argument bundle. The host link travels only through the constructor, so
     * getBundleExtras has to restore it when the system makes the page again.
     */
    public static MyHomeFragment newInstance(MeInfoFragment meInfoFragment
                                              ) {

        Bundle args = new Bundle();

        MyHomeFragment fragment = new MyHomeFragment(meInfoFragment);
        fragment.setArguments(args);
        return fragment;
    }

    public static MyHomeFragment newInstance(MySchoolFragment mySchoolFragment
    ) {

        Bundle args = new Bundle();

        MyHomeFragment fragment = new MyHomeFragment(mySchoolFragment);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onPause() {
        // Both lifecycle hooks pass the same page label to setLeancloudPageName before delegating
        // to the base class.
        setLeancloudPageName("我的-主页");
        super.onPause();
    }
    @Override
    public void onResume() {
        setLeancloudPageName("我的-主页");
        super.onResume();
        // Clears the video-playing flag that a row's play button sets, then shows the float window
        // again after returning from the player.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }


    /**
     * Shared by the comment, like and sub bars of every row. Each bar carries its row position as
     * its tag, set in childOnUpdate, so this one listener serves all rows and reads the bean from
     * getBean() at click time.
     */
    private View.OnClickListener clickListener =(view)->
    {
        int Position = (int) view.getTag();
        switch (view.getId())
        {
            case R.id.line_comment :
                Bundle     bundle = new Bundle();
                bundle.putString("id" , getBean().get(Position).getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity , MyChildInfoActive.class,bundle);
                break;
            //喜欢
            case R.id.line_like:
                like(Position);
                break;
            case R.id.line_sub:
                sub(Position);
                break;
        }
    };


    /**
     * At most one host is set by the constructors. initData checks meInfoFragment first, so it
     * takes priority if both are ever present.
     */
    private MySchoolFragment mySchoolFragment;
    private MeInfoFragment  meInfoFragment;
    public MyHomeFragment() {
    }
    public MyHomeFragment(MySchoolFragment mySchoolFragment) {
        this.mySchoolFragment = mySchoolFragment;
    }
    public MyHomeFragment(MeInfoFragment meInfoFragment) {
        this.meInfoFragment = meInfoFragment;
    }




    @Override
    protected void initCurrView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        frame_not_one = view.findViewById(R.id.frame_not_one);
        mTvNoDataTips = view.findViewById(R.id.tv_tips);
        ClassicsFooter classicsFooter = new ClassicsFooter(_mActivity);
        classicsFooter.setDrawableSize(20);
        swipeRefreshLayout.setRefreshFooter(classicsFooter);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        // autoRefresh fires onRefresh, which loads the first page, so no separate initial load is
        // needed here.
        swipeRefreshLayout.autoRefresh();
    }
    @Override
    protected void initListener() {
        super.initListener();
    }
    @Override
    protected void initLogic()
    {
    }

    /**
     * state selects how the result is merged. 1 appends and ends a refresh, 2 replaces the list
     * and ends a refresh, and any other value appends and ends a load-more. For example, onRefresh
     * passes 2 with page 0, so the first page replaces whatever the list held.
     */
    public void initData(int state) {
        if (meInfoFragment != null) {
            homeId = meInfoFragment.mUserId;
        } else if (mySchoolFragment != null) {
            homeId = mySchoolFragment.homeId;
        } else {
            homeId = UserManage.instance().getUserInfoBean().getId() + "";
        }
        // Only a host-provided id can be null here, because the fallback appends an empty string
        // and so always yields a String. Both indicators are closed so that neither spinner is
        // left running.
        if (homeId == null) {
            ToastUtils.show("请选择学校");
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore(false);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "worksHome");
            jsonObject.put("home_id", homeId);
            jsonObject.put("page", getPage());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.finishLoadmore(false);
            return;
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(_mActivity);
        }
        // The JSON parameters travel in the query string that HttpClient.getUrlWithV2 builds from
        // the object.
        String urlStr = "https://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        MyRequest request = new MyRequest(urlStr, (String response) -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                String jsonStr = jsonHandlerUtils.toJsonArrayResult(response).toString();
                List<MyChildBean> homeList = gson.fromJson(jsonStr, new TypeToken<List<MyChildBean>>() {
                }.getType());
                // The empty-state frame appears only when the first page comes back empty. Its tip
                // text depends on the host, and with no host the text is left as it was.
                if (getPage() == 0 && homeList.size() < 1) {
                    frame_not_one.setVisibility(View.VISIBLE);
                    if (mySchoolFragment != null) {
                        mTvNoDataTips.setText("分校暂无信息");
                    } else if (meInfoFragment != null) {
                        mTvNoDataTips.setText("宝贝成长等你记录");
                    }
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }
                // The page advances on every successful response, even an empty one. For example,
                // after page 0 returns rows, the next load-more asks for page 1.
                setPage(getPage() + 1);
                // Returning here leaves the footer in no-more-data state until onRefresh or
                // event code 3 calls resetNoMoreData. A refresh or reload still replaces the list.
                if (homeList.size() == 0) {
                    // A refresh that returns nothing still replaces the old rows with the empty
                    // list, so stale items do not stay on screen.
                    if (state == 2) {
                        addNewBean(homeList);
                        initAdapter();
                    }
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh();
                    return;
                }
                if (state == 1) {
                    swipeRefreshLayout.finishRefresh();
                    addBean(homeList);
                } else if (state == 2) {
                    swipeRefreshLayout.finishRefresh();
                    addNewBean(homeList);
                } else {
                    addBean(homeList);
                    swipeRefreshLayout.finishLoadmore();
                }
                // initAdapter runs after the base list has changed, so the view reflects the
                // appended or replaced rows.
                initAdapter();
            } else {
                // Any result code other than 200 shows the server's description and closes both
                // indicators as failed.
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.finishRefresh(false);
                swipeRefreshLayout.finishLoadmore(false);
            }
        }, (VolleyError error) -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore(false);
        });
        mQueue.add(request);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called by the base adapter for each row after childGetLayoutResId has chosen its layout.
     * setType() runs first so that getType() returns the derived code. Text rows need only the
     * shared binding below the switch.
     */
    @Override
    protected void childOnUpdate(BaseAdapterHelper adapterHelper , MyChildBean myChildBean , int position)
    {
        myChildBean.setType();
        RecyclerView  picRecyclerView;
        String type=myChildBean.getType();
        switch (type){
            case TYPE_TXT:
                break;
            case TYPE_PIC:
                picRecyclerView = adapterHelper.getView().findViewById(R.id.pic_recyclerview);
                picRecyclerView.setNestedScrollingEnabled(false);
                // The picture grid is set up from the image count. Nested scrolling is turned off
                // so the outer list scrolls as one.
                setPicAdapter(myChildBean.getImages_path().size(),picRecyclerView);

                picRecyclerView.setHasFixedSize(true);
                picRecyclerView.setItemAnimator(new DefaultItemAnimator());
                setItemRecyclerView(picRecyclerView, position,myChildBean);
                break;
            case TYPE_VIDEO:
                ImageView videoView = (ImageView) adapterHelper.getView().findViewById(R.id.iv_video);
                // The video thumbnail is made square at half of Attribute.x, and its container
                // gets the same width.
                ViewUtils.instance().setViewWH( videoView,(int) (Attribute.x / 2),(int) (Attribute.x / 2));
                ViewUtils.instance().setViewW(adapterHelper.getView().findViewById(R.id.relative_video), (int) (Attribute.x / 2));
                if (!_mActivity.isFinishing()){
                    Glide.with(_mActivity).load(myChildBean.getVideo_path()).into(videoView);
                }
                ImageView btn_start_video = (ImageView) adapterHelper.getView().findViewById(R.id.iv_start_video);
                btn_start_video.setTag(myChildBean);
                // The bean is read back from the tag. The float window is marked as playing and
                // hidden before the external player opens; onResume undoes both.
                btn_start_video.setOnClickListener(v -> {
                    MyChildBean    myGrowthEntity = (MyChildBean) v.getTag();
                    FloatWindowManager.getInstance().setPlayVideo(true) ;
                    FloatWindowManager.getInstance().hide() ;
                    PictureSelector.create(_mActivity).externalPictureVideo(myGrowthEntity.getVideo_path());
                });
                break;
        }

        LinearLayout line_view= adapterHelper.getView().findViewById(R.id.line_view);
        // The row body gets a width of Attribute.x minus 20 dp.
        ViewUtils.instance().setViewW(line_view,(int) Attribute.x - SizeUtils.dp2px(_mActivity,20));

        txtStyle(adapterHelper,position);


        /**内容*/
        TextView tv_content = adapterHelper.getView().findViewById(R.id.tv_content);
        // An empty content string hides the text view, so it takes no space in the row.
        tv_content.setVisibility(myChildBean.getContent().equals("") ? View.GONE:View.VISIBLE);
        adapterHelper.setText(R.id.tv_content , myChildBean.getContent());
        /**时间**/
        adapterHelper.setText(R.id.tv_time , myChildBean.getTime());
        /**评论点赞**/
        TextView tv_comment = adapterHelper.getView().findViewById(R.id.tv_comment);
        TextView tv_like = adapterHelper.getView().findViewById(R.id.tv_like);
        TextView tv_sub = adapterHelper.getView().findViewById(R.id.tv_sub);


        LinearLayout line_comment = adapterHelper.getView().findViewById(R.id.line_comment);
        LinearLayout line_like = adapterHelper.getView().findViewById(R.id.line_like);
        LinearLayout line_sub = adapterHelper.getView().findViewById(R.id.line_sub);

        // Positions go into tags because clickListener is shared by all rows. The tags are
        // rewritten on every bind, so a recycled view reports its current position.
        line_comment.setTag(position);
        line_like.setTag(position);
        line_sub.setTag(position);
        line_comment.setOnClickListener(clickListener);
        line_like.setOnClickListener(clickListener);
        line_sub.setOnClickListener(clickListener);

        // A tap anywhere else on the row opens the same detail screen as the comment bar, keyed by
        // the bean id.
        adapterHelper.getView().setOnClickListener(view ->{
            Bundle bundle = new Bundle();
            bundle.putString("id" , getBean().get(position).getId());
            ActivityGoUtils.getInstance().readyGo(_mActivity, MyChildInfoActive.class,bundle);
        });

        state(myChildBean, tv_comment, tv_like, tv_sub);

        /**是否公开**/
        ImageView iv_is_private = adapterHelper.getView().findViewById(R.id.iv_is_private);
        // Published posts hide the off-shelf label and show the private icon only when is_private
        // is "1". Unpublished posts show the label and always hide the private icon.
        if (myChildBean.getIs_publish().equals("1")) {//已发布
            adapterHelper.setVisible(R.id.tv_is_sold_out, false);//隐藏已售罄
            iv_is_private.setVisibility(myChildBean.getIs_private().equals("1") ? View.VISIBLE: View.GONE);
        } else {//下架
            adapterHelper.setVisible(R.id.tv_is_sold_out, true);//显示已售罄
            iv_is_private.setVisibility(View.GONE);
        }
    }

    /**
     * Fold state is kept per position in mTextStateList, where -1 means nothing has been recorded
     * yet. In that case txtFold decides the first state; otherwise the stored state is applied
     * again, so a recycled row does not keep another row's fold state. The toggle handler is bound
     * again on every call.
     */
    private void txtStyle(BaseAdapterHelper adapterHelper,int position) {
        TextView tvContent = adapterHelper.getView().findViewById(R.id.tv_content);
        TextView tvExpandOrCollapse = adapterHelper.getView().findViewById(R.id.tv_expand_or_collapse);
        int status = mTextStateList.get(position, -1);
        if (status == -1) {
            txtFold(tvContent, tvExpandOrCollapse,position);
        } else {
            setTxtFoldStatus(status, tvExpandOrCollapse, tvContent);
        }
        txtFoldClick(tvExpandOrCollapse,position,tvContent);
    }

    /**
     * Called for each bean to choose its row layout. Beans whose type matches none of the three
     * codes get the load-more view's layout.
     */
    @Override
    protected int childGetLayoutResId(MyChildBean myChildBean) {
        myChildBean.setType();
        if (myChildBean != null&&myChildBean.getType().equals(TYPE_TXT)) {
            return R.layout.item_mychild_home_txt;
        }
        if (myChildBean != null&&myChildBean.getType().equals(TYPE_PIC)) {
            return R.layout.item_mychild_home_pic;
        }

        if (myChildBean != null&&myChildBean.getType().equals(TYPE_VIDEO)) {
            return R.layout.item_mychild_home_vidoe;
        }
        return new RecyclerViewLoaderMoreView().getLayoutId();
    }

    @Override
    protected int initChildPicLayoutId() {
        return R.layout.item_pic;
    }


    @Override
    protected int picGetLayoutResId(String s) {
        return R.layout.item_pic;
    }

    /**
     * Binds one thumbnail of a picture row. setPicStyle sizes it from the total image count, and a
     * tap opens the viewer on all of the post's images, starting at this position, together with
     * their thumbnails.
     */
    @Override
    protected void picOnUpdate(BaseAdapterHelper adapterHelper, String s, int position, List<String> images_path, MyChildBean myChildBean) {
        ImageView imgPic = adapterHelper.getView(R.id.iv_pic);
        setPicStyle(imgPic,images_path.size());
        imgPic.setOnClickListener(view -> PhotoToView((ArrayList<String>) myChildBean.getImages_path(),
                position, FileUtil.IMGPATH, (ArrayList<String>) myChildBean.getIamges_thumb()));
        // The Glide load is skipped while the host activity is finishing. The placeholder shows
        // until the loaded image fades in over 500 ms.
        if (!_mActivity.isFinishing()){
            Glide.with(_mActivity).load(s).transition(new DrawableTransitionOptions().crossFade(500))
                    .apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(imgPic);
        }
    }


    @Override
    protected void getBundleExtras(Bundle extras) {
        // A page made again after a re-creation has no host handed in: it is the parent fragment.
        if (getParentFragment() instanceof MeInfoFragment) {
            meInfoFragment = (MeInfoFragment) getParentFragment();
        } else if (getParentFragment() instanceof MySchoolFragment) {
            mySchoolFragment = (MySchoolFragment) getParentFragment();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_mychild_home;
    }


    @Override
    protected void immersionInit()
    {

    }

    @Override
    protected int initChildLayoutId() {
        return R.layout.item_mychild_home_txt;
    }

    @Override
    public boolean onBackPressedSupport()
    {
        return super.onBackPressedSupport();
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
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Requests the current page with state 3, which appends the results and ends the
        // load-more.
        initData(3);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Goes back to page 0 and clears any no-more-data footer before reloading with state 2, so
        // the list is replaced rather than extended.
        setPage(0);
        swipeRefreshLayout.resetNoMoreData();
        initData(2);
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            default:
                break;
        }
    }



    /**
     * 事件码为 3 时重新加载第一页
     */
    @Override
    public void onEventMainThread(BaseEventBusBean eventBusBean)
    {
        super.onEventMainThread(eventBusBean);
        switch (eventBusBean.getEventCode()){
            // Repeats the reset done by onRefresh but without the pull gesture, so a footer left
            // in no-more-data state can page again.
            case 3:
                setPage(0);
                swipeRefreshLayout.resetNoMoreData();
                initData(2);
                break;
        }
    }

    @Override
    protected void initSetting()
    {

    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers; setting it to null lets a later initData build
        // a fresh queue.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
}
