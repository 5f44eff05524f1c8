/*
 * Shows the sign-in screen: today's date, a horizontal strip of sign-in photos with the streak
 * count, and buttons to take or pick a photo, view all photos, or open a share page. Each resume
 * resets paging and fetches the photo list page by page over one lazily created Volley queue,
 * while the share links are fetched once when the view is built. A chosen photo goes through
 * upLoadFile, which posts it as multipart form data, then sign() registers the returned path and
 * reloads the list from page 0. The requests share mSignBean, page and isLoadData, and these are
 * reset before every full reload.
 */
package com.galdavik.mychild.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.ResFileBean;
import com.galdavik.lib.bean.SignBean;
import com.galdavik.lib.bean.SignPicBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.MyHttpCycleContext;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.EditSignActive;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.SignPhotoActive;
import com.galdavik.mychild.activity.SignWebActive;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */

public class SignFragment extends BaseMvpFragment implements View.OnClickListener, MyHttpCycleContext {
    public static final String TAG = "SignFragment";
    private LinearLayout ll_close,line_not_sign;
    private Button btn_see_all, btn_build_photo, btn_camera, btn_photo;
    private RecyclerView recyclerView;
    private SignAdapter signAdapter;
    private TextView tv_continuou, tv_day, tv_week, tv_month_year;
    /**
     * Server-side path of the last uploaded photo, set by upLoadFile's success callback and then
     * sent by sign().
     */
    private String mPath = "";
    /**
     * Together with y this is the crop aspect ratio passed to both the gallery and the camera
     * picker, 20:28.
     */
    private int x = 20;
    private int y = 28;
    /**
     * Next page for initData to request; reset to 0 before each full reload and incremented after
     * every successful page.
     */
    private int page = 0;
    /**
     * Accumulates every page fetched since the last reset; the adapter is built on its
     * getPic_url() list, so new pages are appended to that list rather than replacing it.
     */
    private SignBean mSignBean = new SignBean();
    /**
     * Filled by shareData and forwarded to SignWebActive; both stay empty until that request
     * succeeds.
     */
    private String mShareUrl = "", mAppUrl = "";
    /**
     * Guards the chained page requests in initData; every error path sets it false, which stops
     * the chain.
     */
    private boolean isLoadData = true;
    private TimeUtil mTimeUtil = new TimeUtil();
    /**
     * Created on first use by getRequestQueue and torn down in onDestroy.
     */
    private RequestQueue mRequestQueue;

    public static SignFragment newInstance() {
        Bundle bundle = new Bundle();
        SignFragment tab2 = new SignFragment();
        tab2.setArguments(bundle);
        return tab2;
    }

    @Override
    public void onPause() {
        setLeancloudPageName("签到");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("签到");
        super.onResume();
        // Paging state and mSignBean are reset before initData, so each resume starts a fresh
        // fetch from page 0.
        page = 0;
        isLoadData = true;
        mSignBean.cancel();
        initData();
    }

