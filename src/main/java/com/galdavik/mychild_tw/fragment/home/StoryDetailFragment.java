/*
 * Shows a story's description as HTML in a single TextView, filled only from event-bus events,
 * which this fragment opts into through openEventBus. The description event carries the text as a
 * String; it is kept in mContent and cleaned before the HTML is parsed.
 */
package com.galdavik.mychild_tw.fragment.home;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild_tw.R;

public class StoryDetailFragment extends BaseMvpFragment {

    private static final String TAG = "StoryDetailFragment";

    private TextView mTvDesc;

    private String mContent;

    public static StoryDetailFragment newInstance() {
        Bundle args = new Bundle();

        StoryDetailFragment fragment = new StoryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_story_detail;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initView(View view) {
        mTvDesc = (TextView) view.findViewById(R.id.tv_desc);
    }

    @Override
    protected void initLogic() {


    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onEventMainThread(BaseEventBusBean eventBusBean) {
        super.onEventMainThread(eventBusBean);
        switch (eventBusBean.getEventCode()) {
            // story description event
            case 23:
                mContent = (String) eventBusBean.getData();
                // The pattern is the two characters backslash and n as they appear in the text,
                // not a real newline character, so only those literal sequences are removed.
                mTvDesc.setText(Html.fromHtml(mContent.replace("\\n", "")));
                break;
        }
    }

}
