/*
 * Shows a two-column grid of videos for one course category, fetched page by page from the server,
 * and either plays a video or offers a purchase dialog for it. The host sets the category with
 * setCategotyId and then calls initLoad, which clears videoBeanList, resets page and fetches.
 * Pull-to-refresh does the same reset, and load-more fetches the next page. initData appends each
 * non-empty page to videoBeanList, the same list VideoAdapter displays, and then notifies the
 * adapter. The floating window is shown on resume and hidden when a video starts, and tapping a
 * locked item opens a dialog that leads to BuyActive.
 */
package com.galdavik.mychild.fragment.fm;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.VideoBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 视频类
 **/
public class VideoFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    public static final String TAG = "VideoFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;
    private VideoAdapter videoAdapter;
    private RequestQueue requestQueue;
    /**
     * Backing list handed to VideoAdapter by reference; clearing or appending here changes what
     * the grid shows once the adapter is notified.
     */
    List<VideoBean> videoBeanList = new ArrayList<>();
    /**
     * Zero-based page index, increased only after a successful non-empty page and reset to 0 by
     * initLoad and onRefresh.
     */
    private int page = 0;
    /**
     * Sent as course_id. It is empty until setCategotyId is called, so requests made earlier carry
     * an empty course_id.
     */
    private String categotyId = "";
    /**
     * Dialog animation, assigned just before dialog() is called for a locked item.
     */
    private Effectstype effect;
    /**
     * Assigned in VideoAdapter's constructor, so dialog() depends on the adapter having been
     * created by initAdapter.
     */
    private NiftyDialogBuilder dialogBuilder;

    public static VideoFragment newInstance() {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_picture_book;
    }

    @Override
    protected void initView(View parentView) {
        swipeRefreshLayout = (SmartRefreshLayout) parentView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recyclerView);
        listenerEvent();
        frame_not_one = (FrameLayout) parentView.findViewById(R.id.frame_not_one);
        iv_not_pic = (ImageView) parentView.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips = (TextView) parentView.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));
    }

    @Override
    public void onPause() {
        setLeancloudPageName("分类-视频");
        super.onPause();
    }

    @Override
    public void onResume() {
        // onPause and onResume both report the same page name through setLeancloudPageName.
        setLeancloudPageName("分类-视频");
        super.onResume();
        // Clears the playing flag and shows the floating window whenever this fragment resumes,
        // undoing the hide done when a video is opened from the grid.
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    /**
     * Only stores the id; it takes effect on the next initData, so callers follow it with
     * initLoad.
     */
    public void setCategotyId(String categotyId) {
        this.categotyId = categotyId;
    }

    /**
     * 清除上次数据并重新加载
     */
    public void initLoad() {
        // This path shows the blocking progress dialog, and every response, error and
        // parameter-failure branch of initData dismisses it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        videoBeanList.clear();
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        page = 0;
        swipeRefreshLayout.resetNoMoreData();
        initData();
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    //初始化适配器
    private void initAdapter() {
        // The first call sets a 2-column GridLayoutManager, the adapter over videoBeanList and a
        // 6dp spacing decoration that also pads the outer edges. Later calls only notify the
        // existing adapter.
        if (videoAdapter == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 2)
            );
            videoAdapter = new VideoAdapter(initItemLayout(), videoBeanList);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,
                    SizeUtils.dp2px(_mActivity, 6), true));
            recyclerView.setAdapter(videoAdapter);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    @Override
    public void initPresenter() {

    }

    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "videoList");
            // course_id carries the selected category and page the current index, for example
            // course_id "5" with page 0 on the first load.
            jsonObject.put("course_id", categotyId);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            progressDialog.dismiss();
            return;

        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity);
        }
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest=new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                JSONArray array = jsonHandlerUtils.toJsonArrayResult(response);
                List<VideoBean> list = gson.fromJson(array.toString(), new TypeToken<List<VideoBean>>() {
                }.getType());
                // The empty-state frame appears only when page 0 is empty. An empty later page
                // just ends paging and keeps the loaded items visible.
                if (list.size()<1&&page==0){
                   frame_not_one.setVisibility(View.VISIBLE);
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }
                // An empty page marks no more data, finishes the indicators and still calls
                // initAdapter, so the adapter exists and the grid redraws after a clear even when
                // nothing came back.
                if (list.size()<1){
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh();
                    progressDialog.dismiss();
                    initAdapter();
                    return;
                }
                // page advances before the append: after page 0 returns 10 items, page becomes 1
                // and the list holds 10.
                page++;
                videoBeanList.addAll(list);
                initAdapter();

               } else {
                    // A non-200 result shows the server's description and keeps the current list;
                    // the indicators and progress dialog are closed just below.
                    ToastUtils.show(jsonHandlerUtils.toDescription(response));
                }
                // Reached after a non-empty success or a non-200 result; the empty-page branch has
                // already finished its own indicators and returned.
                swipeRefreshLayout.finishRefresh();
                swipeRefreshLayout.finishLoadmore();
                progressDialog.dismiss();
            }, error -> {
                ToastUtils.show(R.string.unknown_error);
                swipeRefreshLayout.finishRefresh(false);
                swipeRefreshLayout.finishLoadmore();
                progressDialog.dismiss();
            });
        requestQueue.add(myRequest);

    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Load-more also shows the progress dialog, which every response path of initData
        // dismisses.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        initData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Same reset as initLoad but without showing the progress dialog, because the refresh
        // header already shows progress.
        videoBeanList.clear();
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        page = 0;
        swipeRefreshLayout.resetNoMoreData();
        initData();
    }


    /**
     * Inner class so that it can use the fragment's _mActivity, effect and dialogBuilder.
     */
    class VideoAdapter extends BaseMyQuickAdapter<VideoBean, BaseViewHolder> {

        public VideoAdapter(@LayoutRes int layoutResId, @Nullable List<VideoBean> data) {
            super(layoutResId, data);
            dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);

        }

        @Override
        protected void convert(BaseViewHolder helper, VideoBean item, int position) {
            ImageView iv_img = helper.getView(R.id.iv_img);
            // Square tile side: screen width Attribute.x minus 18dp, which matches three 6dp gaps
            // of the grid decoration, then halved for two columns. If the width is 1080px and 18dp
            // is 54px, the side is (1080 - 54) / 2 = 513px.
            int W = (int) ((Attribute.x - SizeUtils.dp2px(mContext, 18)) / 2f);
            ViewUtils.instance().setViewWH(iv_img, W, W);
            // Image loading is skipped while the hosting activity is finishing.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop().placeholder(R.drawable.icon_head_default)
                        .transform(new GlideRoundTransform(mContext, 4));
                Glide.with(mContext).load(item.getImage_path()).apply(options).into(iv_img);
            }
            helper.setImageResource(R.id.iv_mark, R.mipmap.icon_video_mark);
            helper.setGone(R.id.iv_pay_tag, item.getIs_buy().equals("0"));
            helper.getConvertView().setOnClickListener(v -> {
                // Access is decided by is_listen, not is_buy: "0" opens the pay dialog and any
                // other value plays the video.
                if (item.getIs_listen().equals("0")) {
                    effect = Effectstype.SlideBottom;
                    dialog(item);
                } else {
                    // Flags a video as playing and hides the floating window before handing the
                    // path to PictureSelector's external video player; onResume reverses both.
                    FloatWindowManager.getInstance().setPlayVideo(true);
                    FloatWindowManager.getInstance().hide();
                    PictureSelector.create((Activity) mContext).externalPictureVideo(item.getVideo_path());
                }
            });
        }
    }

    /**
     * Reuses the single dialogBuilder. Button 1 only dismisses it, and button 2 dismisses it and
     * opens BuyActive with the item id and type "2" in the bundle.
     */
    private void dialog(VideoBean item) {
        dialogBuilder.withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.go_pay))
                .setButton1Click(view -> {
                    dialogBuilder.dismiss();
                })
                .setButton2Click(view -> {
                    dialogBuilder.dismiss();
                    {        //充值跳转
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.getId());
                        bundle.putString("type", "2");
                        ActivityGoUtils.getInstance().readyGo(_mActivity, BuyActive.class, bundle);
                    }
                })
                .show();
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_hybrid;
    }
}
