/*
 * Shows a confirmation screen whose toolbar has a back button and the cancel-application title;
 * pressing its single button closes the host activity.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild.R;

/**
 * 取消申请
 */

public class CancelApplyFragment extends BaseMvpFragment implements View.OnClickListener {
    private static final String TAG = "CancelApplyFragment";

    private Button mBtComplete;

    public static CancelApplyFragment newInstance() {
        Bundle args = new Bundle();
        CancelApplyFragment fragment = new CancelApplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_cancel_apply;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initView(View view) {
        // The confirm button is the only view wired to this fragment's click listener.
        mBtComplete = view.findViewById(R.id.btn_determine);
        mBtComplete.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.cancel_the_apply);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_determine: //好的
                // Finishing the host activity, rather than popping the fragment, ends the whole
                // screen.
                _mActivity.finish();
                break;
        }

    }

}