    @Override
    public void onDestroy() {
        if (mRequestQueue != null) {
            // The filter accepts every request, so all pending ones are cancelled and none of
            // their callbacks reach the views after destruction; nulling the field lets
            // getRequestQueue build a new queue if one is needed.
            mRequestQueue.cancelAll(request -> true);
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        // Builds one queue from the host activity on first use; every request in this fragment
        // reuses it.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    @Override
    protected void initView(View rootView) {
        ll_close = (LinearLayout) rootView.findViewById(R.id.ll_close);
        btn_see_all = (Button) rootView.findViewById(R.id.btn_see_all);
        btn_build_photo = (Button) rootView.findViewById(R.id.btn_build_photo);
        btn_camera = (Button) rootView.findViewById(R.id.btn_camera);
        btn_photo = (Button) rootView.findViewById(R.id.btn_photo);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tv_continuou = (TextView) rootView.findViewById(R.id.tv_continuou);
        tv_day = (TextView) rootView.findViewById(R.id.tv_day);
        tv_week = (TextView) rootView.findViewById(R.id.tv_week);
        tv_month_year = (TextView) rootView.findViewById(R.id.tv_month_year);
        line_not_sign = (LinearLayout) rootView.findViewById(R.id.line_not_sign);

        // The date header is filled once when the view is built and shows day, month/year and the
        // weekday label.
        tv_day.setText(mTimeUtil.currDay());
        tv_month_year.setText(mTimeUtil.currMonth() + "/" + mTimeUtil.currYear());
        tv_week.setText("星期" + mTimeUtil.currWeek());

        ll_close.setOnClickListener(this);
        btn_see_all.setOnClickListener(this);
        btn_build_photo.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        // Share links are requested once per view creation, unlike the photo list, which reloads
        // on every resume.
        shareData();
    }

    @Override
    protected void immersionInit() {

    }

    private void initAdapter() {
        // The first call sets up a horizontal list bound to mSignBean's photo list. Later calls
        // only notify the adapter, because new pages are appended to that same list.
        if (signAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false));
            signAdapter = new SignAdapter(initItemLayout(), mSignBean.getPic_url());
            recyclerView.setAdapter(signAdapter);
        } else {
            signAdapter.notifyDataSetChanged();
        }
        // The streak text is refreshed after every page, using the count from the latest response.
        tv_continuou.setText("连续" + mSignBean.getSign_number() + "天");
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_sign;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initLogic() {

    }

//    ------------------------------------------------请求------------------------------------------------

    /**
     * 获取签到
     */
    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "mySign");
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            isLoadData = false;
            return;
        }
        // The request is skipped while the fragment has no activity, because the queue is built
        // from it.
        if (_mActivity == null) {
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        // Parameters travel in the param query value, encoded by HttpClient.getUrlWithV2.
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                SignBean bean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(), new TypeToken<SignBean>() {
                }.getType());
                // Appends this page's items, then overwrites the streak count and today flag, so
                // the most recent page decides both values.
                mSignBean.getPic_url().addAll(bean.getPic_url());
                mSignBean.setPicUrlList(bean);
                mSignBean.setSign_number(bean.getSign_number());
                mSignBean.setToday_sign(bean.getToday_sign());

                // The empty-state view is shown only while no photo has been loaded across all
                // pages so far.
                line_not_sign.setVisibility(mSignBean.getPic_url().size()>=1?View.GONE:View.VISIBLE);

                initAdapter();
                // Advanced before the chained call below, so that call asks for the following
                // page.
                page++;
                // 继续请求下一页
                if (bean.getPic_url().size() > 1 && isLoadData) {
                    initData();
                }
            } else {
                // Non-200 codes are handed to tipsUtils with the index and login activities, then
                // the server description is shown and paging stops.
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
                isLoadData = false;
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            isLoadData = false;
        });
        requestQueue.add(request);
    }

    /**
     * 请求分享数据
     */
    private void shareData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "share");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            isLoadData = false;
            return;
        }

        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // The build button is made visible only here, after the share links have been
                // received.
                btn_build_photo.setVisibility(View.VISIBLE);
                JSONObject object = jsonHandlerUtils.toJsonObjectResult(response);
                // optString yields an empty string for a missing key, so these fields never become
                // null.
                mAppUrl = object.optString("app_url");
                mShareUrl = object.optString("share_url");
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });
        requestQueue.add(request);
    }

    /**
     * 上传图片
     */
    public void upLoadFile(List<LocalMedia> localMedia) {
        // The dialog must be dismissed on every exit. Each failure branch here dismisses it, and
        // the success branch hands it to sign(), which dismisses it when its own request ends.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "upload");
            jsonObject.put("user_id", UserManage.instance().getUserBean().getId());
            jsonObject.put("token", UserManage.instance().getUserBean().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        // Only the first item is uploaded, using its cropped path, so the list must hold at least
        // one item.
        File file = new File(localMedia.get(0).getCutPath());
        // RequestParams receives this fragment as its MyHttpCycleContext, which supplies
        // getContext and getHttpTaskKey below.
        RequestParams requestParams = new RequestParams(this);
        requestParams.addFormDataPart("param", jsonObject.toString());
        // The form carries the JSON parameters as text in param and the image in my_file, typed by
        // the MIME type the picker reported.
        requestParams.addFormDataPart("my_file", file, MediaType.parse(localMedia.get(0).getPictureType()));
        HttpRequest.post("http://api.example/", requestParams, new BaseHttpRequestCallback<ResFileBean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.show(R.string.sign_error);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(ResFileBean resFileBean) {
                super.onSuccess(resFileBean);
                if (resFileBean.getStatus() == 200) {
                    try {
                        // The success payload is parsed again as JSON to read the stored path,
                        // which sign() then sends.
                        JSONObject object = new JSONObject(resFileBean.getResponse().toString());
                        mPath = object.optString("path");
                        sign();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                } else {
                    ToastUtils.show(R.string.sign_error);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {

            }
        });
    }

    /**
     * 签到
     */
    private void sign() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "userSign");
            jsonObject.put("path", mPath);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = "http://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                // Both photo lists are cleared and paging is reset, so the reload rebuilds the
                // strip from page 0 instead of appending to the old pages.
                mSignBean.getPic_url().clear();
                mSignBean.getPicUrlList().clear();
                page = 0;
                isLoadData = true;
                initData();
                ToastUtils.show(R.string.sign_confirm);
            } else {
                tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            // Runs after both the success and the error-code outcome, closing the dialog that
            // upLoadFile opened.
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.sign_error);
            progressDialog.dismiss();
        });
        requestQueue.add(request);
    }

