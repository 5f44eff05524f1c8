/*
 * Runs an order confirmation screen for the items passed in the host activity's intent under
 * "list", and takes payment by WeChat, Alipay or activation code. initView wires the views and
 * then, in order, initBundle picks the layout from the first item's type and builds payRoleId,
 * initAdapter lists the items, totalPrice shows the first item's price, Listen registers the
 * WeChat result listener and initTagHistory loads earlier promo codes as tags. A pay click goes
 * through buildOrder or buildOrderQr to weChat or aLi, which store out_trade_no and hand the order
 * to the SDK. A WeChat or Alipay success calls payResult and paySuccessCallback, and a failure
 * opens PayFailActivity. Checkbox handlers set payType, and asynchronous server checks set
 * isCodeCanUse and isPromoCodeCanUse, which the click handler reads.
 */
package com.galdavik.mychild_tw.mainland;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.BuyInfoActive;
import com.galdavik.mychild_tw.activity.PayFailActivity;
import com.galdavik.mychild_tw.activity.PaySuccessActivity;
import com.galdavik.mychild_tw.application.Constants;
import com.galdavik.mychild_tw.application.EventBusUtil;
import com.galdavik.mychild_tw.wxapi.PayInterface;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for btn_pay and btn_ensure and as its own checked-change listener
 * for the WeChat, Alipay and activation-code checkboxes; both callbacks dispatch on the view id.
 */
