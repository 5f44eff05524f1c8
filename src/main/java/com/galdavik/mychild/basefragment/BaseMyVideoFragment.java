/*
 * Base fragment for a scrolling list whose rows may hold a video player and a foldable block of
 * text. initView builds the RecyclerView with a LinearLayoutManager and a ListAdapter, and the
 * adapter hands each row to the subclass's MyHolder. A scroll listener keeps a count of the
 * visible rows, and when scrolling stops autoPlayVideo starts the first fully visible player or
 * releases every video. The text helpers share mTextStateList, keyed by adapter position: txtFold
 * measures a row's text once, setTxtFoldStatus restores the stored state when a row is rebound,
 * and txtFoldClick toggles it.
 */
package com.galdavik.mychild.basefragment;

import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.basemvp.BasePresenter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.mychild.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * D is the item type held by the adapter; subclasses supply the presenter and model types and
 * implement the four abstract hooks.
 */
public abstract class BaseMyVideoFragment<T extends BasePresenter, E extends BaseModel, D> extends BaseMvpFragment<T, E> {
    protected BaseMyVideoFragment<T, E, D>.ListAdapter mAdapter;

    protected boolean mIsViewFooter;//判断是否有footer，true有，默认false就是没有

    protected RecyclerView mRecyclerView;

    protected View emptyView;


    private int firstVisible;// 屏幕显示第一个item

    /**
     * Set in onScrolled from the layout manager and used by autoPlayVideo as the number of child
     * views to check.
     */
    private int visibleCount;// 屏幕显示总计item

    protected LinearLayoutManager linearLayoutManager;

    /**
     * Starts at 0 and changes only through setPage, so any paging logic lives in subclasses.
     */
    private int mPage = 0;

    @Override
    protected void initView(View view) {
        // The check runs before any view lookup, so a subclass that returns 0 fails at once rather
        // than in findViewById.
        if (getLayoutResource() == 0) {
            throw new RuntimeException("layoutResId is null!");
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.base_list);
        //初始化适配器
        mAdapter = new ListAdapter(initItemLayout(), new ArrayList<D>());
        // initSetting runs after mAdapter exists but before the layout manager and adapter are
        // attached, so it can configure the adapter but not rely on a laid-out list.
        initSetting();
        linearLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);


        // initLogic runs only once the RecyclerView has both its layout manager and its adapter.
        initLogic();

