/*
 * Shows a picture book's detail page: a cover-image banner above three tabs (intro, music and
 * video), each a separate fragment created with this one. initView wires the back button and
 * banner, reads book_id from the host intent and sends one bookDetail request. Its success
 * callback parses the result into a PictureBookDescBean, hands each tab its part and then starts
 * the banner. Tapping a banner image opens it in a photo viewer, and the request queue is
 * cancelled and stopped when the view is destroyed.
 */
package com.galdavik.mychild.fragment.fm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.bean.PictureBookDescBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.imageload.GlideImageLoader;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.photoPick.PhotoPagerConfig;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.TabletTransformer;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureBookDescFragment extends BaseHomeFragment implements View.OnClickListener, OnBannerListener {
    public static final String TAG = "PictureBookDescFragment";
    private String bookId = "";
    private ImageView iv_back;
    /**
     * The parsed response replaces this bean whole; the banner and its click handler read images
     * from whichever instance is current.
     */
    private PictureBookDescBean pictureBookDescBean = new PictureBookDescBean();
    private Banner mBanner;
    private String[] mTitles;
    private RequestQueue queue;
    /**
     * The tab fragments are created along with this fragment, so initData can pass them parsed
     * data directly. initTab registers them in intro, music, video order.
     */
    private PictureBookMusicFragment pictureBookMusicFragment = PictureBookMusicFragment.newInstance();
    private PictureBookIntroFragment pictureBookDescFragment = PictureBookIntroFragment.newInstance();
    private PictureBookVideoFragment pictureBookVideoFragment = PictureBookVideoFragment.newInstance();

    public static PictureBookDescFragment newInstance() {
        Bundle args = new Bundle();
        PictureBookDescFragment fragment = new PictureBookDescFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_picture_book_desc;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        iv_back = (ImageView)view.findViewById(R.id.iv_back);
        mBanner = (Banner)view.findViewById(R.id.banner);

        iv_back.setOnClickListener(this);
        mBanner.setOnBannerListener(this);
        // The book id has to be read before initData, which sends it in the request.
        initBundle();
        initData();
   }

   private void initBundle(){
        bookId = _mActivity.getIntent().getStringExtra("book_id");
   }

   /**
    * Skips the banner if the activity is already finishing, since the response can arrive after
    * the user has left.
    */
   private void initValue(){
        if (!_mActivity.isFinishing()){
            startBanner();
        }
   }

    @Override
    protected void initLogic() {
        setTitle(R.string.category);
    }


    @Override
    public void initPresenter() {

    }

    @Override
    protected void EventBean(BaseEventBusBean eventBean) {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }



    /**
     * Uses the bean's image path list as banner images, with a tablet page transition and a
     * Glide-based loader. It runs only after the detail response has been parsed.
     */
    private void startBanner(){
        mBanner.setImages(pictureBookDescBean.getImages_path())
                .setBannerAnimation(TabletTransformer.class)
                .setImageLoader(new GlideImageLoader())
                .start();
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    protected void onTabSelect(int position) {
        // Selecting a tab hides that tab's message badge.
        mTabLayout.hideMsg(position);
    }

    @Override
    protected void initTab() {
        // Titles come from a string array resource, and tab 0 (the intro fragment) is selected
        // first.
        mTitles = _mActivity.getResources().getStringArray(R.array.picture_book_table_title);
        setmFragments(new BaseCommonFragment[]{pictureBookDescFragment,pictureBookMusicFragment,pictureBookVideoFragment});
        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The filter accepts every request, so all pending requests are cancelled and their
        // callbacks are not delivered to discarded views. Clearing the field makes a repeat call
        // do nothing.
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
            queue = null;
        }
        super.onDestroyView();
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                _mActivity.finish();
                break;
        }
    }


    /**
     * 封面图预览
     */
    @Override
    public void OnBannerClick(int position) {
        // The tapped position indexes the same list the banner was started with. That URL is
        // passed as both the large and the small image, with start position 0 and an empty save
        // path.
        PhotoToView(pictureBookDescBean.getImages_path().get(position),0,"",pictureBookDescBean.getImages_path().get(position));
    }

    /**
     * Configures the photo viewer for one image, with saving turned off and the open-down
     * animation on; position and path are passed through unchanged.
     */
    protected void PhotoToView(String url, int position,String path,String networkImage) {
        new PhotoPagerConfig.Builder(_mActivity)
                .addSingleBigImageUrl(url)
                .addSingleSmallImageUrl(networkImage)
                .setSavaImage(false)
                .setPosition(position)
                .setSaveImageLocalPath(path)
                .setOpenDownAnimate(true)
                .build();
    }

    /**
     * Fetches the book detail on a new Volley queue kept in the field so onDestroyView can cancel
     * it. On a 200 result the whole result object becomes the bean. The intro tab receives the
     * full bean, the music and video tabs receive their lists, and the banner starts last.
     * Failures only show a toast.
     */
    private void initData(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","bookDetail");
            jsonObject.put("book_id",bookId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        queue = Volley.newRequestQueue(_mActivity);
        String url = "https://api.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG,"url="+url);
        MyRequest request =new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200){
                JSONObject jsonObj = jsonHandlerUtils.toJsonObjectResult(response);
                pictureBookDescBean = gson.fromJson(jsonObj.toString(),
                        new TypeToken<PictureBookDescBean>(){}.getType());
                pictureBookDescFragment.initValue(pictureBookDescBean);
                pictureBookMusicFragment.initAdapter(pictureBookDescBean.getMusic());
                pictureBookVideoFragment.initAdapter(pictureBookDescBean.getVideo());
                initValue();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        });
        queue.add(request);
    }
}
