/*
 * Shows a story's description text, which comes from the event bus and not from arguments.
 * openEventBus opts in, and onEventMainThread takes the String payload of event code 23 and
 * renders it as HTML in mTvDesc.
 */
package com.galdavik.mychild.fragment.home;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.mychild.R;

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
    protected int getLayoutRes() {
        return R.layout.fg_story_detail;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View mRootView) {
        mTvDesc = (TextView) mRootView.findViewById(R.id.tv_desc);
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void immersionInit() {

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
        if (eventBusBean.getEventCode() == 23) {
            mContent = (String) eventBusBean.getData();
            // The pattern "\\n" matches a backslash followed by n, not a newline character. Those
            // two-character sequences are removed before the HTML is parsed.
            mTvDesc.setText(Html.fromHtml(mContent.replace("\\n", "")));
        }
    }
}
