/*
 * Provides the shared base for feed fragments that list MyChildBean posts in one RecyclerView;
 * subclasses supply the row layouts, image grids and row binding through abstract hooks. initView
 * runs those hooks in a fixed order, and initAdapter wraps the data list in MultipleLayoutAdapter,
 * which forwards its calls to childGetLayoutResId and childOnUpdate. Long text is folded by
 * txtFold, setTxtFoldStatus and txtFoldClick, which share per-position states in mTextStateList. A
 * scroll listener tracks the visible range, and when scrolling stops autoPlayVideo starts the
 * first fully visible video or releases all players.
 */
package com.galdavik.mychild.basefragment;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.awen.photo.photopick.controller.PhotoPagerConfig;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.MyChildBean;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.mychild.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页fragment基类
 * - item布局
 * - 原始数据集合
 */
public abstract class BaseMyHomeFragment extends BaseMvpFragment {
    public static final String TAG = "BaseChildHomeFragment";

    /**
     * 评论内容最大显示行数
     */
    protected final int MAX_LINE_COUNT = 3;

    /**
     * Default for mTextStateList lookups on positions that txtFold has not yet measured; it
     * matches no case in setTxtFoldStatus or txtFoldClick, so such rows get no button change and
     * ignore clicks.
     */
    protected final int STATE_UNKNOW = -1;

    /**
     * 文本不超过3行
     */
    protected final int STATE_NOT_OVERFLOW = 1;

    /**
     * 文本内容收起
     */
    protected final int STATE_COLLAPSED = 2;

    /**
     * 全文
     */
    protected final int STATE_EXPANDED = 3;

    /**
     * 保存文本的状态
     */
    protected SparseArray<Integer> mTextStateList = new SparseArray<>();

    //是否多显示一个footer条目
    protected boolean mIsViewFooter;

    /**
     * Created in initAdapter and set to null in onDestroy, so addNewBean works only between those
     * two points.
     */
    protected MultipleLayoutAdapter mMultipleLayoutAdapter;

    protected RecyclerView recyclerview;

    /**
     * Assigned in initAdapter; the scroll listener reads visible positions from it, which is why
     * initListener must run after initAdapter.
     */
    protected LinearLayoutManager linearLayoutManager;

    /**
     * Inflated once by getEmptyView and reused on every later call.
     */
    protected View emptyView;

    /**
     * Page counter starting at 1; it is only stored and returned here, so the paging rules sit in
     * subclasses.
     */
    private int mPage = 1;

    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    /**
     * A zero layout resource aborts with a RuntimeException before any hook runs. initCurrView
     * gets the root view before the list is looked up, initSetting and initLogic run before any
     * adapter exists, and initAdapter must come before initListener because the scroll listener
     * reads linearLayoutManager.
     */
    @Override
    protected void initView(View view) {
        if (getLayoutResource() == 0) {
            throw new RuntimeException("layoutResId is null!");
        }
        initCurrView(view);
        recyclerview = view.findViewById(R.id.base_list);
        initSetting();
        // Beans added here through addBean land in mDataList before initAdapter hands that list to
        // the adapter, while addNewBean cannot be used yet because the adapter is still null.
        initLogic();
        initAdapter();
        initListener();
    }

    /**
     * Backing list passed to the adapter in initAdapter; it is created at construction, so addBean
     * can fill it before the adapter exists.
     */
    List<MyChildBean> mDataList = new ArrayList<>();

    @Override
    public void mvpCreate() {
        super.mvpCreate();
    }

    /**
     * Appends to the list without notifying the adapter, so new rows show only once the adapter is
     * built from this list or refreshed.
     */
    protected void addBean(List<MyChildBean> myChildBeans) {
        mDataList.addAll(myChildBeans);
    }

    /**
     * Replaces the contents through the adapter's own clear and addAll; it needs initAdapter to
     * have run and onDestroy not yet.
     */
    protected void addNewBean(List<MyChildBean> myChildBeans) {
        mMultipleLayoutAdapter.clear();
        mMultipleLayoutAdapter.addAll(myChildBeans);
    }

    protected List<MyChildBean> getBean() {
        return mDataList;
    }

    protected abstract void initCurrView(View currView);

    /**
     * item布局
     */

    @LayoutRes
    protected abstract int initChildLayoutId();

    /**
     * item内部图片的布局
     */
    @LayoutRes
    protected abstract int initChildPicLayoutId();