public class PayInfoFragment extends BaseMvpFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "PayInfoFragment";

    private RecyclerView recyclerview;
    private BuyAdapter buyAdapter;
    private TextView tv_total_price;
    private AppCompatCheckBox checkbox_ali, checkbox_wechat;
    private Button btn_pay, btnEnsure;
    /**
     * Starts empty but is replaced in initBundle by the serialized list from the activity intent;
     * initBundle and totalPrice read index 0, so the intent must carry at least one item.
     */
    private List<CheckAndLikeBean> payDataBeanList = new ArrayList<>();

    /**
     * Item ids sent as pay_role_id: dealWith joins every item's id with commas, while type "2"
     * stores just the first item's id.
     */
    private String payRoleId = "";
    /**
     * Payment method chosen by the checkboxes: 0 none, 1 WeChat, 2 Alipay, 3 activation code. It
     * starts at 1, so pressing pay before touching a checkbox orders through WeChat; the values 1
     * and 2 are also sent to the server as "type".
     */
    private int payType = 1;
    /**
     * Payment payload from the order response: a JSON string of WeChat request fields for weChat,
     * or the order string handed to the Alipay PayTask for aLi.
     */
    private String native_str = "";
    /**
     * Order number stored by weChat or aLi from the order response and sent by payResult, so
     * payResult has to run after one of them has stored it.
     */
    private String out_trade_no = "";

    Gson gson;

    private IWXAPI api;

    /**
     * One WeChat pay request object reused for every order; weChat overwrites each of its fields
     * before calling sendReq.
     */
    PayReq req = new PayReq();
    private LinearLayout mLlBuy;
    private LinearLayout mLlActivationCode;
    private EditText mEtCode;
    private ImageView mIvOk;
    private AppCompatCheckBox checkbox_code;
    private View dividerLine;
    private LinearLayout mLlPromoCode;
    private EditText mEtPromoCode;
    private ImageView mIvPromoOk;
    private RelativeLayout mRlCodeBuy;
    /**
     * Set true only by a successful activationCodeCheck reply; the code watcher clears it whenever
     * the text length is not 8, and both pay buttons refuse codeBuy while it is false.
     */
    boolean isCodeCanUse = false;
    /**
     * Set true only by a successful promoCodeCheck reply and cleared by the promo watcher whenever
     * the text length is not 10.
     */
    boolean isPromoCodeCanUse = false;
    private TagFlowLayout mFlowLayout;
    private String type;
    private int isRoyalty;
    /**
     * Tag click state: num counts repeated clicks on the tag at mLastPosition, and its parity
     * decides whether the promo field is filled or cleared.
     */
    private int num;
    private int mLastPosition;
    /**
     * Set by initBundle when a single item of type "1" or "4" has is_royalty 1; makes the pay
     * button order through buildOrderQr, which carries the promo code, instead of buildOrder.
     */
    private boolean isShowPromoCode = false;
    /**
     * Non-empty promo codes returned by the myPromoCode request, shown as tags and looked up by
     * position in the tag click handler.
     */
    private List<String> mFlowList = new ArrayList<>();
    /**
     * Name and price text of the first item, set in totalPrice and put into the success screen's
     * bundle.
     */
    private String goodsName;
    private String goodsPrice;

    /**
     * Leaves the argument bundle empty; the item list comes from the host activity's intent, read
     * in initBundle.
     */
    public static PayInfoFragment newInstance() {
        Bundle bundle = new Bundle();
        PayInfoFragment fragment = new PayInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_pay_info;
    }

    @Override
    protected void initView(View view) {
        // The API is registered with the app id here, before weChat can send any pay request
        // through it.
        api = WXAPIFactory.createWXAPI(_mActivity, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);

        gson = new Gson();
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
        checkbox_ali = (AppCompatCheckBox) view.findViewById(R.id.checkbox_ali);
        checkbox_wechat = (AppCompatCheckBox) view.findViewById(R.id.checkbox_wechat);
        // All three payment checkboxes share onCheckedChanged, which keeps them mutually
        // exclusive.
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

        mLlPromoCode = view.findViewById(R.id.ll_promo_code);
        mEtPromoCode = view.findViewById(R.id.et_promo_code);
        mIvPromoOk = view.findViewById(R.id.iv_promo_verify_ok);
        mRlCodeBuy = view.findViewById(R.id.rl_code_buy);
        checkbox_code = (AppCompatCheckBox) view.findViewById(R.id.checkbox_code);
        checkbox_code.setOnCheckedChangeListener(this);

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "count=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly 8 triggers a server check; any other length, such as a
                // ninth character typed after a verified code, hides the tick and clears
                // isCodeCanUse, so the earlier verification no longer counts.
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
                // Promo codes are checked at exactly 10 characters; any other length restores the
                // full price in the total, undoing a discounted total shown after an earlier
                // successful check.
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

        mFlowLayout = view.findViewById(R.id.id_flowlayout);
        // At most one tag can be selected at a time.
        mFlowLayout.setMaxSelectCount(1);
        // Worked example: num and mLastPosition both start at 0, so a first click on tag 0 takes
        // the repeat branch, num becomes 1 and the code is filled; a second click makes num 2 and
        // clears it. Clicking tag 3 then resets num to 1, fills tag 3's code and records 3.
        // Filling the field fires the promo watcher, which checks a 10-character code.
        mFlowLayout.setOnTagClickListener((view1, position, parent) -> {
            //再次点击同一标签时，交替清空和填入推广码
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

        // initBundle must run first: it replaces payDataBeanList, which initAdapter and totalPrice
        // then read.
        initBundle();
        initAdapter();
        totalPrice();
        Listen();

        initTagHistory();
    }
    /**
     * Requests the user's earlier promo codes and shows them as tags. On status 200 the result
     * array is parsed as a list of strings, null and empty entries are skipped and the rest
     * appended to mFlowList before the tag adapter is created or refreshed. Other statuses change
     * nothing, and a network error only shows a toast.
     */
    private void initTagHistory() {
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("action", "myPromoCode");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(parmas);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                if (status == 200) {
                    List list = gson.fromJson(
                            jsonHandlerUtils.toJsonArrayResult(response).toString(),
                            new TypeToken<List<String>>() {
                            }.getType());

                    for (int i=0; i<list.size(); i++) {
                        if (!TextUtils.isEmpty((CharSequence) list.get(i))) {
                            mFlowList.add((String) list.get(i));
                        }
                    }
                    initFlowAdapter();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        }));
    }
    /**
     * Full and discounted price of the first item, set by totalPrice; the total shows
     * discountPrice after a promo code passes promoCodeCheck and price otherwise.
     */
    double price = 0;
    double discountPrice = 0;

    /**
     * Uses only the first item, even when the list holds several. Example: a price of 30 becomes
     * the double 30.0, so the total reads "总计：30.0元" and goodsPrice is "30.0".
     */
    private void totalPrice() {
        price = Double.valueOf(payDataBeanList.get(0).getPrice());
        discountPrice = Double.valueOf(payDataBeanList.get(0).getDiscount_price());
        tv_total_price.setText("总计：" + price + "元");
        goodsName = payDataBeanList.get(0).getName();
        goodsPrice = price + "";
    }

    /**
     * Reads the item list from the intent and configures the screen from the first item's type.
     * Several items skip the type switch and only build payRoleId, leaving the views as inflated.
     * A single item with a non-null type other than "1", "2" or "4" changes nothing, so payRoleId
     * stays empty.
     */
    private void initBundle() {
        payDataBeanList = (List<CheckAndLikeBean>) _mActivity.getIntent().getSerializableExtra("list");
        type = payDataBeanList.get(0).getType();
        isRoyalty = payDataBeanList.get(0).getIs_royalty();

        if (payDataBeanList.size() > 1) {
            dealWith();
        } else {
            // Checked first because type.equals below would throw on a null type; a null type gets
            // the online-payment views without any change to the promo section.
            if (payDataBeanList.get(0).getType() != null) {
                //在线支付(支持微信和支付宝)
                if (type.equals("1")) {
                    dealWith();
                    mLlBuy.setVisibility(View.VISIBLE);
                    mLlActivationCode.setVisibility(View.GONE);
                    btn_pay.setVisibility(View.VISIBLE);
                    btnEnsure.setVisibility(View.GONE);
                    tv_total_price.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    mRlCodeBuy.setVisibility(View.GONE);
                    // is_royalty 1 shows the promo code section and routes payment through
                    // buildOrderQr; 0 hides it; other values leave the section as inflated and
                    // isShowPromoCode false.
                    if (isRoyalty == 0) {
                        mLlPromoCode.setVisibility(View.GONE);
                        isShowPromoCode = false;
                    } else if (isRoyalty == 1) {
                        //展示地推码
                        mLlPromoCode.setVisibility(View.VISIBLE);
                        isShowPromoCode = true;
                    }
                } else if (type.equals("2")) {
                    mLlBuy.setVisibility(View.GONE);
                    mLlActivationCode.setVisibility(View.VISIBLE);
                    btn_pay.setVisibility(View.GONE);
                    btnEnsure.setVisibility(View.VISIBLE);
                    payRoleId = payDataBeanList.get(0).getId();
                    tv_total_price.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                    mLlPromoCode.setVisibility(View.GONE);
                    isShowPromoCode = false;
                    mRlCodeBuy.setVisibility(View.GONE);
                } else if (type.equals("4")) {
                    dealWith();
                    mLlBuy.setVisibility(View.VISIBLE);
                    mLlActivationCode.setVisibility(View.GONE);
                    btn_pay.setVisibility(View.VISIBLE);
                    btnEnsure.setVisibility(View.GONE);
                    tv_total_price.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    mRlCodeBuy.setVisibility(View.GONE);
                    if (isRoyalty == 0) {
                        mLlPromoCode.setVisibility(View.GONE);
                        isShowPromoCode = false;
                    } else if (isRoyalty == 1) {
                        //展示地推码
                        mLlPromoCode.setVisibility(View.VISIBLE);
                        isShowPromoCode = true;
                    }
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

    /**
     * Registers the listener through which WeChat pay results arrive; result 0 is success and -2 a
     * user cancel, as in the WeChat SDK.
     */
    private void Listen() {
        PayInterface.getInstance().setPayResults((result, errCode) -> {
            // errCode 2 is the value the Alipay success branch passes to getPayResults; such
            // reports are ignored here, since that branch already ran payResult and the success
            // callback itself.
            if (errCode == 2) {
                return;
            }
            // 支付成功
            if (result == 0) {
                payResult();
                InterfaceManage.getInstance().getPaySuccessCallbackList();
                ToastUtils.show("支付成功");
                paySuccessCallback(goodsName, goodsPrice);
            } else if (result == -2) {
                // 取消支付
                ToastUtils.show("取消支付");
            } else {
                // 支付失败
                ToastUtils.show("支付失败" + result);
                payFailCallback();
            }
        });
    }

    /**
     * Appends a comma and each item's id, then strips the leading comma. Example: ids "7" and "9"
     * with payRoleId empty give ",7,9", then "7,9". Because it appends to the current value, every
     * call adds the ids again, and initBundle calls it at most once on each path.
     */
    private void dealWith() {
        for (CheckAndLikeBean checkAndLikeBean : payDataBeanList) {
            payRoleId += ",";
            payRoleId = payRoleId + checkAndLikeBean.getId();
        }
        // substring(0, 1) needs a non-empty string; the loop provides one whenever the list holds
        // an item.
        String str = payRoleId.substring(0, 1);
        if (str.equals(",")) {
            payRoleId = payRoleId.substring(1, payRoleId.length());
        }
    }

    /**
     * Sets up the list with a vertical divider and the adapter on the first call; later calls only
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

    /**
     * 提供实现item布局的方法
     */
    private int initItemLayout() {
        return R.layout.item_buy;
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
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void EventBean(BaseEventBusBean bus) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        showBackButton(R.mipmap.icon_black_back);
    }

    //订单结果
    private void payResult() {
        // Queries buyRecord for the stored out_trade_no after a WeChat or Alipay success, keeping
        // the progress dialog up until the reply or error arrives; status 200 shows a prompt to
        // refresh or restart, anything else shows the server's description.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("action", "buyRecord");
            parmas.put("out_trade_no", out_trade_no);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(parmas);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                ToastUtils.show("请重新刷新页面,或者启动APP");
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        }));
    }

    //支付宝，微信支付下单
    private void buildOrder() {
        // Places a normal order (action "native") for payRoleId with payType; on status 200 the
        // reply goes to weChat when payType is 1 and to aLi otherwise, both in mode 1, which reads
        // native_str.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("action", "native");
            parmas.put("pay_role_id", payRoleId);
            parmas.put("type", payType);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(parmas);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                if (status == 200) {
                    if (payType == 1) {
                        weChat(response, 1);
                    } else {
                        aLi(response, 1);
                    }
                } else {
                    ToastUtils.show(jsonHandlerUtils.toDescription(response));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissed after every reply, including one whose parsing in aLi threw JSONException.
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        }));
    }

    //支付宝，微信支付下单--二维码
    private void buildOrderQr() {
        // Places an order carrying the promo code (action "qrpayNative"), used when the promo
        // section is shown; it sends the trimmed promo field text as is, and the SDK helpers then
        // run in mode 2, which reads code_url instead of native_str.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("action", "qrpayNative");
            parmas.put("promo_code", mEtPromoCode.getText().toString().trim());
            parmas.put("pay_role_id", payRoleId);
            parmas.put("type", payType);
            parmas.put("client", "app");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(parmas);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url, response -> {
            Log.e(TAG, "response=" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                if (status == 200) {
                    if (payType == 1) {
                        //微信二维码
                        weChat(response, 2);
                    } else {
                        //支付宝二维码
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
     * Parses the order result, keeps out_trade_no and reads the WeChat fields from native_str
     * (mode 1) or code_url (mode 2), whose value must itself be JSON. The filled req is sent to
     * WeChat, and the outcome arrives later through the listener set in Listen. A payload that
     * isn't JSON is only logged.
     */
    private void weChat(String json, int type) {
        JSONObject resultobj = jsonHandlerUtils.toJsonObjectResult(json);
        out_trade_no = resultobj.optString("out_trade_no");
        if (type == 1) {
            native_str = resultobj.optString("native_str");
        } else {
            native_str = resultobj.optString("code_url");
        }
        try {
            JSONObject nativeobj = new JSONObject(native_str);
            req.appId = nativeobj.optString("appid");
            req.partnerId = nativeobj.optString("partnerid");
            req.prepayId = nativeobj.optString("prepayid");
            req.nonceStr = nativeobj.optString("noncestr");
            req.timeStamp = nativeobj.optString("timestamp");
            req.packageValue = nativeobj.optString("package");
            req.sign = nativeobj.optString("sign");
            req.extData = "app data";
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type 1 取 native_str，2 取 code_url
     */
    private void aLi(String json, int type) throws JSONException {
        // Unlike weChat, parses the "response" field of the raw JSON itself and lets JSONException
        // reach the caller's catch. PayTask.pay blocks until Alipay finishes, so it runs on a new
        // thread that posts its raw result string to mHandler as SDK_PAY_FLAG.
        String response = new JSONObject(json).optString("response");
        JSONObject resultobj = new JSONObject(response);
        out_trade_no = resultobj.optString("out_trade_no");
        if (type == 1) {
            native_str = resultobj.optString("native_str");
        } else {
            native_str = resultobj.optString("code_url");
        }
        Runnable payRunnable = () -> {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(_mActivity);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(native_str, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code for the Alipay result; mHandler acts on no other what value.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Receives the Alipay result from the pay thread, so the toasts, payResult and screen changes
     * run on the handler's thread rather than on the worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功");
                        payResult();
                        // Reports success through PayInterface with errCode 2, which the listener
                        // set in Listen skips.
                        PayInterface.getInstance().getPayResults(0, 2);
                        InterfaceManage.getInstance().getPaySuccessCallbackList();
                        paySuccessCallback(goodsName, goodsPrice);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为“8000”则代表支付结果确认中
                        ToastUtils.show("支付结果确认中");
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToastUtils.show("支付失败");
                        payFailCallback();
                    }
                    break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();

    }

    private RequestQueue mRequestQueue;

    /**
     * Creates the Volley queue lazily and reuses it for every request from this fragment;
     * onDestroy stops it and clears the field, so a later call would build a new one.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity);
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers so that queued requests aren't processed after the
        // fragment is destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // btn_pay dispatches on payType; btn_ensure, made visible for type "2" items, always takes
        // the activation-code path.
        switch (v.getId()) {
            case R.id.btn_pay:
                    // payType 0 means notCheck found no checkbox checked.
                    if (payType == 0) {
                        ToastUtils.show("请选择支付方式");
                    } else if (payType == 1 || payType == 2 ) {
                        if (isShowPromoCode) {
                            buildOrderQr();
                        } else {
                            buildOrder();
                        }
                    } else if (payType == 3) {
                        if (!TextUtils.isEmpty(mEtCode.getText().toString().trim())){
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
                            return;
                        }
                    }
                    break;
            case R.id.btn_ensure:
                // Same three checks as the activation-code branch of btn_pay, in the same order.
                if (!TextUtils.isEmpty(mEtCode.getText().toString().trim())){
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
                    return;
                }
                break;
            default:
                break;
        }
    }

    //激活码校验 activationCodeCheck
    private void activationCodeCheck() {
        // Clears the flag before asking the server, so the code can't be redeemed while the check
        // is pending; app_id 1 is sent with the code. A 200 reply shows the tick and sets the
        // flag; any other reply hides it and shows the server's description, and a network error
        // leaves the flag false.
        isCodeCanUse = false;
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("action", "activationCodeCheck");
            parmas.put("code", mEtCode.getText().toString().trim());
            parmas.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(parmas);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                mIvOk.setVisibility(View.VISIBLE);
                isCodeCanUse = true;
            } else {
                mIvOk.setVisibility(View.GONE);
                isCodeCanUse = false;
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    //激活码购买，app_id 传1 activationCodePay
    private void codeBuy() {
        // Redeems the verified activation code for payRoleId. On 200 it runs the same success
        // steps as online payment except payResult, and no progress dialog is shown; other replies
        // show the server's description.
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("action", "activationCodePay");
            parmas.put("code", mEtCode.getText().toString().trim());
            parmas.put("pay_role_id", payRoleId);
            parmas.put("app_id", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(parmas);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                ToastUtils.show("购买成功!");
                InterfaceManage.getInstance().getPaySuccessCallbackList();
                paySuccessCallback(goodsName, goodsPrice);
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    //推广码校验 checkPromoCode
    private void promoCodeCheck() {
        // Clears the flag before asking; a 200 reply shows the tick and switches the total to
        // discountPrice, while any other reply restores the full price and shows the server's
        // description.
        isPromoCodeCanUse = false;
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("action", "checkPromoCode");
            parmas.put("promo_code", mEtPromoCode.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            return;
        }

        RequestQueue mQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(parmas);
        Log.e(TAG, "url=" + url);
        mQueue.add(new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                mIvPromoOk.setVisibility(View.VISIBLE);
                isPromoCodeCanUse = true;
                tv_total_price.setText("总计：" + discountPrice + "元");
            } else {
                mIvPromoOk.setVisibility(View.GONE);
                isPromoCodeCanUse = false;
                tv_total_price.setText("总计：" + price + "元");
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
        }));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box unchecks the other two; those setChecked(false) calls re-enter this
        // method with isChecked false, where payType stays as set and notCheck finds the newly
        // checked box, so the choice holds. Unchecking the only checked box lets notCheck reset
        // payType to 0.
        switch (buttonView.getId()) {
            case R.id.checkbox_wechat:
                if (isChecked) {
                    payType = 1;
                    checkbox_ali.setChecked(false);
                    checkbox_code.setChecked(false);
                    // Only the activation-code choice shows the code entry section.
                    mLlActivationCode.setVisibility(View.GONE);
                }
                notCheck();
                break;
            case R.id.checkbox_ali:
                if (isChecked) {
                    payType = 2;
                    checkbox_wechat.setChecked(false);
                    checkbox_code.setChecked(false);
                    mLlActivationCode.setVisibility(View.GONE);
                }
                notCheck();
                break;
            case R.id.checkbox_code:
                if (isChecked) {
                    payType = 3;
                    checkbox_wechat.setChecked(false);
                    checkbox_ali.setChecked(false);
                    mLlActivationCode.setVisibility(View.VISIBLE);
                    //激活码支付
                }
                notCheck();
                break;
            default:
                break;
        }
    }

    /**
     * With no box checked, payType becomes 0, which makes the pay button ask for a payment method,
     * and the code section is hidden.
     */
    private void notCheck() {
        if (!checkbox_wechat.isChecked() && !checkbox_ali.isChecked() && !checkbox_code.isChecked()) {
            payType = 0;
            mLlActivationCode.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the ordered items: each row shows name, price text by item type, validity and a
     * rounded cover, and a tap opens BuyInfoActive for that item.
     */
    class BuyAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder>{
        /**
         * Selection flag per position, each false; filled once in the constructor for positions 0
         * to size - 1, and convert unboxes the entry for each row.
         */
        private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

        public BuyAdapter(int layoutResId, List<CheckAndLikeBean> data) {
            super(layoutResId, data);
            initIsSelected();
        }

        public void initIsSelected() {
            for (int i = 0; i < getData().size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper, final CheckAndLikeBean item, int position) {
            AppCompatCheckBox checkbox = helper.getView(R.id.checkbox);
            checkbox.setVisibility(View.GONE);
            ImageView imageView = helper.getView(R.id.iv_img);
            // Glide loads are skipped once the activity is finishing.
            if (!_mActivity.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(_mActivity, 4));
                Glide.with(_mActivity).load(item.getCover_path()).apply(options).into(imageView);
            }
            // The checkbox is hidden above, but its state is still set from the map for each row.
            checkbox.setChecked(getIsSelected().get(position));
            helper.setText(R.id.tv_name, item.getName());
            // A null type, like types other than "1", "2" and "4", leaves tv_price untouched,
            // so a recycled row can keep its old text.
            if ("1".equals(item.getType())) {
                helper.setText(R.id.tv_price, item.getPrice() + "元/" + item.getValid() + "天");
            } else if ("2".equals(item.getType())) {
                helper.setText(R.id.tv_price, item.getValid() + "天");
            } else if ("4".equals(item.getType())) {
                helper.setText(R.id.tv_price, item.getPrice() + "元/" + item.getValid() + "天");
            }
            helper.setText(R.id.tv_time, "有效期：" + item.getValid_time());
            // The listener captures this row's item, so the bundle carries that item's id and
            // name.
            helper.getConvertView().setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("id", item.getId());
                bundle.putString("name", item.getName());
                ActivityGoUtils.getInstance().readyGo(_mActivity, BuyInfoActive.class, bundle);
            });
        }
    }

    private FloatLayoutAdapter searchAdapter;
    /**
     * 初始化流式布局数据
     */
    private void initFlowAdapter() {
        // Creates the adapter over mFlowList on the first call; later calls only notify it of
        // changes.
        if (searchAdapter == null) {
            searchAdapter = new FloatLayoutAdapter(_mActivity, mFlowList);
            mFlowLayout.setAdapter(searchAdapter);
        }
        else {
            searchAdapter.notifyDataChanged();
        }
    }


    /**
     * Turns each promo code into a TextView inflated from item_tag_flowlayout for the flow layout.
     */
    class FloatLayoutAdapter extends TagAdapter<String> {
        private Context context;

        public FloatLayoutAdapter(Context context, List<String> datas) {
            super(datas);
            this.context = context;
        }

        @Override
        public View getView(FlowLayout parent, int position, String tagItem) {
            // Inflated without a parent, so the item root's layout_ attributes are not applied.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_flowlayout, null, false);
            tv.setText(tagItem);
            return tv;
        }
    }

    //支付成功回调
    public void paySuccessCallback(String goodsName, String goodsPrice) {
        // Fills the bundle from the goodsName and goodsPrice fields rather than the parameters;
        // every caller here passes those same fields. It then opens PaySuccessActivity via
        // readyGoThenKill and posts the refresh_vip_valid event with value 1.
        Bundle bundle = new Bundle();
        bundle.putString("goods_name", this.goodsName);
        bundle.putString("goods_price", this.goodsPrice);
        ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, PaySuccessActivity.class, bundle);
        EventBusUtil.post("refresh_vip_valid", 1);
    }

    /**
     * Opens PayFailActivity through readyGo; called from the WeChat and Alipay failure branches,
     * but not on a WeChat cancel or the Alipay 8000 status.
     */
    public void payFailCallback() {
        ActivityGoUtils.getInstance().readyGo(_mActivity, PayFailActivity.class);
    }

}
