/*
 * Runs a search screen: the toolbar's search key hides the keyboard, moves the keyword to the top
 * of the local history store and sends one Volley request whose reply holds matching users and
 * posts. Posts go to the base class through addNewBean and initAdapter, users go to a horizontal
 * list, and the history panel is swapped for the results panel. The history list is one in-memory
 * list shared with its adapter, reloaded newest-first from the store and cut to MAX_HISTORY
 * entries. The base class calls back into childOnUpdate, picOnUpdate and childGetLayoutResId to
 * pick and fill a layout per post type. The floating video window is shown on resume and hidden
 * while a video plays.
 */
package com.galdavik.mychild.fragment.mychild;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.classic.adapter.BaseAdapterHelper;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.MyChildBean;
import com.galdavik.lib.bean.MyChildPublicBean;
import com.galdavik.lib.bean.MyChildSearchBean;
import com.galdavik.lib.bean.SearchUserBean;
import com.galdavik.lib.manage.FMSearchManage;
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
import com.galdavik.mychild.activity.MeInfoActive;
import com.galdavik.mychild.activity.SearchMyChildMoreActive;
import com.galdavik.mychild.activity.SearchUserMoreActive;
import com.galdavik.mychild.basefragment.mychild.BaseChildSearchFragment;
import com.galdavik.mychild.db.entity.FMSearchHistory;
import com.galdavik.mychild.db.operation.FMSearchHistoryOperation;
import com.galdavik.mychild.floatwindow.FloatWindowManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class MyChildSearchFragment extends BaseChildSearchFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Log tag, used when the request URL is logged in searchData.
     */
    public static final String TAG = "MyChildSearchFragment";

    private EditText edit_search;

    private TextView tv_cancel;

    private LinearLayout line_his_view;

    private LinearLayout line_results_view;

    private RecyclerView recyclerView;

    private RecyclerView base_list_user;

    /**
     * 搜索记录adapter
     **/
    private SearchHistoryAdapter searchHistoryAdapter;

    /**
     * Its mixture list is cleared before every search, both from the keyboard and from a history
     * row.
     */
    private FMSearchManage fmSearchManage;

    /**
     * Last parsed search reply; it stays null until the first reply with code 200, and
     * initFocusAdapter reads its user list, so it must be set first.
     */
    private MyChildSearchBean myChildSearchBean;

    /**
     * Created on the first successful search; later searches only swap its data.
     */
    private UserAdapter userAdapter;

    //文本
    public final String TYPE_TXT = "1";
    //图片
    public final String TYPE_PIC = "2";
    //视频
    public final String TYPE_VIDEO = "3";

    //清空历史纪录
    private Button btn_cancel_his;
    //显示更多人
    private Button btn_user_more;

    //显示更多作品
    private Button btn_work_more;

    /**
     * 搜索词
     **/
    private String mKeyWord = "";

    /**
     * 历史纪录数据
     **/
    private List<FMSearchHistory> fmSearchHistoryList = new ArrayList<>();

    /**
     * 最大支持历史纪录，做永久保存用，防止一直累计
     **/
    private final int MAX_HISTORY = 10;

    /**
     * 搜索请求队列
     **/
    private RequestQueue mRequestQueue;

    /**
     * The arguments bundle is empty; nothing is read from it, since getBundleExtras does nothing.
     */
    public static MyChildSearchFragment newInstance() {
        Bundle args = new Bundle();
        MyChildSearchFragment fragment = new MyChildSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stopping the queue halts its dispatchers, so searches still waiting in it are not run after
     * the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Pairs with the video click in childOnUpdate, which sets the play flag and hides the window;
     * coming back here clears the flag and shows it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    /**
     * Views are looked up on the base class's rootView, not on the passed view, and the three
     * buttons share this fragment's onClick.
     */
    @Override
    protected void initCurrView(View view) {
        fmSearchManage = new FMSearchManage();

        line_results_view = rootView.findViewById(R.id.line_results_view);
        line_his_view = rootView.findViewById(R.id.line_his_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        base_list_user = rootView.findViewById(R.id.base_list_user);

        btn_cancel_his = rootView.findViewById(R.id.btn_cancel_his);
        btn_user_more = rootView.findViewById(R.id.btn_user_more);
        btn_work_more = rootView.findViewById(R.id.btn_work_more);

        btn_cancel_his.setOnClickListener(this);
        btn_user_more.setOnClickListener(this);
        btn_work_more.setOnClickListener(this);
    }

    /**
     * 初始化数据
     **/
    @Override
    protected void initLogic() {
        //历史纪录
        historyData();
        //历史纪录
        initSearchHistoryAdapter();
    }

    /**
     * The same cell layout is returned whatever the uri is.
     */
    @Override
    protected int picGetLayoutResId(String uri) {
        return R.layout.item_pic;
    }

    /**
     * Sizes the grid cell by the image count, opens the image viewer at index item with the full
     * and thumbnail path lists, and skips the Glide load while the activity is finishing.
     */
    @Override
    protected void picOnUpdate(BaseAdapterHelper helper, String path, int item, List<String> paths, MyChildBean myChildBean) {
        ImageView view = (ImageView) helper.getView(R.id.iv_pic);

        setPicStyle(view, paths.size());

        view.setOnClickListener(v -> {
            PhotoToView((ArrayList<String>) myChildBean.getImages_path(), item, FileUtil.IMGPATH, (ArrayList<String>) myChildBean.getIamges_thumb());
        });

        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity).load(path).transition(DrawableTransitionOptions.withCrossFade(500)).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(view);
        }
    }

    @Override
    protected int initChildLayoutId() {
        return R.layout.item_mychild_public_txt;
    }

    @Override
    protected int initChildPicLayoutId() {
        return R.layout.item_pic;
    }

    /**
     * setType must run before the switch because getType is read from it; the string "1", "2" or
     * "3" picks the text, image or video branch, and any other value skips to the shared part that
     * fills header, content, time, counters and click targets.
     */
    @Override
    protected void childOnUpdate(BaseAdapterHelper helper, MyChildPublicBean item, int position) {
        item.setType();
        switch (item.getType()) {
            //文本
            case TYPE_TXT:
                break;
            //图片，多了个九宫格
            case TYPE_PIC:
                // Nested scrolling is turned off so the inner image grid does not take scroll
                // gestures from the outer list; setPicAdapter gets the image count to size the
                // grid.
                RecyclerView recyclerView = helper.getView().findViewById(R.id.pic_recyclerview);
                recyclerView.setNestedScrollingEnabled(false);
                setPicAdapter(item.getImages_path().size(), recyclerView);
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                setItemRecyclerView(recyclerView, position, item);
                break;
            //视频
            case TYPE_VIDEO:
                ImageView view = helper.getView().findViewById(R.id.iv_video);
                // The video thumbnail is a square half of Attribute.x wide: with Attribute.x 1080
                // it becomes 540 by 540, and the surrounding frame gets the same width.
                ViewUtils.instance().setViewWH(view, (int) (Attribute.x / 2.0f), (int) (Attribute.x / 2.0f));

                ViewUtils.instance().setViewW(helper.getView().findViewById(R.id.relative_video), (int) (Attribute.x / 2.0f));

                if (!_mActivity.isFinishing()) {
                    Glide.with(_mActivity).load(item.getVideo_path()).into(view);
                }

                ImageView startVideoTv = helper.getView().findViewById(R.id.iv_start_video);
                // The post rides on the view's tag so the click listener reads it back from the
                // view that was tapped.
                startVideoTv.setTag(item);

                // Flags playback and hides the floating window before handing the video path to
                // the external player; onResume undoes both on return.
                startVideoTv.setOnClickListener(v -> {
                    MyChildBean myChildBean = (MyChildBean) v.getTag();
                    //设置为播放
                    FloatWindowManager.getInstance().setPlayVideo(true);
                    FloatWindowManager.getInstance().hide();
                    PictureSelector.create(_mActivity).externalPictureVideo(myChildBean.getVideo_path());
                });
                break;
        }

        CircleImageView img_head = helper.getView().findViewById(R.id.iv_head);
        TextView tv_name = helper.getView().findViewById(R.id.tv_name);

        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity).load(item.getUser_photourl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(img_head);
        }

        //是否关注
        helper.setVisible(R.id.tv_is_focus, false);

        //名字
        tv_name.setText(item.getUser_name());

        LinearLayout linearLayout = helper.getView().findViewById(R.id.line_view);

        // The content block is Attribute.x minus 20 dp wide, e.g. 1080 minus the pixel value of 20
        // dp.
        ViewUtils.instance().setViewW(linearLayout, (int) Attribute.x - SizeUtils.dp2px(_mActivity, 20.0f));

        //文本伸缩
        txtStyle(helper, position);

        TextView txt_content = helper.getView().findViewById(R.id.tv_content);

        // Empty content hides the text view entirely; getContent must not return null, or equals
        // throws.
        txt_content.setVisibility(item.getContent().equals("") ? View.GONE : View.VISIBLE);

        //内容
        helper.setText(R.id.tv_content, item.getContent());
        //时间
        helper.setText(R.id.tv_time, item.getTime());

        TextView tv_comment = helper.getView().findViewById(R.id.tv_comment);
        TextView tv_like = helper.getView().findViewById(R.id.tv_like);
        TextView tv_sub = helper.getView().findViewById(R.id.tv_sub);

        LinearLayout line_comment = helper.getView().findViewById(R.id.line_comment);
        LinearLayout line_like = helper.getView().findViewById(R.id.line_like);
        LinearLayout line_sub = helper.getView().findViewById(R.id.line_sub);

        // All four clickable areas carry the row position as a tag and share the one
        // clickListener.
        line_comment.setTag(position);
        line_like.setTag(position);
        line_sub.setTag(position);
        linearLayout.setTag(position);

        line_comment.setOnClickListener(clickListener);
        line_like.setOnClickListener(clickListener);
        line_sub.setOnClickListener(clickListener);
        linearLayout.setOnClickListener(clickListener);

        //状态
        state(item, tv_comment, tv_like, tv_sub);

        // Opens the poster's profile with position 0 and the poster's user id.
        img_head.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("position", 0);
            bundle.putString("user_id", item.getUser_id());

            ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class, bundle);

        });
    }

    /**
     * 文本伸缩状态
     **/
    private void txtStyle(BaseAdapterHelper helper, int position) {
        // Looks up the stored fold state for this row, where -1 means none has been stored yet.
        TextView tv_txt = helper.getView().findViewById(R.id.tv_content);
        TextView tv_see_more = helper.getView().findViewById(R.id.tv_expand_or_collapse);

        int state = mTextStateList.get(position, -1);

        // With no stored state txtFold works out the fold for the first time; otherwise the stored
        // state is reapplied so a recycled row keeps its folded or expanded look.
        if (state == -1) {
            txtFold(tv_txt, tv_see_more, position);
        } else {
            setTxtFoldStatus(state, tv_see_more, tv_txt);
        }

        txtFoldClick(tv_see_more, position, tv_txt);
    }

    /**
     * Picks the row layout from the post type; any type outside "1", "2" and "3" gets the
     * load-more view's layout.
     */
    @Override
    protected int childGetLayoutResId(MyChildBean myChildBean) {
        myChildBean.setType();
        if (myChildBean != null && myChildBean.getType().equals(TYPE_TXT)) {
            return R.layout.item_mychild_public_txt;
        } else if (myChildBean != null && myChildBean.getType().equals(TYPE_PIC)) {
            return R.layout.item_mychild_public_pic;
        } else if (myChildBean != null && myChildBean.getType().equals(TYPE_VIDEO)) {
            return R.layout.item_mychild_public_vidoe;
        } else {
            return new RecyclerViewLoaderMoreView().getLayoutId();
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_mychild_search;
    }


    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initSetting() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_search_toolbar;
    }

    /**
     * The cancel text finishes the host activity instead of only clearing the field.
     */
    @Override
    public void initToolBar() {
        super.initToolBar();
        edit_search = getToolbar().findViewById(R.id.edit_search);
        edit_search.setHint("用户名、动态关键字");

        tv_cancel = getToolbar().findViewById(R.id.tv_cancel);

        edit_search.setOnEditorActionListener(this);

        tv_cancel.setOnClickListener(v -> _mActivity.finish());
    }

    /**
     * 键盘搜索
     **/
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the keyboard's search action is handled and consumed; any other action returns
        // false so default handling goes on.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //点击搜索的时候隐藏软键盘
            ((InputMethodManager) edit_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(_mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // The text is trimmed, so input of only spaces becomes "" and ends in the toast below
            // with no search, while the action is still consumed.
            mKeyWord = edit_search.getText().toString().trim();

            if (mKeyWord.equals("")) {
                ToastUtils.show(R.string.input_tips);
                return true;
            }

            //保存历史纪录
            searchHistory();

            // Earlier results in the mixture list are dropped before the new search runs.
            fmSearchManage.getMixtureList().clear();

            //搜索数据
            searchData();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 搜索历史纪录
     **/
    private void searchHistory() {
        // An existing record for the same keyword is deleted first, so re-adding it moves the
        // keyword to the newest place instead of storing it twice.
        FMSearchHistory fmSearchHistory = FMSearchHistoryOperation.getData(mKeyWord);

        if (fmSearchHistory != null) {
            FMSearchHistoryOperation.deleteData(fmSearchHistory);
        }

        //单条本地数据
        FMSearchHistoryOperation.addData(Joining());

        // historyData appends to the list, so the list is cleared first to avoid doubled rows.
        fmSearchHistoryList.clear();
        historyData();

        //判断是否大于最大支持条数,
        if (FMSearchHistoryOperation.count() > MAX_HISTORY) {
            for (int i = 0; i < fmSearchHistoryList.size(); i++) {
                if (i >= MAX_HISTORY) {
                    //删除游标后面的数据
                    FMSearchHistoryOperation.deleteData(fmSearchHistoryList.get(i));
                }
            }
            if (fmSearchHistoryList.size() > MAX_HISTORY) {
                fmSearchHistoryList.subList(MAX_HISTORY, fmSearchHistoryList.size()).clear();
            }
        }

        // The adapter already holds this same list object, so a refresh is enough.
        initSearchHistoryAdapter();
    }

    /**
     * 拼接本地数据
     **/
    private FMSearchHistory Joining() {

        // Builds a record that holds only the keyword; nothing else is set on it.
        FMSearchHistory fmSearchHistory = new FMSearchHistory();

        fmSearchHistory.setKeyword(mKeyWord);

        return fmSearchHistory;
    }

    /**
     * 初始化搜索历史列表
     */
    private void initSearchHistoryAdapter() {
        // Layout manager and divider are set once, on first use; adding the divider again would
        // stack dividers, so later calls only notify, which works because fmSearchHistoryList is
        // never reassigned in this class.
        if (searchHistoryAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));

            searchHistoryAdapter = new SearchHistoryAdapter(initItemLayout(), fmSearchHistoryList);

            recyclerView.setAdapter(searchHistoryAdapter);
        } else {
            searchHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化用户搜索结果列表
     */
    private void initFocusAdapter() {
        // Reads the user list from myChildSearchBean, so it may only run after a reply has been
        // parsed; the list scrolls horizontally.
        if (userAdapter == null) {
            base_list_user.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false));

            userAdapter = new UserAdapter(initUserItemLayout(), myChildSearchBean.getUser());

            base_list_user.setAdapter(userAdapter);
        } else {
            //每次搜索的结果是新的列表，旧列表已在搜索前清空
            userAdapter.setNewData(myChildSearchBean.getUser());
        }
    }

    /**
     * 历史纪录
     **/
    private void historyData() {
        // Appends the whole stored list and then reverses it, so the last stored record ends up
        // first; callers clear the list beforehand, and the initial call starts from the empty
        // field.
        fmSearchHistoryList.addAll(FMSearchHistoryOperation.getListData());

        Collections.reverse(fmSearchHistoryList);
    }

    /**
     * 搜索数据
     **/
    private void searchData() {
        // The previous reply's user and work lists are cleared before a new request.
        if (myChildSearchBean != null) {
            myChildSearchBean.cancelUser();
            myChildSearchBean.cancelWork();
        }

        // The dialog is shown only if not already up, and every path below dismisses it: a JSON
        // error, a reply of any code, or a network error.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The request body names the action, the trimmed keyword and a role of "-1".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "myChildSearch");
            jsonObject.put("keyword", mKeyWord);
            jsonObject.put("role", "-1");

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        // The queue is made on the first search and reused after that; onDestroy stops it.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        // The JSON body is turned into the URL's param value by HttpClient.getUrlWithV2.
        String url = "http://mychild.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, s -> {
            // Only result code 200 is parsed; any other code shows the server's description and
            // leaves the panels as they were.
            if (jsonHandlerUtils.getResultCode(s) == 200) {
                myChildSearchBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(s).toString(), new TypeToken<MyChildSearchBean>() {
                }.getType());

                //都没数据
                if ((myChildSearchBean.getUser().size() < 1) && (myChildSearchBean.getWorks().size() < 1)) {
                    ToastUtils.show(R.string.not_search_tips);
                }

                //作品数据
                addNewBean(myChildSearchBean.getWorks());

                //作品
                initAdapter();

                initFocusAdapter();

                line_his_view.setVisibility(View.GONE);
                line_results_view.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(s));
            }
            progressDialog.dismiss();

        }, error -> {
            // Network or parse failures show a generic error and keep the current panels.
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });

        mRequestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        // The two "more" buttons pass the current keyword, which is "" until a search has been
        // made from the keyboard or from a history row.
        switch (v.getId()) {
            //清空历史记录
            case R.id.btn_cancel_his:
                // Clears both the store and the shared list, then refreshes the adapter that holds
                // the list.
                FMSearchHistoryOperation.deleteListData();

                fmSearchHistoryList.clear();

                initSearchHistoryAdapter();
                break;
            //显示更多人
            case R.id.btn_user_more:
                Bundle user_more_bundle = new Bundle();
                user_more_bundle.putString("key_word", mKeyWord);

                ActivityGoUtils.getInstance().readyGo(_mActivity, SearchUserMoreActive.class, user_more_bundle);
                break;
            //显示更多作品
            case R.id.btn_work_more:
                Bundle work_more_bundle = new Bundle();
                work_more_bundle.putString("key_word", mKeyWord);

                ActivityGoUtils.getInstance().readyGo(_mActivity, SearchMyChildMoreActive.class, work_more_bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Binds one keyword per row: tapping the row runs the search again, and the delete icon
     * removes only that keyword.
     */
    class SearchHistoryAdapter extends BaseMyQuickAdapter<FMSearchHistory, BaseViewHolder> {

        public SearchHistoryAdapter(@LayoutRes int layoutResId, @Nullable List<FMSearchHistory> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final FMSearchHistory item, int adapter) {
            helper.setGone(R.id.ib_delete, true);

            // The bound position is kept in the delete icon's tag for the delete listener to read.
            helper.setTag(R.id.ib_delete, adapter);

            helper.setText(R.id.tv_name, item.getKeyword());

            // Reruns the whole search path with the stored keyword, which also moves it to the top
            // of the history; the text in the search field is not changed.
            helper.getConvertView().setOnClickListener(v -> {
                mKeyWord = item.getKeyword();

                //保存历史纪录
                searchHistory();

                fmSearchManage.getMixtureList().clear();

                //搜索数据
                searchData();
            });

            helper.setOnClickListener(R.id.ib_delete, v -> {
                int position = (int) v.getTag();

                // Deletes the record from the store, then removes the same index from the shared
                // list before notifying, so adapter and list stay the same size.
                FMSearchHistoryOperation.deleteData(item);

                fmSearchHistoryList.remove(position);

                searchHistoryAdapter.notifyItemRemoved(position);
                //刷新后续条目的位置标记
                searchHistoryAdapter.notifyItemRangeChanged(position, fmSearchHistoryList.size() - position);
            });
        }
    }


    /**
     * 搜索历史纪录item
     */
    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_fm_search;
    }

    @LayoutRes
    private int initUserItemLayout() {
        return R.layout.item_search_user;
    }

    /**
     * Binds each found user's avatar and name; tapping a row opens that user's profile with
     * position 0, like the avatar click in childOnUpdate.
     */
    class UserAdapter extends BaseMyQuickAdapter<SearchUserBean, BaseViewHolder> {

        public UserAdapter(@LayoutRes int layoutResId, @Nullable List<SearchUserBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final SearchUserBean item, int adapter) {
            ImageView imageView = helper.getView(R.id.img_head);
            if (!_mActivity.isFinishing()) {
                Glide.with(_mActivity).load(item.getPhotourl()).apply(new RequestOptions().placeholder(R.drawable.icon_head_default)).into(imageView);
            }

            helper.setText(R.id.tv_name, item.getName());

            helper.getConvertView().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 0);
                bundle.putString("user_id", item.getId());

                ActivityGoUtils.getInstance().readyGo(_mActivity, MeInfoActive.class, bundle);
            });
        }
    }
}