    /**
     * 初始化状态,判断文本没有超过3行隐藏，超过，设置3行，添加状态
     *
     * @param tv_content
     * @param expandOrCollapse
     * @param position
     */
    protected void txtFold(final TextView tv_content, final TextView expandOrCollapse, final int position) {
        // The line count is known only after layout, so the check waits for the content view's
        // pre-draw pass.
        ViewTreeObserver observer = tv_content.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the measurement run once per txtFold call;
                // otherwise every redraw of an expanded text would cut it back to three lines.
                tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                //如果大于3行
                if (tv_content.getLineCount() > MAX_LINE_COUNT) {
                    // For example, a 5-line text is cut to 3 lines, the button shows 全文 and the
                    // position is stored as collapsed.
                    tv_content.setMaxLines(MAX_LINE_COUNT);
                    expandOrCollapse.setVisibility(View.VISIBLE);
                    expandOrCollapse.setText("全文");
                    mTextStateList.put(position, STATE_COLLAPSED);
                } else {
                    expandOrCollapse.setVisibility(View.GONE);
                    //如果小于3行
                    mTextStateList.put(position, STATE_NOT_OVERFLOW);
                }
                // Returning true lets the pending frame draw with the new line limit.
                return true;
            }
        });
    }

    /**
     * 按保存的状态显示全文、收起按钮
     */
    protected void setTxtFoldStatus(int status, TextView expandOrCollapse, TextView content) {
        // Restores a recycled row from a stored state; STATE_UNKNOW or any other value matches no
        // case and leaves the views unchanged, so positions without a stored state need txtFold
        // instead.
        switch (status) {
            case STATE_NOT_OVERFLOW:
                expandOrCollapse.setVisibility(View.GONE);
                break;
            case STATE_COLLAPSED:
                content.setMaxLines(MAX_LINE_COUNT);
                expandOrCollapse.setVisibility(View.VISIBLE);
                expandOrCollapse.setText("全文");
                break;
            case STATE_EXPANDED:
                // Integer.MAX_VALUE lifts the line limit so the full text shows.
                content.setMaxLines(Integer.MAX_VALUE);
                expandOrCollapse.setVisibility(View.VISIBLE);
                expandOrCollapse.setText("收起");
                break;
        }
    }

    protected void txtFoldClick(final TextView expandOrCollapse, final int position, final TextView tv_content) {
        // Each call replaces the view's previous click listener, so a recycled button acts on the
        // position it was last bound to.
        expandOrCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //当前状态
                //如果为收起状态，变为全文状态，内容变为全部内容，同时设置状态为展开
                if (mTextStateList.get(position, STATE_UNKNOW) == STATE_COLLAPSED) {
                    // Collapsed turns into expanded and expanded back into collapsed;
                    // not-overflowing or unmeasured positions match neither branch, so the click
                    // does nothing.
                    tv_content.setMaxLines(Integer.MAX_VALUE);
                    expandOrCollapse.setText("收起");
                    mTextStateList.put(position, STATE_EXPANDED);
                }
                //如果为展开状态，变为收起状态，内容变为最大3行,同时设置状态为收起
                else if (mTextStateList.get(position, STATE_UNKNOW) == STATE_EXPANDED) {
                    tv_content.setMaxLines(MAX_LINE_COUNT);
                    expandOrCollapse.setText("全文");
                    mTextStateList.put(position, STATE_COLLAPSED);
                }
            }
        });
    }

    /**
     * 判断点击状态
     *
     * @param item
     * @param tv_comment
     * @param tv_like
     * @param tv_sub
     */
    protected void state(MyChildBean item, TextView tv_comment, TextView tv_like, TextView tv_sub) {
        //处理是否点赞了
        if (item.getIs_like().equals("0")) {
            // Only the string "0" counts as not liked; any other value gets the liked icon and the
            // theme color.
            tv_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_like_default), null, null, null);
            tv_like.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_636361));
        } else {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_like), null, null, null);
            tv_like.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme));
        }
        //处理是否收藏了
        if (item.getIs_collect().equals("0")) {
            // The collect flag follows the same rule: "0" shows the default icon, and anything
            // else shows the themed one.
            tv_sub.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_sub_default), null, null, null);
            tv_sub.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_636361));
        } else {
            tv_sub.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_sub), null, null, null);
            tv_sub.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme));
        }

        //总数处理
        tv_comment.setText("评论(" + item.getComment_number() + ")");
        // Counts are wrapped in brackets; for example, a like number of 12 shows as 喜欢(12).
        tv_like.setText("喜欢(" + item.getLike_number() + ")");
        tv_sub.setText("收藏(" + item.getCollect_number() + ")");
    }

    /**
     * 初始化adapter
     */
    protected void initAdapter() {
        // Kept in a field because the scroll listener asks it for the visible positions.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives mDataList through getBean, so beans added with addBean before this
        // line show from the start.
        mMultipleLayoutAdapter = new MultipleLayoutAdapter(getActivity(), initChildLayoutId(), this.getBean());
        recyclerview.setAdapter(mMultipleLayoutAdapter);

    }

    /**
     * Adapter over MyChildBean that leaves layout choice and binding to the subclass hooks and can
     * report one extra position for a footer.
     */
    private final class MultipleLayoutAdapter extends CommonRecyclerAdapter<MyChildBean> {
        public MultipleLayoutAdapter(Context context, int layoutResId, List<MyChildBean> datas) {
            super(context, layoutResId, datas);
        }

        @Override
        public int getItemCount() {
            int originCount = super.getItemCount();
            // With mIsViewFooter set, the count is one more than the data; for example, 10 beans
            // report 11, and the extra position lies past the end of the list.
            return mIsViewFooter ? super.getItemCount() + 1 : originCount;
        }

        @Override
        public int getLayoutResId(MyChildBean item) {
            // Each bean picks its own layout, which lets several row types share one list.
            return childGetLayoutResId(item);
        }

        @Override
        public void onUpdate(BaseAdapterHelper helper, MyChildBean item, int position) {
            childOnUpdate(helper, item, position);
        }
    }

    /**
     * adapter的对应的item的布局选择
     *
     * @param item
     * @return
     */
    protected abstract int childGetLayoutResId(MyChildBean item);

    /**
     * 具体布局
     *
     * @param helper
     * @param item
     * @param position
     */
    protected abstract void childOnUpdate(BaseAdapterHelper helper, MyChildBean item, int position);

    /**
     * 逻辑实现
     */
    @Override
    protected abstract void initLogic();

    /**
     * 设置
     */
    protected abstract void initSetting();


    /**
     * Keeps firstVisible and visibleCount current during scrolling and calls autoPlayVideo once
     * the list comes to rest.
     */
    protected void initListener() {
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int itemCount = linearLayoutManager.getItemCount();
                // Only recomputed when the first visible position changes. visibleCount is last
                // minus first plus one, e.g. first 2 and last 5 give 4.
                if (firstVisible == firstVisibleItemPosition) {
                    return;
                }
                firstVisible = firstVisibleItemPosition;
                visibleCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Dragging and settling only print a log line.
                        System.out.println("recyclerview正在被拖拽");
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Video selection waits for SCROLL_STATE_IDLE so that no player starts
                        // while rows are still moving.
                        autoPlayVideo(recyclerView);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("recyclerview正在依靠惯性滚动");
                        break;
                }
            }
        });
    }

    /**
     * Starts at -1 so that the first onScrolled call always differs and fills visibleCount.
     */
    private int firstVisible = -1;//当前第一个可见的itemposition
    /**
     * Stays 0 until the first onScrolled call, so autoPlayVideo runs before any scroll skip the
     * loop and release all videos.
     */
    private int visibleCount;//当前一屏中可见的条目数量，滚动时动态获取

    /**
     * 自动播放，遍历可见条目，播放第一个完全可见的视频，没有则释放所有视频
     *
     * @param recyclerView
     */
    private void autoPlayVideo(RecyclerView recyclerView) {
        // i counts the RecyclerView's attached child views, not adapter positions, and stops at
        // visibleCount.
        for (int i = 0; i < visibleCount; i++) {
            // 不可见或者不完整 不处理
            if (recyclerView == null || recyclerView.getChildAt(i) == null || recyclerView.getChildAt(i).findViewById(R.id.video_view) == null) {
                continue;
            }
            //每次可见重新获取视频布局对象
            JCVideoPlayerStandard jcVideoPlayer = recyclerView.getChildAt(i).findViewById(R.id.video_view);
            // getLocalVisibleRect fills rect with the on-screen part of the player in its own
            // coordinates. A 600 px player shown in full gives top 0 and bottom 600, while one
            // clipped at the top edge gives, say, top 200 and fails the test.
            Rect rect = new Rect();
            //获取当前可视区域
            jcVideoPlayer.getLocalVisibleRect(rect);
            int videoHeight = jcVideoPlayer.getHeight();
            //证明完全可见
            if (rect.top == 0 && rect.bottom == videoHeight) {
                //未播放或出错状态时开始播放
                if (jcVideoPlayer.currentState == 0 || jcVideoPlayer.currentState == 7) {
                    // Only states 0 and 7 start playback, through the start button's click path; a
                    // player in any other state is left alone.
                    jcVideoPlayer.startButton.performClick();
                }
                // Returning here stops at the first fully visible player, so later rows are not
                // started and nothing is released.
                return;
            }
        }
        // Reached only when no visible row holds a fully visible player.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected boolean isMvp() {
        // Every subclass that does not override isMvp reports false here.
        return false;
    }

    @Override
    public void onDestroy() {
        // Once the reference is dropped, addNewBean must not run.
        mMultipleLayoutAdapter = null;
        super.onDestroy();
    }

    @Override
    public View getEmptyView(String title, @DrawableRes int iconRes) {
        // The first inflated view is cached, so the title and icon passed on later calls are
        // ignored.
        if (emptyView != null) {
            return emptyView;
        }
        emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_empty_view, null, false);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_text);
        ImageView imgEmpty = emptyView.findViewById(R.id.iv_empty);
        // An empty title leaves both the icon and the text as the layout defines them.
        if (!TextUtils.isEmpty(title)) {
            imgEmpty.setImageResource(iconRes);
            tvEmpty.setText(title);
        }
        return emptyView;
    }

    /**
     * 六宫格图片加载
     */
    public void setPicAdapter(int style, RecyclerView rv) {
        // Style 1 gives one column, style 4 two columns at a narrowed width, and any other value
        // three columns.
        switch (style) {
            case 1:
                ViewUtils.instance().setViewAllScWH(rv);    //adapter高度，这里不写在main里面
                rv.setLayoutManager(new GridLayoutManager(getActivity(), 1));    //如果只有一张图片
                break;
            case 4:
                // For example, with Attribute.x at 1080 and 13dp at 39 px, the width is (1080 -
                // 39) / 3 * 2 = 694 px.
                int itemWidth = (int) ((Attribute.x - SizeUtils.dp2px(getActivity(), 13.0F)) / 3f * 2);    //宽度
                ViewUtils.instance().setViewW(rv, itemWidth);
                rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));    //展示两列
                break;
            default:
                ViewUtils.instance().setViewAllScWH(rv);
                rv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                break;
        }
    }

    /**
     * 设置item内部图片列表的adapter
     *
     * @param rvChild    item内部的rv
     * @param itemPosition 子item的位置
     * @param myChildBean    item数据
     */
    public void setItemRecyclerView(RecyclerView rvChild, final int itemPosition, final MyChildBean myChildBean) {
        // The same list goes to the adapter and to picOnUpdate, so every cell sees the whole image
        // list and the bean it belongs to.
        final List<String> picList = myChildBean.getImages_path();
        rvChild.setAdapter(new CommonRecyclerAdapter<String>(getActivity(), initChildPicLayoutId(), picList) {
            @Override
            public void onUpdate(BaseAdapterHelper helper, String item, int position) {
                picOnUpdate(helper, item, position, picList, myChildBean);
            }

            @Override
            public int getLayoutResId(String item) {
                return picGetLayoutResId(item);
            }

            @Override
            public int getItemCount() {
                // The count comes straight from the bean's image list.
                return picList.size();
            }
        });
    }

    protected abstract int picGetLayoutResId(String item);

    protected abstract void picOnUpdate(BaseAdapterHelper helper, String item, int position, List<String> picList, MyChildBean myChildBean);

    public void setPicStyle(ImageView mItemPhoto, int i) {
        // For example, with Attribute.x at 1080 and 50dp at 150 px, itemWidth is (1080 - 150) / 3
        // = 310, used as both width and height.
        int itemWidth = (int) ((Attribute.x - SizeUtils.dp2px(getActivity(), 50.0F)) / 3f);    //每个item的wh
        switch (i) {
            case 1:
                // Style 1 keeps the image top-aligned and lets ViewUtils size it; styles 2 and 3
                // and any other value get a cropped square of itemWidth.
                mItemPhoto.setScaleType(ImageView.ScaleType.FIT_START);
                ViewUtils.instance().setViewAutoWH(mItemPhoto);    //高度自适应
                break;
            case 2:
                mItemPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(mItemPhoto, itemWidth, itemWidth);
                break;
            case 3:
            default:
                mItemPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewUtils.instance().setViewWH(mItemPhoto, itemWidth, itemWidth);
                break;
        }
    }

    protected void PhotoToView(ArrayList<String> getpic, int position, String getPhotoPath) {    //点击图片
        // Configures the viewer with the full-size list, the tapped index and the save path, then
        // calls build() without keeping the result.
        PhotoPagerConfig.Builder build = new PhotoPagerConfig.Builder(getActivity())
                .setBigImageUrls(getpic)  //大图集合
                .setSavaImage(true)
                .setPosition(position)   //当前位置
                .setSaveImageLocalPath(getPhotoPath)    //保存的文件路径
                .setOpenDownAnimate(true);   //打开页面时候是否开在图片位置的做一个向下位移动画。
        build.build();

    }
}
