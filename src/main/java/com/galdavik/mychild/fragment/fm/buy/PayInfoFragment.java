/*
 * Shows an order confirmation screen for the items passed in the hosting activity's intent. It
 * completes the purchase in one of three ways, chosen from the first item's type: a regular WeChat
 * or Alipay payment, a payment with a promo code, or redemption of an activation code. initView
 * wires the views and input watchers, reads the item list, builds the joined item id string and
 * the price, registers the WeChat result listener and loads promo-code tags from the server. The
 * pay button sends an order request. The returned payment parameters go either to the WeChat SDK
 * or to an Alipay PayTask on a background thread, whose result comes back through mHandler. After
 * a successful payment, both paths call payResult, which records the purchase by out_trade_no and
 * closes the activity.
 */
package com.galdavik.mychild.fragment.fm.buy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.CheckAndLikeBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.view.flow.FlowLayout;
import com.galdavik.lib.view.flow.TagAdapter;
import com.galdavik.lib.view.flow.TagFlowLayout;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.BuyInfoActive;
import com.galdavik.mychild.alipay.PayResult;
import com.galdavik.mychild.wxapi.PayInterface;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoFragment extends BaseMvpFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    public static final String TAG = "PayInfoFragment";
    private RecyclerView recyclerview;
    private TextView tv_total_price;
    private AppCompatCheckBox checkbox_ali, checkbox_wechat;
    private Button btn_pay;
    private Button btnEnsure;
    private EditText mEtCode, mEtPromoCode;
    private ImageView mIvOk, mIvPromoOk;
    private LinearLayout mLlBuy, mLlActivationCode, mLlPromoCode;
    private View dividerLine;
    //支付渠道 1.微信 2.支付宝
    private int payType = 1;
    //所购项目id，逗号分隔
    private String payRoleId = "";
    /**
     * Payment parameter string taken from the order response. For WeChat it is itself a JSON
     * object of request fields; for Alipay it is passed unchanged to PayTask.pay.
     */
    private String native_str = "";
    /**
     * Order number from the latest order response. weChat or aLi must set it before a success
     * callback arrives, because payResult sends it back to the server.
     */
    private String out_trade_no = "";
    private BuyAdapter buyAdapter;
    private List<CheckAndLikeBean> payDataBeanList = new ArrayList<>();
    private IWXAPI api;
    Gson gson;
    /**
     * A single PayReq reused for every WeChat payment; weChat overwrites all of its fields each
     * time.
     */
    PayReq req = new PayReq();
    /**
     * True only after the server accepts the activation code currently in mEtCode. Any edit that
     * leaves the text at a length other than 8 resets it.
     */
    boolean isCodeCanUse = false;
    /**
     * Set by promoCodeCheck together with the total label, which shows discountPrice while this is
     * true and price otherwise.
     */
    boolean isPromoCodeCanUse = false;
    /**
     * Set true only by initBundle for a single item of type "3"; onClick uses it to choose
     * buildOrderQr over buildOrder.
     */
    private boolean isShowPromoCode = false;
    private TagFlowLayout mFlowLayout;
    private FloatLayoutAdapter searchAdapter;
    //点击标签相关
    private int mLastPosition;
    /**
     * Counts consecutive taps on the tag at mLastPosition. An odd count fills the promo field with
     * that tag and an even count clears it.
     */
    private int num;
    private List<String> mFlowList = new ArrayList<>();
    /**
     * Both prices come from the first item only, in totalPrice. The total label switches between
     * them as the promo code is checked.
     */
    double price = 0;
    double discountPrice = 0;
    private RequestQueue mRequestQueue;

    /**
     * Creates the Volley queue lazily on the application context and reuses it for every request
     * made here, so requests do not hold a reference to the activity.
     */
    private RequestQueue getQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }


    /**
     * The arguments bundle stays empty; the item list is read from the activity's intent extra
     * "list" in initBundle instead.
     */
    public static PayInfoFragment newInstance() {
        Bundle args = new Bundle();
        PayInfoFragment fragment = new PayInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_pay_info;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        // The WeChat API object is created and registered here, before any payment, because weChat
        // sends its PayReq through api.
        api = WXAPIFactory.createWXAPI(_mActivity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        gson = new Gson();
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
        checkbox_ali = (AppCompatCheckBox) view.findViewById(R.id.checkbox_ali);
        checkbox_wechat = (AppCompatCheckBox) view.findViewById(R.id.checkbox_wechat);
        // Both checkboxes share onCheckedChanged, which keeps at most one of them checked and
        // derives payType from them.
        checkbox_wechat.setOnCheckedChangeListener(this);
        checkbox_ali.setOnCheckedChangeListener(this);
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        btnEnsure = (Button) view.findViewById(R.id.btn_ensure);
        btnEnsure.setOnClickListener(this);
        mLlBuy = (LinearLayout) view.findViewById(R.id.ll_buy);
        mLlActivationCode = (LinearLayout) view.findViewById(R.id.ll_activation_code);
        mEtCode = (EditText) view.findViewById(R.id.et_active_code);
        mIvOk = (ImageView) view.findViewById(R.id.iv_verify_ok);
        dividerLine = view.findViewById(R.id.view_divider_line);
        mLlPromoCode = (LinearLayout) view.findViewById(R.id.ll_promo_code);
        mEtPromoCode = (EditText) view.findViewById(R.id.et_promo_code);
        mIvPromoOk = (ImageView) view.findViewById(R.id.iv_promo_verify_ok);


        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only logs; the validation is done in afterTextChanged.
                Log.e(TAG, "count=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The server is asked only when the trimmed-or-not text is exactly 8 characters.
                // Every edit that reaches 8 characters sends a new check, and any other length
                // hides the tick and invalidates the code at once.
                if (s.length() == 8) {
                    Log.e(TAG, "afterTextChanged");
                    activationCodeCheck();
                } else {
                    mIvOk.setVisibility(View.GONE);
                    isCodeCanUse = false;
                }

            }
        });

        mEtPromoCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A promo code is checked at exactly 10 characters. Any other length restores the
                // full price in the total and clears the validity flag.
                if (s.length() == 10) {
                    Log.e(TAG, "afterTextChanged");
                    promoCodeCheck();
                } else {
                    tv_total_price.setText("总计：" + price + "元");
                    mIvPromoOk.setVisibility(View.GONE);
                    isPromoCodeCanUse = false;
                }
            }
        });

        //标签
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
        // Only one tag can be selected at a time, which matches the single promo code field the
        // tags fill.
        mFlowLayout.setMaxSelectCount(1);
        mFlowLayout.setOnTagClickListener((View view1, int position, FlowLayout parent) -> {
            // Example: mLastPosition starts at 0, so a first tap on tag 0 takes this branch, num
            // becomes 1 (odd) and the field is filled; a second tap makes num 2 and clears it. A
            // tap on tag 3 resets num to 1 and fills the field. Filling with a 10-character tag
            // triggers promoCodeCheck through the watcher.
            if (mLastPosition == position) {
                num++;
                if (num % 2 == 0) {
                    mEtPromoCode.setText("");
                } else {
                    mEtPromoCode.setText(mFlowList.get(position));
                }
            } else {
                num = 1;
                mEtPromoCode.setText(mFlowList.get(position));
                mLastPosition = position;
            }

            return true;
        });

        // initBundle must run first, because initAdapter and totalPrice read payDataBeanList.
        // totalPrice also reads item 0, so the list is expected to hold at least one item.
        initBundle();
        initAdapter();
        totalPrice();
        Listen();
        initTagHistory();
    }

    /**
     * Requests action "myPromoCode" and, on status 200, appends each non-empty string from the
     * result array to mFlowList, then creates or refreshes the tag adapter. Parse errors are only
     * printed.
     */
    private void initTagHistory() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "myPromoCode");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        RequestQueue mQueue = getQueue(_mActivity);
        // Every request here uses the same pattern: the action JSON is turned into the param query
        // value by HttpClient.getUrlWithV2.
        String url = "https://server.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.optInt("status");
                        if (status == 200) {
                            // jsonHandlerUtils.toJsonArrayResult extracts the result array, which
                            // Gson then reads as a list of strings.
                            List<String> tempList = gson.fromJson(jsonHandlerUtils.toJsonArrayResult(response).toString(),
                                    new TypeToken<List<String>>() {
                                    }.getType());
                            for (int i = 0; i < tempList.size(); i++) {
                                if (!TextUtils.isEmpty(tempList.get(i))) {
                                    mFlowList.add(tempList.get(i));
                                }
                            }
                            initFlowAdapter();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> ToastUtils.show(R.string.unknown_error)));
    }


    /**
     * Parses the first item's price and discount price into doubles. Because price is a double, a
     * price of 30 is shown as "总计：30.0元".
     */
    private void totalPrice() {
        price = Double.valueOf(payDataBeanList.get(0).getPrice());
        discountPrice = Double.valueOf(payDataBeanList.get(0).getDiscount_price());
        tv_total_price.setText("总计：" + price + "元");
    }

    /**
     * Several items always go to the regular payment path, with only the ids joined. For a single
     * item, type "1" or a null type means regular payment, "3" means payment with the promo code
     * row shown, and "2" means activation code redemption.
     */
    private void initBundle() {
        // The intent extra is cast without a check to a list of CheckAndLikeBean.
        payDataBeanList = (List<CheckAndLikeBean>) _mActivity.getIntent().getSerializableExtra("list");
        if (payDataBeanList.size() > 1) {
            dealWith();
        } else {
            if (payDataBeanList.get(0).getType() != null) {
                if (payDataBeanList.get(0).getType().equals("1")) {
                    dealWith();
                    mLlBuy.setVisibility(View.VISIBLE);
                    mLlActivationCode.setVisibility(View.GONE);
                    btn_pay.setVisibility(View.VISIBLE);
                    btnEnsure.setVisibility(View.GONE);
                    tv_total_price.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    mLlPromoCode.setVisibility(View.GONE);
                    isShowPromoCode = false;
                } else if (payDataBeanList.get(0).getType().equals("2")) {
                    mLlBuy.setVisibility(View.GONE);
                    mLlActivationCode.setVisibility(View.VISIBLE);
                    btn_pay.setVisibility(View.GONE);
                    btnEnsure.setVisibility(View.VISIBLE);
                    // In the activation code case, payRoleId is the single item id; dealWith is
                    // not called.
                    payRoleId = payDataBeanList.get(0).getId();
                    tv_total_price.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                    mLlPromoCode.setVisibility(View.GONE);
                    isShowPromoCode = false;
                } else if (payDataBeanList.get(0).getType().equals("3")) {
                    dealWith();
                    mLlBuy.setVisibility(View.VISIBLE);
                    mLlActivationCode.setVisibility(View.GONE);
                    btn_pay.setVisibility(View.VISIBLE);
                    btnEnsure.setVisibility(View.GONE);
                    tv_total_price.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    mLlPromoCode.setVisibility(View.VISIBLE);
                    isShowPromoCode = true;
                }
            } else {
                dealWith();
                mLlBuy.setVisibility(View.VISIBLE);
                mLlActivationCode.setVisibility(View.GONE);
                btn_pay.setVisibility(View.VISIBLE);
                btnEnsure.setVisibility(View.GONE);
                tv_total_price.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            }
        }
    }

    private void Listen() {
        // Registers the payment result listener on the PayInterface singleton. Results tagged type
        // 2 are ignored because mHandler itself reports Alipay success as getPayResults(0, 2)
        // after calling payResult; handling it again here would record the purchase twice.
        PayInterface.getInstance().setPayResults((code, type) -> {
            if (type == 2) {
                return;
            }
            // Code 0 records the purchase, -2 shows the cancel toast, and any other code is shown
            // in the failure toast.
            if (code == 0) {
                payResult();
                // Notifies the success callbacks kept by InterfaceManage.
                InterfaceManage.getInstance().getPaySuccessCallbackList();
                ToastUtils.show("支付成功");
            } else if (code == -2) {
                ToastUtils.show("取消支付");
            } else {
                ToastUtils.show("支付失败" + code);
            }

        });
    }

    /**
     * Appends ",id" for each item to payRoleId, which starts empty. Example: ids "5" and "8" give
     * ",5,8", and the leading comma is then removed to leave "5,8".
     */
    private void dealWith() {
        for (CheckAndLikeBean bean : payDataBeanList) {
            payRoleId = payRoleId + "," + bean.getId();
        }
        if (payRoleId.substring(0, 1).equals(",")) {
            payRoleId = payRoleId.substring(1, payRoleId.length());
        }
    }

    /**
     * The adapter is created once, over the same list that initBundle loaded. Later calls only
     * refresh it.
     */
    private void initAdapter() {
        if (buyAdapter == null) {
            recyclerview.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerview.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
            buyAdapter = new BuyAdapter(initItemLayout(), payDataBeanList);
            recyclerview.setAdapter(buyAdapter);
        } else {
            buyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initLogic() {
        setTitle(R.string.determine_order);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    /**
     * Sends action "buyRecord" with the current out_trade_no. On status 200 it shows a refresh
     * hint and closes the activity; otherwise it shows the server's description. The progress
     * dialog is dismissed on every path.
     */
    private void payResult() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", "buyRecord");
            json.put("out_trade_no", out_trade_no);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = getQueue(_mActivity);
        String url = "https://server.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    int status = jsonHandlerUtils.getResultCode(response);
                    if (status == 200) {
                        ToastUtils.show("请重新刷新页面,或者启动APP");
                        _mActivity.finish();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                    progressDialog.dismiss();
                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        }));
    }

    //常规支付
    private void buildOrder() {
        // Regular payment: sends action "native" with the joined item ids and payType, which
        // onClick guarantees is 1 or 2. On status 200 the response goes to weChat or aLi with flag
        // 1, which makes them read native_str.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", "native");
            json.put("pay_role_id", payRoleId);
            json.put("type", payType);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = getQueue(_mActivity);
        String url = "https://server.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.optInt("status");
                        if (status == 200) {
                            if (payType == 1) {
                                weChat(response, 1);
                            } else {
                                // aLi can throw JSONException while parsing the nested response;
                                // the catch below only prints it.
                                aLi(response, 1);
                            }
                        } else {
                            ToastUtils.show(jsonHandlerUtils.toDescription(response));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog closes right after dispatch. For Alipay the payment still runs on
                    // its own thread, so the dialog is gone before the result arrives.
                    progressDialog.dismiss();
                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        }));
    }

    //优惠码支付
    private void buildOrderQr() {
        // Same flow as buildOrder, but with action "qrpayNative", the trimmed promo code and
        // client "app". Flag 2 makes the parsers read code_url instead of native_str.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("action", "qrpayNative");
            json.put("promo_code", mEtPromoCode.getText().toString().trim());
            json.put("pay_role_id", payRoleId);
            json.put("type", payType);
            json.put("client", "app");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        RequestQueue mQueue = getQueue(_mActivity);
        String url = "https://server.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url,
                response -> {
                    Log.e(TAG, "response=" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.optInt("status");
                        if (status == 200) {
                            if (payType == 1) {
                                weChat(response, 2);
                            } else {
                                aLi(response, 2);
                            }
                        } else {
                            ToastUtils.show(jsonHandlerUtils.toDescription(response));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        }));
    }

    /**
     * Reads the result object through jsonHandlerUtils, stores out_trade_no and picks the
     * parameter string by type. That string is parsed again as JSON and its fields are copied into
     * req. sendReq hands the request to WeChat, whose outcome reaches the listener registered in
     * Listen.
     */
    private void weChat(String response, int type) {
        JSONObject object = jsonHandlerUtils.toJsonObjectResult(response);
        out_trade_no = object.optString("out_trade_no");
        if (type == 1) {
            native_str = object.optString("native_str");
        } else {
            native_str = object.optString("code_url");
        }

        try {
            JSONObject respond = new JSONObject(native_str);
            req.appId = respond.optString("appid");
            req.partnerId = respond.optString("partnerid");
            req.prepayId = respond.optString("prepayid");
            req.nonceStr = respond.optString("noncestr");
            req.timeStamp = respond.optString("timestamp");
            req.packageValue = respond.optString("package");
            req.sign = respond.optString("sign");
            // extData is a fixed string sent with every request.
            req.extData = "app data";
            /**发送payReq的请求**/
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike weChat, this parses the "response" field by hand as a nested JSON string, then reads
     * out_trade_no and the order string from it in the same way.
     */
    private void aLi(String response, int type) throws JSONException {
        JSONObject object = new JSONObject(response);
        String string = object.optString("response");
        JSONObject obj = new JSONObject(string);
        out_trade_no = obj.optString("out_trade_no");
        if (type == 1) {
            native_str = obj.optString("native_str");
        } else {
            native_str = obj.optString("code_url");
        }
        // PayTask.pay blocks until Alipay returns, so it runs on a new thread. The raw result
        // string is posted to mHandler with what = 1, so the UI work happens on the thread that
        // created the handler.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(_mActivity);
            String result = alipay.pay(native_str, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment. It handles only the Alipay result message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功");
                        payResult();
                        // Broadcasts success as type 2; the listener in Listen ignores that type,
                        // so payResult is not repeated.
                        PayInterface.getInstance().getPayResults(0, 2);
                        InterfaceManage.getInstance().getPaySuccessCallbackList();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.show("支付结果确认中");
                    } else {
                        ToastUtils.show("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ensure:
                // The button requires non-empty text of at least 8 characters and a code marked
                // valid. Because the watcher validates only at exactly 8 characters, a longer code
                // is never marked valid.
                if (!TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
                    if (mEtCode.getText().toString().trim().length() >= 8) {
                        if (isCodeCanUse) {
                            codeBuy();
                        } else {
                            ToastUtils.show("请输入正确的验证码");
                        }
                    } else {
                        ToastUtils.show("请输入8位验证码!");
                    }
                } else {
                    ToastUtils.show("请输入验证码!");
                }

                break;
            case R.id.btn_pay:
                // payType becomes 0 through notCheck when both checkboxes are unchecked.
                if (payType == 0) {
                    ToastUtils.show("请选择支付方式");
                    return;
                }
                if (isShowPromoCode) {
                    buildOrderQr();
                } else {
                    buildOrder();
                }
                break;
        }
    }

    @LayoutRes
    private int initItemLayout() {
        return R.layout.item_buy;
    }

    /**
     * The flag is cleared before the request, so until the server answers the ensure button
     * rejects the code.
     */
    private void activationCodeCheck() {
        isCodeCanUse = false;
        JSONObject json = new JSONObject();
        try {
            json.put("action", "activationCodeCheck");
            json.put("code", mEtCode.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        RequestQueue mQueue = getQueue(_mActivity);
        String url = "https://server.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url,
                response -> {
                    int status = jsonHandlerUtils.getResultCode(response);
                    if (status == 200) {
                        mIvOk.setVisibility(View.VISIBLE);
                        isCodeCanUse = true;
                    } else {
                        mIvOk.setVisibility(View.GONE);
                        isCodeCanUse = false;
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                }, error -> ToastUtils.show(R.string.unknown_error)));
    }

    /**
     * Redeems the activation code for payRoleId with action "activationCodePay". On success it
     * notifies the payment callbacks and closes the activity directly, without payResult, since no
     * trade number exists on this path.
     */
    private void codeBuy() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "activationCodePay");
            json.put("code", mEtCode.getText().toString().trim());
            json.put("pay_role_id", payRoleId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        RequestQueue mQueue = getQueue(_mActivity);
        String url = "https://server.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url,
                response -> {
                    int status = jsonHandlerUtils.getResultCode(response);
                    if (status == 200) {
                        ToastUtils.show("购买成功!");
                        InterfaceManage.getInstance().getPaySuccessCallbackList();
                        getActivity().finish();
                    } else {
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                }, error -> ToastUtils.show(R.string.unknown_error)));
    }


    /**
     * Clears the flag, then asks the server with action "checkPromoCode". The answer sets the
     * tick, the flag and the total together: discountPrice when accepted, price otherwise.
     */
    private void promoCodeCheck() {
        isPromoCodeCanUse = false;
        JSONObject json = new JSONObject();
        try {
            json.put("action", "checkPromoCode");
            json.put("promo_code", mEtPromoCode.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }
        RequestQueue mQueue = getQueue(_mActivity);
        String url = "https://server.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url,
                response -> {
                    int status = jsonHandlerUtils.getResultCode(response);
                    if (status == 200) {
                        mIvPromoOk.setVisibility(View.VISIBLE);
                        isPromoCodeCanUse = true;
                        tv_total_price.setText("总计：" + discountPrice + "元");
                    } else {
                        mIvPromoOk.setVisibility(View.GONE);
                        isPromoCodeCanUse = false;
                        tv_total_price.setText("总计：" + price + "元");
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                    }
                }, error -> ToastUtils.show(R.string.unknown_error)));
    }


    /**
     * Example: with WeChat checked (payType 1), checking Alipay sets payType 2 and unchecks
     * WeChat. That fires this method again for WeChat with isChecked false, and notCheck leaves
     * payType at 2 because Alipay is still checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_ali:
                if (isChecked) {
                    payType = 2;
                    checkbox_wechat.setChecked(false);
                }
                notCheck();
                break;
            case R.id.checkbox_wechat:
                if (isChecked) {
                    payType = 1;
                    checkbox_ali.setChecked(false);
                }
                notCheck();
                break;
        }
    }

    /**
     * Only when both boxes are off does payType drop to 0, which onClick rejects.
     */
    private void notCheck() {
        if (!checkbox_wechat.isChecked() && !checkbox_ali.isChecked()) {
            payType = 0;
        }
    }


    //标签adapter
    class FloatLayoutAdapter extends TagAdapter<String> {
        private Context mContext;

        /**
         * The adapter keeps the list it was given. initTagHistory appends to mFlowList, so
         * notifyDataChanged shows the new tags.
         */
        public FloatLayoutAdapter(Context context, List<String> datas) {
            super(datas);
            mContext = context;
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // Each tag is a TextView inflated from item_tag_flowlayout with no parent and filled
            // with its text.
            TextView tag = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tag_flowlayout, null, false);
            tag.setText(s);
            return tag;
        }
    }

    private void initFlowAdapter() {
        if (searchAdapter == null) {
            searchAdapter = new FloatLayoutAdapter(_mActivity, mFlowList);
            mFlowLayout.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataChanged();
        }
    }

    //    购买适配器
    class BuyAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder> {

        /**
         * Selection state keyed by adapter position, all false from construction. The row checkbox
         * is hidden, so this state is not visible.
         */
        private HashMap<Integer, Boolean> isSelected = new HashMap<>();

        public BuyAdapter(@LayoutRes int layoutResId, @Nullable List<CheckAndLikeBean> data) {
            super(layoutResId, data);
            initIsSelected();
        }

        /**
         * Puts false for every position in the data at construction time only. Positions added
         * later have no entry.
         */
        public void initIsSelected() {
            for (int i = 0; i < getData().size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckAndLikeBean item, int position) {
            AppCompatCheckBox checkBox = helper.getView(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
            ImageView ivImg = helper.getView(R.id.iv_img);

            // Skips the image load when the activity is finishing, so Glide is not started for a
            // closing activity.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions().centerCrop().
                        transform(new GlideRoundTransform(_mActivity, 4));
                Glide
                        .with(_mActivity)
                        .load(item.getCover_path())
                        .apply(options)
                        .into(ivImg);
            }

            // Reads the stored selection for this position into the hidden checkbox.
            checkBox.setChecked(getIsSelected().get(position));
            helper.setText(R.id.tv_name, item.getName());

            // Uses the same type codes as initBundle(), where a null type counts as type 1. Types 1
            // and 3 show price per valid days, for example "30元/90天", while type 2 shows only the days.
            if (item.getType() == null || item.getType().equals("1")) {
                helper.setText(R.id.tv_price, item.getPrice() + "元/" + item.getValid() + "天");
            } else if (item.getType().equals("2")) {
                helper.setText(R.id.tv_price, item.getValid() + "天");
            } else if (item.getType().equals("3")) {
                helper.setText(R.id.tv_price, item.getPrice() + "元/" + item.getValid() + "天");
            }

            // Shows the item's validity time as returned, prefixed with the label.
            helper.setText(R.id.tv_time, "有效期：" + item.getValid_time());
            // Tapping a row opens BuyInfoActive with the item's id and name in the bundle.
            helper.getConvertView().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getId());
                bundle.putString("name", item.getName());
                ActivityGoUtils.getInstance().readyGo(_mActivity, BuyInfoActive.class, bundle);
            });
        }
    }


}
