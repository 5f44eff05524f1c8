/*
 * Shows the dialog_bind_wechat_tips layout and forwards taps on three views to one callback as
 * codes: 1 for the ll_wechat_login row, 2 for tv_service_agreement and 3 for tv_privacy_policy.
 * initView looks up and wires these views, and onCreate runs it right after inflating the layout.
 * Nothing in the dialog sets their text or dismisses it.
 */
package com.galdavik.mychild_tw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavik.mychild_tw.R;

public class BindWechatTipsDialog extends Dialog implements View.OnClickListener {

    private LinearLayout mLlWechatLogin;
    private TextView mTvServiceAgreement, mTvPrivacyPolicy;
    private Context mContext;
    private onBindListener listener;

    /**
     * Without a listener every tap is ignored, because onClick checks for null before each call.
     */
    public BindWechatTipsDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BindWechatTipsDialog(Context context, onBindListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }

    public BindWechatTipsDialog(Context context, int themeResId, onBindListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bind_wechat_tips);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mLlWechatLogin = findViewById(R.id.ll_wechat_login);
        mTvServiceAgreement = findViewById(R.id.tv_service_agreement);
        mTvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);

        mLlWechatLogin.setOnClickListener(this);
        mTvServiceAgreement.setOnClickListener(this);
        mTvPrivacyPolicy.setOnClickListener(this);
    }

    /**
     * Any other view id falls through all three branches and is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_wechat_login) {
            if (listener != null) {
                listener.onClick(this, 1);
            }
        } else if (id == R.id.tv_service_agreement) {
            if (listener != null) {
                listener.onClick(this, 2);
            }
        } else if (id == R.id.tv_privacy_policy){
            if (listener != null) {
                listener.onClick(this, 3);
            }
        }
    }

    /**
     * which carries the 1, 2 or 3 chosen in onClick, and the dialog is passed along with it.
     */
    public interface onBindListener {
        void onClick(Dialog dialog, int which);
    }
}