//    ------------------------------------------------end------------------------------------------------

    /**
     * 相册
     */
    private void photo() {
        // Opens the gallery for exactly one image, cropped at the x:y ratio and not compressed;
        // the in-gallery camera is off, because btn_camera opens the camera on its own.
        PictureSelector.create(_mActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(false)
                .enableCrop(true)
                .withAspectRatio(x, y)
                .compress(false)
                .glideOverride(160, 160)
                .previewEggs(true)
                .minimumCompressSize(1024)
                .forResult(PictureConfig.CHOOSE_REQUEST, "1");
    }


    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Each case either navigates or starts a picker; the bundle is filled only for the share
        // page.
        switch (v.getId()) {
            case R.id.ll_close://关闭
                _mActivity.finish();
                break;
            case R.id.btn_see_all://查看全部
                setLeancloudClick("签到-查看全部");
                ActivityGoUtils.getInstance().readyGo(_mActivity, SignPhotoActive.class);
                break;
            case R.id.btn_build_photo://生成动态
                // An account status of "-1" stops the share page from opening and shows a toast
                // instead.
                if (UserManage.instance().getUserInfoBean().getStatus().equals("-1")) {
                    ToastUtils.show("你已经被禁用");
                    return;
                }
                setLeancloudClick("签到-生成动态");
                bundle.putString("share_url", mShareUrl);
                bundle.putString("app_url", mAppUrl);
                ActivityGoUtils.getInstance().readyGo(_mActivity, SignWebActive.class, bundle);
                break;
            case R.id.btn_camera:
                setLeancloudClick("签到-拍照");
                // When today_sign equals "1", both photo buttons only show a toast and neither the
                // camera nor the gallery opens.
                if (mSignBean.getToday_sign().equals("1")) {
                    ToastUtils.show(R.string.today_sign);
                    return;
                }
                // Camera capture uses the same x:y crop ratio as the gallery picker.
                PictureSelector.create(_mActivity)
                        .openCamera(PictureMimeType.ofImage())
                        .enableCrop(true)
                        .withAspectRatio(x, y).forResult(PictureConfig.CHOOSE_REQUEST, "3");
                break;
            case R.id.btn_photo://相册
                if (mSignBean.getToday_sign().equals("1")) {
                    ToastUtils.show(R.string.today_sign);
                    return;
                }
                photo();
                break;
        }
    }

    /**
     * Binds each photo in the horizontal strip with its time label and thumbnail; tapping an item
     * opens EditSignActive.
     */
    class SignAdapter extends BaseMyQuickAdapter<SignPicBean, BaseViewHolder> {

        public SignAdapter(@LayoutRes int layoutResId, @Nullable List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SignPicBean item, int position) {
            ImageView mImageView = helper.getView(R.id.iv_pic);
            TextView tv_time = helper.getView(R.id.tv_time);

            tv_time.setText(item.getTime());

            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity)
                        .load(item.getThumb_path())
                        .transition(new DrawableTransitionOptions())
                        .apply(new RequestOptions()//配置
                                .placeholder(R.drawable.icon_head_default))
                        .into(mImageView);
            }
            // Width is a third of Attribute.x less 52dp, and height follows a 0.71 width-to-height
            // ratio. For example, with Attribute.x at 1080 and 52dp as 156px, width is
            // (1080-156)/3 = 308 and height is 308/0.71 = 433.
            int imgWidth = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 52)) / 3;
            ViewUtils.instance().setViewWH(mImageView, imgWidth, (int) (imgWidth / 0.71f));

            helper.getConvertView().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                // The tapped position indexes getPicUrlList(), so that list must stay aligned item
                // for item with the adapter's getPic_url() list.
                bundle.putString("pic", mSignBean.getPicUrlList().get(position));
                bundle.putString("id", item.getId());
                ActivityGoUtils.getInstance().readyGo(_mActivity, EditSignActive.class, bundle);
            });
        }
    }

    @Override
    public Context getContext() {
        return _mActivity;
    }

    @Override
    public String getHttpTaskKey() {
        // Gives each fragment instance its own key through hashCode, for the RequestParams built
        // with this context.
        return "HttpTaskKey_" + hashCode();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_sign_photo;
    }

}