        initListener();

    }

    protected void initListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Auto-play is checked only when scrolling has fully stopped, not on every
                        // scroll frame.
                        autoPlayVideo(recyclerView);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("recyclerview正在被拖拽");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("recyclerview正在依靠惯性滚动");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //第一个可见的位置
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                //最后一个可见的位置
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                //得到总数
                int totalItemCount = linearLayoutManager.getItemCount();
                //得到屏幕显示总计item
                visibleCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                //判断两者是否相同，若相同直接返回
                if (firstVisible == firstVisibleItemPosition) {
                    return;
                }
                //若不同则赋值
                firstVisible = firstVisibleItemPosition;
            }
        });
    }

    private void autoPlayVideo(RecyclerView mRecyclerView) {
        // getChildAt indexes the currently attached child views, not adapter positions, so index 0
        // is the topmost attached row.
        for (int i = 0; i < visibleCount; i++) {
            if (mRecyclerView == null || mRecyclerView.getChildAt(i) == null) {
                continue;
            }
            // Rows without a video_view view are skipped, so text-only rows can sit between video
            // rows.
            if (mRecyclerView.getChildAt(i).findViewById(R.id.video_view) == null) {
                continue;
            } else {
                JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) mRecyclerView.getChildAt(i).findViewById(R.id.video_view);

                Rect rect = new Rect();
                jcVideoPlayerStandard.getLocalVisibleRect(rect);
                int videoheight = jcVideoPlayerStandard.getHeight();
                // The player counts as fully visible only when its visible rect runs from 0 to its
                // full height; a 400px player clipped to top 0 and bottom 250 is skipped.
                if (rect.top == 0 && rect.bottom == videoheight) {
                    // 未播放(0)或播放出错(7)时开始播放
                    if (jcVideoPlayerStandard.currentState == 0 || jcVideoPlayerStandard.currentState == 7) {
                        jcVideoPlayerStandard.startButton.performClick();
                    }
                    // Returning after the first fully visible player means only one video is
                    // started, and a player that is already playing keeps playing because
                    // releaseAllVideos is never reached.
                    return;
                }
            }
        }
        //表明当前可见区域不含有视频
        JCVideoPlayer.releaseAllVideos();
    }


    @Override
    public void onDestroy() {
        // The adapter reference is cleared before the superclass runs its own teardown.
        mAdapter = null;
        super.onDestroy();
    }


    /**
     * item布局
     */
    @LayoutRes
    protected abstract int initItemLayout();


    protected int getPage() {
        return mPage;
    }

    protected void setPage(int page) {
        this.mPage = page;
    }

    /**
     * recyclerview适配器
     */
    public class ListAdapter extends BaseMyQuickAdapter<D, BaseViewHolder> {
        public ListAdapter(int ItemLayoutId, List<D> list) {
            super(ItemLayoutId, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, D item, int position) {
            // Binding is delegated wholly to the subclass, which receives the row position along
            // with the holder and item.
            MyHolder(helper, item, position);
        }

    }

    /**
     * 公共设置:分页数据，刷新、加载动画及接口
     */
    protected abstract void initSetting();


    /**
     * 逻辑实现：为view设置数据
     */
    @Override
    protected abstract void initLogic();


    /**
     * view的holder
     */
    protected abstract void MyHolder(BaseViewHolder helper, D item, int position);

    /**
     * 自定义空页面
     */
    @Override
    public View getEmptyView(String emptyText, @DrawableRes int drawableId) {
        // The empty view is built once and cached, so later calls return it unchanged and ignore
        // new text or drawable arguments.
        if (emptyView != null) {
            return emptyView;
        }
        emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.layout_empty_view, null, false);

        // The image and text are set only for non-empty text; otherwise the inflated layout keeps
        // its own defaults.
        if (!TextUtils.isEmpty(emptyText)) {
            TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_text);
            ImageView ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
            ivEmpty.setImageResource(drawableId);

            tvEmpty.setText(emptyText);

        }
        return emptyView;
    }


    //判断文本框是否超过3行
    protected final int MAX_LINE_COUNT = 3;
    protected final int STATE_UNKNOW = -1;
    protected final int STATE_NOT_OVERFLOW = 1;
    protected final int STATE_COLLAPSED = 2;
    protected final int STATE_EXPANDED = 3;
    /**
     * Holds one state constant per adapter position, so the fold state survives view recycling as
     * long as the positions stay the same.
     */
    protected SparseArray<Integer> mTextStateList = new SparseArray<>();


    /**
     * 判断文本是否3行
     *
     * @param tv_content       显示的文本文案
     * @param expandOrCollapse 全文
     * @param position         标记是那一个item
     */
    protected void txtFold(final TextView tv_content, final TextView expandOrCollapse, final int position) {
        // The line count is only known after layout, so the check waits for the pre-draw pass.
        tv_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the measurement runs once per call, and
                // returning true lets this draw go ahead.
                tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
                if (tv_content.getLineCount() > MAX_LINE_COUNT) {
                    tv_content.setMaxLines(MAX_LINE_COUNT);
                    expandOrCollapse.setVisibility(View.VISIBLE);
                    expandOrCollapse.setText("全文");

                    mTextStateList.put(position, STATE_COLLAPSED);
                } else {
                    expandOrCollapse.setVisibility(View.GONE);

                    mTextStateList.put(position, STATE_NOT_OVERFLOW);
                }
                return true;
            }
        });

    }

    /**
     * 设置文本收缩状态
     *
     * @param status           文本收缩状态
     * @param expandOrCollapse 全文
     * @param tv_content       显示的文本文案
     */
    protected void setTxtFoldStatus(int status, TextView expandOrCollapse, TextView tv_content) {
        // A status matching no case, such as STATE_UNKNOW, leaves both views exactly as they were.
        switch (status) {
            case STATE_NOT_OVERFLOW://文字未超过3行
                expandOrCollapse.setVisibility(View.GONE);
                break;
            case STATE_COLLAPSED://收起状态
                tv_content.setMaxLines(MAX_LINE_COUNT);
                expandOrCollapse.setVisibility(View.VISIBLE);
                expandOrCollapse.setText("全文");
                break;
            case STATE_EXPANDED://展开状态
                tv_content.setMaxLines(Integer.MAX_VALUE);
                expandOrCollapse.setVisibility(View.VISIBLE);
                expandOrCollapse.setText("收起");
                break;
        }
    }

    /**
     * 点击全文展开，收起文本事件
     *
     * @param expandOrCollapse 全文
     * @param position         标记是那一个item
     * @param tv_content       显示的文本文案
     */
    protected void txtFoldClick(final TextView expandOrCollapse, final int position, final TextView tv_content) {
        expandOrCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position that has not been measured yet reads as STATE_UNKNOW, and clicks on
                // rows in that state or in STATE_NOT_OVERFLOW change nothing.
                int status = mTextStateList.get(position, STATE_UNKNOW);
                if (status == STATE_COLLAPSED) {
                    tv_content.setMaxLines(Integer.MAX_VALUE);
                    expandOrCollapse.setText("收起");

                    mTextStateList.put(position, STATE_EXPANDED);
                } else if (status == STATE_EXPANDED) {
                    tv_content.setMaxLines(MAX_LINE_COUNT);
                    expandOrCollapse.setText("全文");

                    mTextStateList.put(position, STATE_COLLAPSED);
                }
            }
        });
    }
}
