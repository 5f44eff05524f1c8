/*
 * Shows a confirmation screen for the product list passed in the intent's "list" extra, and
 * completes the purchase either through the Play Billing library or with an 8-character activation
 * code that the server checks. onCreate reads the list and takes the purchase mode from the first
 * item's type, which decides the sections shown and what the confirm button does. For billing,
 * buildOrder gets a trade number from the server and sets up the shared GoogleBillingUtil with
 * this activity as every listener. onQuerySuccess then buys the SKU that matches goodsId, and
 * onPurchaseSuccess reports the receipt through buyRecord. Fields such as goodsId, outTradeNum,
 * goodsName and goodsPrice are written by one step and read by a later callback, so the steps must
 * run in this order.
 */
package com.galdavik.mychild_tw.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.CheckAndLikeBean;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.LoadingDialogUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.application.EventBusUtil;
import com.galdavik.mychild_tw.inapp.GoogleBillingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every listener type GoogleBillingUtil accepts, so buildOrder can pass this one
 * instance to each setter.
 */
public class PayInfoActive extends AppCompatActivity implements View.OnClickListener,
		GoogleBillingUtil.OnQueryFinishedListener,//查询监听
		GoogleBillingUtil.OnConsumeResponseListener, GoogleBillingUtil.OnStartSetupFinishedListener, GoogleBillingUtil.OnPurchaseFinishedListener, GoogleBillingUtil.OnConsumeSubsResponseListener, CompoundButton.OnCheckedChangeListener {
	public static final String TAG = "PayInfoActive";
	private TextView mTvTitle;
	private ImageView mIvBack;

	private RecyclerView recyclerview;
	private TextView tv_total_price;
	private Button btnEnsure;
	private LinearLayout mLlBuyWay, mLlCodeBuy;
	private EditText mEtCode;
	private ImageView mIvOk;

	private BuyAdapter buyAdapter;
	private Button btnCodeBuy;
	/**
	 * True only after the server accepted the code now in the field; it is cleared whenever the
	 * text length is not 8 and again at the start of each check.
	 */
	boolean isCodeCanUse = false;

	private AppCompatCheckBox checkbox_code, checkbox_in_app_buy;
	/**
	 * Filled only for purchase types 2 and 4; codeBuy sends it, so it stays empty for the other
	 * types.
	 */
	private String payRoleId = "";
	/**
	 * Set by the two checkboxes: 1 for in-app, 2 for code, 0 when neither is checked.
	 */
	private int payType = 1;
	private List<CheckAndLikeBean> payDataBeanList = new ArrayList<>();
	GoogleBillingUtil googleBillingUtil;
	/**
	 * Parsed from the first item's type string; it stays 0 when that string is empty, and then
	 * neither initBundle nor the confirm button takes any branch.
	 */
	private int purchaseType;

	/**
	 * Set to the first item's id once the server creates the order, and compared with each queried
	 * SKU in onQuerySuccess.
	 */
	private String goodsId;
	/**
	 * Trade number returned by buildOrder; buyRecord sends it back so the server can tie the
	 * receipt to its order.
	 */
	private String outTradeNum;
	JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
	private int subscription;
	private String goodsName;
	private String goodsPrice;
	/**
	 * Parsed from the first list item by totalPrice.
	 */
	double price = 0, discountPrice = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_info);

		mTvTitle = findViewById(R.id.toolbar_title);
		mIvBack = findViewById(R.id.iv_toolbar_left);
		mIvBack.setOnClickListener(this);
		mTvTitle.setText(R.string.determine_order);
		setWindowStatusBarColor(this, R.color.theme);

		recyclerview = findViewById(R.id.recyclerview);
		tv_total_price = findViewById(R.id.tv_total_price);


		btnEnsure = findViewById(R.id.btn_ensure);
		btnEnsure.setOnClickListener(this);

		mLlBuyWay = findViewById(R.id.ll_buy);
		mLlCodeBuy = findViewById(R.id.ll_activation_code);
		mEtCode = findViewById(R.id.et_active_code);
		mIvOk = findViewById(R.id.iv_verify_ok);
		checkbox_code = findViewById(R.id.checkbox_code);
		checkbox_code.setOnCheckedChangeListener(this);

		checkbox_in_app_buy = findViewById(R.id.checkbox_inapp);
		checkbox_in_app_buy.setOnCheckedChangeListener(this);

		// A check runs only when the text is exactly 8 characters long; any other length hides the
		// tick and clears the flag, so typing a 9th character drops a code that was verified.
		mEtCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
				Log.e(TAG, "count=" + lengthAfter);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The length is counted on the raw text, spaces included, while the request sends
				// the trimmed text.
				if (s.toString().length() == 8) {
					Log.e(TAG, "afterTextChanged");
					activationCodeCheck();
				} else {
					mIvOk.setVisibility(View.GONE);
					isCodeCanUse = false;
				}
			}
		});

		// initBundle must run first because it replaces payDataBeanList with the intent's list;
		// initAdapter and totalPrice both read index 0, so the list must not be empty.
		initBundle();
		initAdapter();
		totalPrice();
	}

	/**
	 * 设置状态栏颜色
	 * @param activity       页面
	 * @param colorResId     颜色资源id
	 */
	public static void setWindowStatusBarColor(Activity activity, int colorResId) {
		try {
			// setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
			// needed for the window to paint the bar; any exception is only printed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(activity.getResources().getColor(colorResId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_toolbar_left:

				finish();

				break;

			case R.id.btn_ensure:
				// Types 1 and 4 create an order with type "8" and subscription 0, type 5 uses "9"
				// with subscription 1, type 2 buys with a code, and type 3 does nothing.
				if (purchaseType == 1) {
					buildOrder("8", 0);
					//1.获取服务器创建的订单号
				} else if (purchaseType == 2) {//激活码
					// The checks run in order: empty, shorter than 8, not yet verified; for
					// example "1234567" shows the 8-digit message without any request.
					if (!TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
						if (mEtCode.getText().toString().trim().length() >= 8) {
							if (isCodeCanUse) {
								codeBuy();//激活码购买
							} else {
								ToastUtils.show("请输入正确的验证码");
							}
						} else {
							ToastUtils.show("请输入8位验证码!");
						}
					} else {
						ToastUtils.show("请输入验证码!");
					}
				} else if (purchaseType == 3) {

				} else if (purchaseType == 4) {

					buildOrder("8", 0);
				} else if (purchaseType == 5) {

					buildOrder("9", 1);
				}

				break;
		}

	}

	private void totalPrice() {
		// Double.valueOf throws on a non-numeric price. Only the first item is counted: a price
		// "30" shows "总计：30.0元", and goodsPrice becomes "30.0".
		price = Double.valueOf(payDataBeanList.get(0).getPrice());
		discountPrice = Double.valueOf(payDataBeanList.get(0).getDiscount_price());
		tv_total_price.setText("总计：" + price + "元");
		goodsName = payDataBeanList.get(0).getName();
		goodsPrice = price + "";
	}

	private void initBundle() {
		// The extra is cast without a check; if it is missing, the get(0) below fails.
		payDataBeanList = (List<CheckAndLikeBean>) getIntent().getSerializableExtra("list");

		// A type that is not numeric makes parseInt throw.
		if (!TextUtils.isEmpty(payDataBeanList.get(0).getType())) {
			purchaseType = Integer.parseInt(payDataBeanList.get(0).getType());
		}

		// Only type 2 shows the activation-code section and only type 4 shows the buy-way section;
		// the other types hide both.
		if (purchaseType == 1) {

			mLlBuyWay.setVisibility(View.GONE);
			mLlCodeBuy.setVisibility(View.GONE);
		} else if (purchaseType == 2) {//激活码
			payRoleId = payDataBeanList.get(0).getId();

			mLlCodeBuy.setVisibility(View.VISIBLE);
			mLlBuyWay.setVisibility(View.GONE);
		} else if (purchaseType == 3) {

			mLlBuyWay.setVisibility(View.GONE);
			mLlCodeBuy.setVisibility(View.GONE);
		} else if (purchaseType == 4) {
			payRoleId = payDataBeanList.get(0).getId();

			mLlBuyWay.setVisibility(View.VISIBLE);
			mLlCodeBuy.setVisibility(View.GONE);
		} else if (purchaseType == 5) {

			mLlBuyWay.setVisibility(View.GONE);
			mLlCodeBuy.setVisibility(View.GONE);
		}
	}

	private void initAdapter() {
		// The adapter is created once; later calls only refresh it with the current list.
		if (buyAdapter == null) {
			recyclerview.setLayoutManager(new LinearLayoutManager(this));
			// Orientation 1 is DividerItemDecoration.VERTICAL, matching the vertical
			// LinearLayoutManager.
			recyclerview.addItemDecoration(new DividerItemDecoration(this, 1));
			buyAdapter = new BuyAdapter(initItemLayout(), payDataBeanList);
			recyclerview.setAdapter(buyAdapter);
		} else {
			buyAdapter.notifyDataSetChanged();
		}
	}

	private int initItemLayout() {

		return R.layout.item_buy;
	}

	/**
	 * Lists the products with cover, name, price per period and validity, and opens the product's
	 * detail page when a row is tapped.
	 */
	class BuyAdapter extends BaseMyQuickAdapter<CheckAndLikeBean, BaseViewHolder> {
		/**
		 * Maps each adapter position to a checked state. It is filled at construction, and convert
		 * unboxes the entry, so every bound position needs a key.
		 */
		private HashMap<Integer, Boolean> isSelected = new HashMap<>();

		public BuyAdapter(int layoutResId, @Nullable List<CheckAndLikeBean> data) {
			super(layoutResId, data);
			initIsSelected();
		}

		/**
		 * 初始化
		 */
		public void initIsSelected() {


			// Sets one false entry per item present when the adapter is built.
			for (int i = 0; i < getData().size(); i++) {
				getIsSelected().put(i, false);//全部初始化设置默认为false

			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		@Override
		protected void convert(final BaseViewHolder helper, final CheckAndLikeBean item, final int position) {

			AppCompatCheckBox appCompatCheckBox = helper.getView(R.id.checkbox);
			// The row checkbox stays hidden, though its state is still set from the map below.
			appCompatCheckBox.setVisibility(View.GONE);
			ImageView ivImg = helper.getView(R.id.iv_img);
			// Skips starting an image load when the activity is already closing.
			if (!isFinishing()) {
				RequestOptions options = new RequestOptions()
						.centerCrop()
						.transform(new GlideRoundTransform(PayInfoActive.this, 4));
				Glide.with(PayInfoActive.this).load(item.getCover_path()).apply(options).into(ivImg);
			}
			appCompatCheckBox.setChecked(getIsSelected().get(position));
			helper.setText(R.id.tv_name, item.getName());
			// For example price "30" and valid "365" give "30元/365天".
			helper.setText(R.id.tv_price, item.getPrice() + "元/" + item.getValid() + "天");
			helper.setText(R.id.tv_time, "有效期：" + item.getValid_time());

			//详情
			helper.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", item.getId());
					bundle.putString("name", item.getName());
					ActivityGoUtils.getInstance().readyGo(PayInfoActive.this, BuyInfoActive.class, bundle);
				}
			});
		}
	}

	@Override
	public void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList) {//查询成功商品
		ToastUtils.show("onQuerySuccess");
		Log.e(TAG, "onQuerySuccess=" + skuDetailsList.size());

		for (SkuDetails skuDetails : skuDetailsList) {

			Log.e(TAG, "skuId=" + skuDetails.getSku());
			Log.e(TAG, "goodsId=" + goodsId);

			// With the "locale_international" preference, a SKU matches when it equals "pro_" plus
			// goodsId (goodsId "12" gives "pro_12"); otherwise the SKU must equal goodsId itself.
			// The flow is chosen by skuType, and types other than "inapp" and "subs" start
			// nothing.
			if (Prefs.getString("locale", "").equals("locale_international")){//海外版
				String skuId = "pro_" + goodsId;
				if (skuDetails.getSku().equals(skuId)) {
					Log.e(TAG, "商品id匹配成功,发起购买goodsId==" + goodsId);
					//发起购买
					if (skuType.equals("inapp")) {
						googleBillingUtil.purchaseInApp(this, skuDetails);//商品购买
					} else if (skuType.equals("subs")) {
						googleBillingUtil.purchaseSubs(this, skuDetails);//商品订阅购买
					}
				}
			}else {
				if (skuDetails.getSku().equals(goodsId)) {
					Log.e(TAG, "商品id匹配成功,发起购买goodsId==" + goodsId);
					//发起购买
					if (skuType.equals("inapp")) {
						googleBillingUtil.purchaseInApp(this, skuDetails);//商品购买
					} else if (skuType.equals("subs")) {
						googleBillingUtil.purchaseSubs(this, skuDetails);//商品订阅购买
					}
				}
			}

		}
	}

	@Override
	public void onQueryFail(int responseCode) {//查询失败
		ToastUtils.show("onQueryFail" + responseCode);

		Log.e(TAG, "onQueryFail=" + responseCode);
	}

	@Override
	public void onQueryError() {//查询出错
		ToastUtils.show("onQueryError");

		Log.e(TAG, "onQueryError=");
	}

	@Override
	public void onPurchaseSuccess(List<Purchase> purchases) {//购买商品成功
		Log.e(TAG, "onPurchaseSuccess=" + purchases.size());
		// Only the first purchase's SKUs, token and order id are used; the loop below only logs,
		// and an empty list makes get(0) throw.
		List<String> productIds = purchases.get(0).getSkus();
		String purchaseToken = purchases.get(0).getPurchaseToken();
		String orderId = purchases.get(0).getOrderId();

		for (int i = 0; i < purchases.size(); i++) {
			Log.e(TAG, "packageName=" + purchases.get(i).getPackageName());
			Log.e(TAG, "productId=" + productIds.size());
			Log.e(TAG, "purchaseToken=" + purchases.get(i).getPurchaseToken());
			Log.e(TAG, "orderId=" + purchases.get(i).getOrderId());
		}
		buyRecord(productIds.get(0), orderId, purchaseToken);
	}

	/**
	 * Sends the purchase receipt (product, transaction id, token) nested under "receipt", together
	 * with the trade number from buildOrder and the package name, encoded into the request URL by
	 * getUrlWithV2. The loading dialog is dismissed only in the response listener, not in the
	 * error listener.
	 */
	private void buyRecord(String productId, String orderId, String purchaseToken) {
		LoadingDialogUtils.showLoadingDialog(this);
		JSONObject bodyJson = new JSONObject();
		JSONObject bodyJson2 = new JSONObject();
		// A failure here only prints; the outer object is still sent, with whatever the receipt
		// holds.
		try {
			bodyJson2.put("product_id", productId);
			bodyJson2.put("transaction_id", orderId);
			bodyJson2.put("receipt-data", purchaseToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			bodyJson.put("action", "buyRecord");
			bodyJson.put("receipt", bodyJson2);
			bodyJson.put("out_trade_no", outTradeNum);

			bodyJson.put("package_name", "com.galdavik.mychild_tw");

		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(R.string.unknown_error);
			return;
		}
		// A new Volley queue is created for each request.
		RequestQueue queue = Volley.newRequestQueue(this);
		String httpUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(bodyJson);
		Log.e(TAG, "url=" + httpUrl);
		MyRequest mStringRequest = new MyRequest(httpUrl, response -> {
			LoadingDialogUtils.cancelLoadingDialog();
			Log.e(TAG, "response=" + response);
			int resultCode = jsonHandlerUtils.getResultCode(response);
			// A 200 result code shows the success toast and opens the success screen through
			// paySuccessCallback; any other code shows the server's description.
			if (resultCode == 200) {
				ToastUtils.show("购买成功!");

				InterfaceManage.getInstance().getPaySuccessCallbackList();
				paySuccessCallback();
			} else {
				String des = jsonHandlerUtils.toDescription(response);
				ToastUtils.show(des);
			}
		}, error -> { //错误监听
			ToastUtils.show(R.string.unknown_error);
		});
		queue.add(mStringRequest);
	}
	/**
	 * Same receipt as buyRecord, but with action "subscriptionOrder" and type 9, and no trade
	 * number. On success it closes this screen instead of opening the success screen.
	 */
	private void subscriptionOrder(String productId, String orderId, String purchaseToken) {
		LoadingDialogUtils.showLoadingDialog(this);
		JSONObject bodyJson = new JSONObject();
		JSONObject bodyJson2 = new JSONObject();
		try {
			bodyJson2.put("product_id", productId);
			bodyJson2.put("transaction_id", orderId);
			bodyJson2.put("receipt-data", purchaseToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			bodyJson.put("action", "subscriptionOrder");
			bodyJson.put("receipt", bodyJson2);
			bodyJson.put("type", 9);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(R.string.unknown_error);
			return;
		}
		RequestQueue queue = Volley.newRequestQueue(this);
		String httpUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(bodyJson);
		Log.e(TAG, "url=" + httpUrl);
		MyRequest mStringRequest = new MyRequest(httpUrl, response -> {
			LoadingDialogUtils.cancelLoadingDialog();
			Log.e(TAG, "response=" + response);
			int resultCode = jsonHandlerUtils.getResultCode(response);
			if (resultCode == 200) {
				ToastUtils.show("购买成功!");

				InterfaceManage.getInstance().getPaySuccessCallbackList();
				finish();
			} else {
				String des = jsonHandlerUtils.toDescription(response);
				ToastUtils.show(des);
			}
		}, error -> { //错误监听
			ToastUtils.show(R.string.unknown_error);
		});
		queue.add(mStringRequest);
	}

	@Override
	public void onPurchaseFail(int responseCode) {//购买商品失败
		// Shows a toast and opens the failure screen; this screen stays open underneath.
		ToastUtils.show("onPurchaseFail");
		Log.e(TAG, "onPurchaseFail=" + responseCode);
		payFailCallback();
	}


	@Override
	public void onPurchaseError() {//购买发生错误错误
		Log.e(TAG, "onPurchaseError");
		payFailCallback();
	}

	@Override
	public void onSetupSuccess() {//初始化客户端成功
		ToastUtils.show("onSetupSuccess");

		Log.e(TAG, "onSetupSuccess");

	}

	@Override
	public void onSetupFail(int responseCode) {//初始化客户端失败
		ToastUtils.show("onSetupFail+" + responseCode);

		Log.e(TAG, "onSetupFail+" + responseCode);
	}

	@Override
	public void onSetupError() {//初始化客户端错误
		Log.e(TAG, "onSetupError");
	}


	/**
	 * Consume callbacks only log; buildOrder turns off automatic async consumption.
	 */
	@Override
	public void onConsumeSuccess(String purchaseToken) {

		Log.e(TAG, "onConsumeSuccess--purchaseToken=" + purchaseToken);
	}


	@Override
	public void onConsumeFail(int responseCode) {
		Log.e(TAG, "onConsumeFail---responseCode" + responseCode);
	}

	@Override
	public void onConsumeSubsSuccess() {

		Log.e(TAG, "onConsumeSubsSuccess--purchaseToken=");
	}


	@Override
	public void onConsumeSubsFail() {
		Log.e(TAG, "onConsumeSubsFail---responseCode");
	}


	/**
	 * Asks the server to create an order for the first item. Status 200 stores goodsId and
	 * outTradeNum and configures billing, 1004 shows the server's description, and any other
	 * status is ignored without feedback.
	 */
	private void buildOrder(String type, int subscription) {//创建订单
		JSONObject bodyJson2 = new JSONObject();
		try {
			bodyJson2.put("action", "native");
			bodyJson2.put("pay_role_id", payDataBeanList.get(0).getId());
			bodyJson2.put("type", type);
			bodyJson2.put("subscription", subscription);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(R.string.unknown_error);
			return;
		}
		RequestQueue queue = Volley.newRequestQueue(this);
		String httpUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(bodyJson2);
		Log.e(TAG, "url=" + httpUrl);
		MyRequest mStringRequest = new MyRequest(httpUrl, response -> {

			Log.e(TAG, "response=" + response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.optInt("status");
				if (status == 200) {
					JSONObject result = jsonHandlerUtils.toJsonObjectResult(response);
					String out_trade_no = result.optString("out_trade_no");
					String native_str = result.optString("native_str");
					// This local price is only logged and hides the field of the same name.
					String price = payDataBeanList.get(0).getPrice();

					Log.e(TAG, "price=" + price);
					Log.e(TAG, "out_trade_no=" + out_trade_no);
					Log.e(TAG, "native_str=" + native_str);

					goodsId = payDataBeanList.get(0).getId();
					outTradeNum = out_trade_no;
					googleBillingUtil = GoogleBillingUtil.getInstance();
					// 设置是否自动异步处理消耗
					googleBillingUtil.setIsAutoConsumeAsync(false);
					// The international locale registers only the "pro_" list with an empty second
					// array; the other locale registers a list in each array.
					if (Prefs.getString("locale", "").equals("locale_international")){
						GoogleBillingUtil.setSkus(new String[]{"pro_12", "pro_14","pro_15","pro_26","pro_28"}, new String[]{});

					}else {
						GoogleBillingUtil.setSkus(new String[]{"11","7","15"}, new String[]{"19","22"});

					}
					// All listeners are set before build(this), so every billing callback comes
					// back to this activity.
					googleBillingUtil.setOnQueryFinishedListener(PayInfoActive.this)//设置查询监听
							.setOnConsumeResponseListener(PayInfoActive.this)//设置消耗监听
							.setOnStartSetupFinishedListener(PayInfoActive.this)//设置初始化监听
							.setOnPurchaseFinishedListener(PayInfoActive.this)//获取购买监听
							.setOnConsumeSubsResponseListener(PayInfoActive.this)//设置订阅消耗监听
							.build(PayInfoActive.this);//设置上下文参数

				} else if (status == 1004) {
					String des = jsonHandlerUtils.toDescription(response);
					ToastUtils.show(des);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}, error -> { //错误监听
			ToastUtils.show(R.string.unknown_error);
		});
		queue.add(mStringRequest);
	}

	/**
	 * 复选按钮的监听事件回调
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The two boxes act as a pair: checking one unchecks the other, which calls back here with
		// isChecked false. notCheck then sets payType 0 and hides the code section only when both
		// end up unchecked.
		switch (buttonView.getId()) {
			case R.id.checkbox_code:
				if (isChecked) {
					payType = 2;
					checkbox_in_app_buy.setChecked(false);
					mLlCodeBuy.setVisibility(View.VISIBLE);
				}
				notCheck();
				break;

			case R.id.checkbox_inapp:
				if (isChecked) {
					payType = 1;
					checkbox_code.setChecked(false);
					mLlCodeBuy.setVisibility(View.GONE);
				}
				notCheck();
				break;

		}
	}

	private void notCheck() {
		if (!checkbox_in_app_buy.isChecked() && !checkbox_code.isChecked()) {
			payType = 0;
			mLlCodeBuy.setVisibility(View.GONE);
		}
	}

	/**
	 * 激活码检测
	 */
	private void activationCodeCheck() {
		// Cleared before the request so that an earlier result cannot be used while this check is
		// still pending.
		isCodeCanUse = false;
		JSONObject bodyJson = new JSONObject();
		try {
			bodyJson.put("action", "activationCodeCheck");
			bodyJson.put("code", mEtCode.getText().toString().trim());
			bodyJson.put("app_id", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(R.string.unknown_error);
			return;
		}
		RequestQueue queue = Volley.newRequestQueue(this);
		String httpUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(bodyJson);
		Log.e(TAG, "url=" + httpUrl);
		MyRequest mStringRequest = new MyRequest(httpUrl, response -> {
			int resultCode = jsonHandlerUtils.getResultCode(response);
			// Only a 200 result shows the tick and allows codeBuy; any other code hides the tick
			// and shows the server's description.
			if (resultCode == 200) {

				mIvOk.setVisibility(View.VISIBLE);
				isCodeCanUse = true;
			} else {
				mIvOk.setVisibility(View.GONE);
				isCodeCanUse = false;
				String des = jsonHandlerUtils.toDescription(response);
				ToastUtils.show(des);
			}
		}, error -> { //错误监听
			ToastUtils.show(R.string.unknown_error);
		});
		queue.add(mStringRequest);
	}

	/**
	 * 激活码购买产品
	 */
	private void codeBuy() {
		// Pays for payRoleId with the entered code; on a 200 result it opens the success screen,
		// the same way buyRecord does.
		JSONObject bodyJson2 = new JSONObject();
		try {
			bodyJson2.put("action", "activationCodePay");
			bodyJson2.put("code", mEtCode.getText().toString().trim());
			bodyJson2.put("pay_role_id", payRoleId);
			bodyJson2.put("app_id", 1);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(R.string.unknown_error);
			return;
		}
		RequestQueue queue = Volley.newRequestQueue(this);
		String httpUrl = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(bodyJson2);
		Log.e(TAG, "url=" + httpUrl);
		MyRequest mStringRequest = new MyRequest(httpUrl, response -> {

			Log.e(TAG, "response=" + response);
			int resultCode = jsonHandlerUtils.getResultCode(response);
			if (resultCode == 200) {
				ToastUtils.show("购买成功!");

				InterfaceManage.getInstance().getPaySuccessCallbackList();
				paySuccessCallback();
			} else {
				String des = jsonHandlerUtils.toDescription(response);
				ToastUtils.show(des);
			}
		}, error -> { //错误监听
			ToastUtils.show(R.string.unknown_error);
		});
		queue.add(mStringRequest);
	}


	/**
	 * 支付成功回调
	 */
	public void paySuccessCallback() {
		// Passes the name and price that totalPrice stored from the first item.
		Bundle b = new Bundle();
		b.putString("goods_name", goodsName);
		b.putString("goods_price", goodsPrice);

		ActivityGoUtils.getInstance().readyGoThenKill(this, PaySuccessActivity.class, b);
		// Posts the "refresh_vip_valid" event with value 1 after starting the success screen.
		EventBusUtil.post("refresh_vip_valid", 1);
	}

	/**
	 * 支付失败回调
	 */
	public void payFailCallback() {
		// Opens the failure screen without closing this one, so a new purchase can be tried from
		// here.
		ActivityGoUtils.getInstance().readyGo(this, PayFailActivity.class);
	}

	@Override
	protected void onDestroy() {


		super.onDestroy();
	}

}
