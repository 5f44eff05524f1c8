/*
 * Shows a paged two-column grid of picture books for one category, loaded over Volley with
 * pull-to-refresh and load-more. setCategotyId should be called before initLoad, because each
 * request sends categotyId as course_id. initLoad and onRefresh reset the page index and the
 * shared list, then call initData. On success, initData appends the server's page to
 * pictureBookBeanList and advances page; onLoadmore repeats the request for the next page. Tapping
 * an item opens the detail screen, or a payment prompt that leads to the purchase screen,
 * depending on the book's is_listen flag.
 */
package com.galdavik.mychild.fragment.fm;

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
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.PictureBookBean;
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
import com.galdavik.mychild.activity.PictureBookDescActive;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureBookFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {

    public final static String TAG = "PictureBookFragment";
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PictureBookAdapter pictureBookAdapter;
    /**
     * The adapter is built over this same list object, so clear and addAll here change what the
     * grid shows once the adapter is notified.
     */
    List<PictureBookBean> pictureBookBeanList = new ArrayList<>();
    private FrameLayout frame_not_one;
    private ImageView iv_not_pic;
    private TextView tv_tips;
    /**
     * Index of the next page to request. It starts at 0 and rises only after a page that returned
     * items, so after two non-empty pages it is 2.
     */
    private int page = 0;
    private String categotyId = "";
    /**
     * Assigned in the PictureBookAdapter constructor, so it is set only once the adapter exists;
     * dialog() is reached only from adapter item clicks.
     */
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Set just before dialog() is called, and passed to withEffect as the dialog's animation.
     */
    private Effectstype effect;
    private RequestQueue requestQueue;

    public static PictureBookFragment newInstance() {
        Bundle args = new Bundle();
        PictureBookFragment fragment = new PictureBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_picture_book;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("分类-绘本");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("分类-绘本");
        super.onResume();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void initView(View mView) {
        swipeRefreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        listenerEvent();
        frame_not_one = (FrameLayout) mView.findViewById(R.id.frame_not_one);
        iv_not_pic = (ImageView) mView.findViewById(R.id.iv_not_pic);
        iv_not_pic.setImageResource(R.mipmap.not_bg3);
        tv_tips = (TextView) mView.findViewById(R.id.tv_tips);
        tv_tips.setText(getString(R.string.not_data));
    }

    public void setCategotyId(String categotyId) {
        this.categotyId = categotyId;
    }

    /**
     * Must run after initView, since it uses swipeRefreshLayout. The progress dialog is shown only
     * if it is not already up, which avoids a second show call.
     */
    public void initLoad() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        pictureBookBeanList.clear();
        page = 0;
        // Re-enables load-more after an earlier empty page called finishLoadmoreWithNoMoreData.
        swipeRefreshLayout.resetNoMoreData();
        initData();
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
    }

    /**
     * The first call, on the first successful response, sets a 2-column grid with 6dp spacing and
     * attaches the adapter; later calls only notify it of list changes.
     */
    private void initAdapter() {
        if (pictureBookAdapter == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(_mActivity, 2));
            pictureBookAdapter = new PictureBookAdapter(initItemLayout(), pictureBookBeanList);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, SizeUtils.dp2px(_mActivity, 6), true));
            recyclerView.setAdapter(pictureBookAdapter);
        } else {
            pictureBookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void initLogic() {
    }

    /**
     * 接收到分发到事件
     *
     * @param event 接收事件
     */
    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    /**
     * 是否使用eventBus
     */
    @Override
    public boolean openEventBus() {
        return true;
    }

    /**
     * Every exit path ends the refresh and load-more animations and dismisses the progress dialog,
     * so the UI never stays in a loading state.
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "bookList");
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
        // One RequestQueue is created on the first call and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        // The JSON body is encoded by HttpClient.getUrlWithV2 into the param query value.
        String url = "http://service.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest myRequest = new MyRequest(url, response -> {
            int resultCode = jsonHandlerUtils.getResultCode(response);
            if (resultCode == 200) {
                List<PictureBookBean> list_temp = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(), new TypeToken<List<PictureBookBean>>() {
                }.getType());
                // The empty-data placeholder appears only when the first page comes back empty. An
                // empty later page hides it, because earlier rows are still listed.
                if (list_temp.size() < 1) {
                    if (page == 0) {
                        frame_not_one.setVisibility(View.VISIBLE);
                    } else {
                        frame_not_one.setVisibility(View.GONE);
                    }
                } else {
                    frame_not_one.setVisibility(View.GONE);
                }
                if (list_temp.size() < 1) {
                    // An empty page stops further load-more and returns early. This branch closes
                    // the refresh and the progress dialog itself, since the shared closing steps
                    // below are skipped.
                    swipeRefreshLayout.finishLoadmoreWithNoMoreData();
                    swipeRefreshLayout.finishRefresh();
                    progressDialog.dismiss();
                    initAdapter();
                    return;
                } else {
                    // If page 0 returns items, page becomes 1, so the next load-more requests page
                    // 1.
                    page++;
                    pictureBookBeanList.addAll(list_temp);
                    initAdapter();
                }
            } else {
                // On a non-200 code the list and page stay unchanged, so the next load-more asks
                // for the same page again.
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            swipeRefreshLayout.finishRefresh();
            swipeRefreshLayout.finishLoadmore();
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            // Passing false marks the refresh as failed rather than completed.
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            progressDialog.dismiss();
        });
        requestQueue.add(myRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Requests the current value of page, which already points past the last page loaded.
        progressDialog.show();
        initData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The adapter is notified right away so stale rows disappear before the new response
        // arrives; unlike initLoad, no progress dialog is shown.
        pictureBookBeanList.clear();
        if (pictureBookAdapter != null) {
            pictureBookAdapter.notifyDataSetChanged();
        }
        page = 0;
        swipeRefreshLayout.resetNoMoreData();
        initData();
    }

    /**
     * Confirmation dialog for a book with is_listen "0": button 1 only closes it, while button 2
     * opens BuyActive with the book id and type "3".
     */
    private void dialog(PictureBookBean bean) {
        dialogBuilder
                .withTitle(_mActivity.getResources().getString(R.string.tips_remind))
                .withMessage(_mActivity.getResources().getString(R.string.charge_tips))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(true)
                .withDuration(700)
                .withEffect(effect)
                .withButton1Text(_mActivity.getResources().getString(R.string.cancel))
                .withButton2Text(_mActivity.getResources().getString(R.string.go_pay))
                .setButton1Click(v -> {
                    dialogBuilder.dismiss();
                })
                .setButton2Click(v -> {
                    dialogBuilder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getId());
                    bundle.putString("type", "3");
                    ActivityGoUtils.getInstance().readyGo(_mActivity, BuyActive.class, bundle);
                }).show();
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_hybrid;
    }

    class PictureBookAdapter extends BaseMyQuickAdapter<PictureBookBean, BaseViewHolder> {

        public PictureBookAdapter(@LayoutRes int layoutResId, @Nullable List<PictureBookBean> data) {
            super(layoutResId, data);
            // Also sets the fragment's dialogBuilder, which dialog() needs later.
            if (_mActivity != null) {
                dialogBuilder = NiftyDialogBuilder.getInstance(_mActivity);
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, PictureBookBean bean, int position) {
            ImageView iv_img = helper.getView(R.id.iv_img);
            // Square side length: (Attribute.x minus 18dp) / 2. For example, with Attribute.x at
            // 1080 and 18dp converting to 54px, each image is (1080 - 54) / 2 = 513px.
            int wh = (int) ((Attribute.x - SizeUtils.dp2px(mContext, 18)) / 2);
            ViewUtils.instance().setViewWH(iv_img, wh, wh);
            // Skips the Glide load while the host activity is finishing.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.icon_head_default)
                        .transform(new GlideRoundTransform(mContext, 4));
                Glide.with(mContext).load(bean.getImage_path()).apply(options).into(iv_img);
            }

            helper.setImageResource(R.id.iv_mark, R.mipmap.icon_book_mark);

            // Visibility of the pay tag follows whether is_buy equals "0".
            helper.setGone(R.id.iv_pay_tag, bean.getIs_buy().equals("0"));

            // When is_listen is "0", the click shows the payment prompt with a slide-from-bottom
            // effect; otherwise it opens PictureBookDescActive with the book id as book_id.
            helper.getConvertView().setOnClickListener(view -> {
                if (bean.getIs_listen().equals("0")) {
                    effect = Effectstype.SlideBottom;
                    dialog(bean);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", bean.getId());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, PictureBookDescActive.class, bundle);
                }
            });
        }
    }
}
