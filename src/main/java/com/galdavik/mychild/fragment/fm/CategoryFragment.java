/*
 * Hosts three tabbed child fragments, for picture books, audio and video, under a toolbar title
 * that opens a category picker. initTab builds the tabs and chooses the starting one from the
 * launching intent's position extra. initData fetches the category list once, and on success
 * initValue(0) applies the first category: it sets the title, passes the id to each child, reloads
 * them all and builds the popup. Picking a category later from the title runs through the same
 * initValue path.
 */
package com.galdavik.mychild.fragment.fm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.bean.CategoryBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.window.CategoryListPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseHomeFragment implements View.OnClickListener {
    public static final String TAG = "CategoryFragment";

    private String[] mTitles;
    private PictureBookFragment pictureBookFragment;
    private AudioFragment audioFragment;
    private VideoFragment videoFragment;
    private CategoryListPopupWindow categoryListPopupWindow;
    private List<CategoryBean> categoryBeanList = new ArrayList<>();
    /**
     * Index of the tab shown first, read from the intent in initTab.
     */
    private int position = 1;

    public static CategoryFragment newInstance() {
        Bundle bundle = new Bundle();
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_category;
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        initData();
        initListenr();
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onClick(View view) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initLogic() {
        Drawable drawable = ContextCompat.getDrawable(_mActivity,R.mipmap.icon_category_drop);
        tv_title.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
        tv_title.setOnClickListener((view) -> {
            // 分类数据尚未加载成功时没有弹窗
            if (categoryListPopupWindow == null) return;
            categoryListPopupWindow.showAsDropDown(view);
            // The listener is set again each time the popup opens; it passes the chosen index to
            // initValue.
            categoryListPopupWindow.setOnItemClickListener((i -> initValue(i)));
        });
    }

    /**
     * An index past the end of the list is ignored. Each child refetches from page 0 through
     * initLoad, and rebuilding the popup on the first successful call is what makes the title
     * tappable.
     */
    private void initValue(int i) {
        if (categoryBeanList.size() <= i) return;
        CategoryBean categoryBean = categoryBeanList.get(i);
        setTitle(categoryBean.getName());
        pictureBookFragment.setCategotyId(categoryBean.getId());
        audioFragment.setCategotyId(categoryBean.getId());
        videoFragment.setCategotyId(categoryBean.getId());

        pictureBookFragment.initLoad();
        audioFragment.initLoad();
        videoFragment.initLoad();
        categoryListPopupWindow = new CategoryListPopupWindow(_mActivity,categoryBeanList);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void onTabSelect(int position) {
        mTabLayout.hideMsg(position);
    }

    @Override
    protected void onTabReselect(int position) {

    }

    private void initData()
    {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action","courseList");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        // A new queue is made for each call and stopped in both callbacks once the single response
        // arrives.
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        String url = "http://api.example/?version=v2&param="+ HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url="+url);

        MyRequest myRequest = new MyRequest(url, response -> {
            requestQueue.stop();
            if(jsonHandlerUtils.getResultCode(response) == 200)
            {
                JSONArray jsonArray = jsonHandlerUtils.toJsonArrayResult(response);
                Type type = new TypeToken<List<CategoryBean>>(){}.getType();
                // Replaces the list object; the popup is built later in initValue, so it sees the
                // new list.
                categoryBeanList = gson.fromJson(jsonArray.toString(),type);
                initValue(0);

                Log.e(TAG, "response:"+ response);
            }
            else
            {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }

            progressDialog.dismiss();
        }, error ->
        {
            requestQueue.stop();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });

        requestQueue.add(myRequest);
    }

    @Override
    protected void initTab()
    {
        pictureBookFragment = PictureBookFragment.newInstance();
        audioFragment = AudioFragment.newInstance();
        videoFragment = VideoFragment.newInstance();
        // Defaults to index 1, the audio fragment in the array order below.
        position = _mActivity.getIntent().getIntExtra("position",1);
        mTitles = _mActivity.getResources().getStringArray(R.array.category_table_title);
        // Array order fixes the tab indices: 0 picture book, 1 audio, 2 video.
        setmFragments(new BaseCommonFragment[]{pictureBookFragment,audioFragment,videoFragment});
        setmTitles(mTitles);
        setInitChooseTab(position);
    }

    @Override
    public void onPause() {
        setLeancloudPageName("分类");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("分类");
        super.onResume();
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initListenr()
    {

    }
}
