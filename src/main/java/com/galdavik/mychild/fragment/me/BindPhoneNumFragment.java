/*
 * Shows the result of a phone-number binding request, picked by the "type" and "mobile" extras of
 * the hosting activity's intent. Type "1" shows a success icon and text; types "2" and "3" show
 * the same waiting state and add a toolbar action, 撤销申请, that asks for confirmation and then calls
 * delApply. delApply sends a delApply action through a one-off Volley queue and on result code 200
 * moves on to CancelApplyActivity through readyGoThenKill. The complete button closes the
 * activity.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.dialog.DialogUtil;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.me.CancelApplyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneNumFragment extends BaseMvpFragment implements View.OnClickListener {

    private static final String TAG = "BindPhoneNumFragment";
    private DialogUtil dialogUtil;
    private String type;
    private TextView mTvBindSuccess;
    private String mMobile;
    private Button mBtComplete;
    private TextView pleaseWait;
    private ImageView mIvBindStatus;

    /**
     * Arguments stay empty; both extras are read from the activity's intent in initView and
     * initLogic.
     */
    public static BindPhoneNumFragment newInstance() {
        Bundle args = new Bundle();
        BindPhoneNumFragment fragment = new BindPhoneNumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_bind_phone_num;
    }

    @Override
    protected void getBundleExtras(Bundle arguments) {
    }

    @Override
    protected void initView(View view) {
        // Type values other than "1", "2" and "3" leave the layout's default icon, text and
        // visibility.
        type = _mActivity.getIntent().getStringExtra("type");
        mMobile = _mActivity.getIntent().getStringExtra("mobile");
        dialogUtil = new DialogUtil(_mActivity);
        mTvBindSuccess = view.findViewById(R.id.tv_bind_phone_num_success);
        mBtComplete = view.findViewById(R.id.btn_determine);
        pleaseWait = view.findViewById(R.id.tv_bind_phone_num_please_wait);
        mIvBindStatus = view.findViewById(R.id.iv_bind_status);
        mBtComplete.setOnClickListener(this);
        // "2" and "3" produce identical screens; only "1" hides the waiting line and shows the
        // success icon.
        if(type.equals("1")){
            pleaseWait.setVisibility(View.GONE);
            mIvBindStatus.setImageResource(R.mipmap.icon_bind_success);
            mTvBindSuccess.setText("绑定"+mMobile+"已成功");
        }else if (type.equals("2")){
            pleaseWait.setVisibility(View.VISIBLE);
            mIvBindStatus.setImageResource(R.mipmap.icon_bind_waiting);
            mTvBindSuccess.setText("绑定"+mMobile+"申请审核已提交!");
        }else if(type.equals("3")){
            pleaseWait.setVisibility(View.VISIBLE);
            mIvBindStatus.setImageResource(R.mipmap.icon_bind_waiting);
            mTvBindSuccess.setText("绑定"+mMobile+"申请审核已提交!");
        }
    }

    @Override
    protected void initLogic() {
        // initLogic reads type again itself, so the toolbar choice does not depend on the field
        // set in initView.
        type = _mActivity.getIntent().getStringExtra("type");
        showBackButton(R.mipmap.icon_black_back);
        setTitle(R.string.bind_phone_num);
        // A completed binding gets no toolbar action.
        if(type.equals("1")){

        }else if(type.equals("2")){
            setRightTitle("撤销申请", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last two arguments are the button labels 取消 and 确定; the listener treats
                    // position 1 as confirm, and any other position leaves the application in
                    // place.
                    dialogUtil.showTextDialog("确认撤销申请","一旦撤销,再需申请请重新上传相关资料.","取消","确定");
                    dialogUtil.setOnItemClickListener(new DialogUtil.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            if(position == 1){
                                delApply();
                            }
                        }
                    });
                }
            });
            // Greys out the right-hand toolbar title after setRightTitle has set it.
            tv_rightTitle.setTextColor(getResources().getColor(R.color.c_666666));
        }else if(type.equals("3")){
            setRightTitle("撤销申请", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtil.showTextDialog("确认撤销申请","一旦撤销,再需申请请重新上传相关资料.","取消","确定");
                    dialogUtil.setOnItemClickListener(new DialogUtil.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            if(position == 1){
                                delApply();
                            }
                        }
                    });
                }
            });
            tv_rightTitle.setTextColor(getResources().getColor(R.color.c_666666));
        }

    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {
    }


    private void delApply(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "delApply");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new queue is built for each call and stopped inside both callbacks, so it does not
        // stay running after its single request.
        RequestQueue requestQueue = Volley.newRequestQueue(_mActivity);
        // The JSON is turned into the param value by HttpClient.getUrlWithV2, alongside version=v2
        // in the query string.
        String url = "http://portal.lessons.example/?version=v2&param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url="+url);
        StringRequest jsonRequest = new StringRequest(url, response -> {
            requestQueue.stop();
            Log.e(TAG, "response="+response.toString());
            // The result code is read from the response body; any other code shows the server's
            // description and stays on this screen.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, CancelApplyActivity.class);
            }else{
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            requestQueue.stop();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        });
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onClick(View v) {
        // Only the complete button is routed here; it closes the activity without any request.
        switch (v.getId()){
            case R.id.btn_determine:
                _mActivity.finish();
                break;
        }
    }
}
