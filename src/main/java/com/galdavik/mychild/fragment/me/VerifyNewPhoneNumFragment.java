/*
 * Handles the second step of changing the account's phone number: the user enters a new number,
 * requests an SMS code and submits it. Submitting chains requests: checkNewSms validates the code,
 * then newMobileCheck validates the number, then updateMobile runs for the intent's type "1" or
 * applyUpdateMobile for type "2". Success opens BindPhoneNumActivity and closes this screen, while
 * certain newMobileCheck codes lead to NewPhoneVerifyFailedActivity instead. A Timer counts the
 * code button down from 60 seconds and posts each tick through handler, which updates the button.
 */
package com.galdavik.mychild.fragment.me;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.handler.MyHandler;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.me.BindPhoneNumActivity;
import com.galdavik.mychild.activity.me.NewPhoneVerifyFailedActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyNewPhoneNumFragment extends BaseMvpFragment implements View.OnClickListener {

	private EditText edit_account;
	private Button btn_get_code;
	private EditText edit_msg_code;
	private Button btn_determine;
	private static final String TAG = "VerifyNewPhoneNumFragme";
	/**
	 * Decides which final request runs; initView calls equals on it, so the intent must carry
	 * "type".
	 */
	private String type;
	/**
	 * Read only when type is "2"; applyUpdateMobile sends it.
	 */
	private String cardUrl;
	/**
	 * mMobile and mCode are re-read from the inputs on each click; mOldMobile comes from the
	 * intent and is sent by both final requests, and mOldCode only by updateMobile.
	 */
	private String mMobile ="";
	private String mCode;
	private String mOldMobile;
	private String mOldCode;
	/**
	 * Remaining countdown in milliseconds; the timer thread decrements it and countDown reads it.
	 */
	long recLen = 5 * 1000L;
	/**
	 * A single Timer serves every countdown; each click schedules a fresh TimerTask on it, and
	 * onDestroy cancels it.
	 */
	Timer mTimer = new Timer();
	private TimerTask task;
	private RequestQueue requestQueue;
	/**
	 * Creates the queue lazily with the activity context and reuses it for every request in this
	 * fragment.
	 */
	private RequestQueue getQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(_mActivity);
		}
		return requestQueue;
	}
	public static VerifyNewPhoneNumFragment newInstance() {
		Bundle args = new Bundle();
		VerifyNewPhoneNumFragment fragment = new VerifyNewPhoneNumFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void getBundleExtras(Bundle args) {

	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_verify_new_phone_num;
	}

	@Override
	protected void initView(View v) {
		// Extras are read from the hosting activity's intent, not from the fragment arguments,
		// which newInstance leaves empty.
		type =_mActivity.getIntent().getStringExtra("type");
		mOldMobile =_mActivity.getIntent().getStringExtra("mobile");
		mOldCode =_mActivity.getIntent().getStringExtra("code");
		if(!type.equals("1")){
			if(type.equals("2")){
				cardUrl =_mActivity.getIntent().getStringExtra("card_url");
			}
		}
		edit_account = (EditText) v.findViewById(R.id.edit_account);
		edit_msg_code = (EditText) v.findViewById(R.id.edit_msg_code);
		btn_get_code = (Button) v.findViewById(R.id.btn_get_code);
		btn_determine = (Button) v.findViewById(R.id.btn_determine);

		btn_get_code.setOnClickListener(this);
		btn_determine.setOnClickListener(this);
	}

	@Override
	protected void immersionInit() {

	}

	@Override
	public boolean showToolBar() {
		return true;
	}

	@Override
	protected void initLogic() {
		showBackButton(R.mipmap.icon_black_back);
		setTitle(R.string.new_phone_num_verify);
	}

	@Override
	public void initPresenter() {

	}

	/**
	 * An empty number shows account_not_null and a number rejected by VerifyUtils.checkPhone shows
	 * pwd_invalid; only a number that passes both checks returns true.
	 */
	private boolean checkPhone(){
		if(mMobile.length() <1){
			Toast.makeText(_mActivity,
					R.string.account_not_null,
					Toast.LENGTH_SHORT).show();
			return false;
		}else {
			if(!VerifyUtils.checkPhone(mMobile)){
				Toast.makeText(_mActivity,
						R.string.pwd_invalid,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	/**
	 * Runs only after checkNewSms has returned 200.
	 */
	private void checkNewPhone(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("action","newMobileCheck");
			obj.put("mobile",mMobile);

		}catch (JSONException e){
			e.printStackTrace();
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestQueue mQueue = getQueue();
		String url = "http://api.app.example/?version=v2&param="+HttpClient.getUrlWithV2(obj);
		Log.e(TAG, "url=" + url);
		StringRequest stringRequest = new StringRequest(url,
				response -> {
					Log.e(TAG, "response=" + response.toString());
					// A 200 reply moves on to the step chosen by type; a type other than "1" or
					// "2" ends the chain here with no message.
					if (jsonHandlerUtils.getResultCode(response) == 200) {
						if(type.equals("1")){
							updateMobile();
						}else if(type.equals("2")){
							applyUpdateMobile();
						}
					} else if(jsonHandlerUtils.getResultCode(response) ==1003
							||jsonHandlerUtils.getResultCode(response) ==1004
							||jsonHandlerUtils.getResultCode(response) ==1005){
						Bundle bundle = new Bundle();
						bundle.putString("mobile",mMobile);
						bundle.putString("code",mCode);
						ActivityGoUtils.getInstance().readyGoThenKill(_mActivity, NewPhoneVerifyFailedActivity.class,bundle);
					}else if(jsonHandlerUtils.getResultCode(response) ==1000
							||jsonHandlerUtils.getResultCode(response) ==1001
							||jsonHandlerUtils.getResultCode(response) ==1002){

						Toast.makeText(_mActivity,
								jsonHandlerUtils.toDescription(response),
								Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(_mActivity,
								jsonHandlerUtils.toDescription(response),
								Toast.LENGTH_SHORT).show();
					}

				}, error -> {
					Toast.makeText(_mActivity,
							R.string.unknown_error,
							Toast.LENGTH_SHORT).show();
				});
		mQueue.add(stringRequest);
	}
	/**
	 * Resets the countdown to 60 seconds before each new timer starts.
	 */
	private void initCurrTime(){
		recLen = 60 * 1000L;
	}
	/**
	 * what 1 is the tick posted by the TimerTask; other values are ignored.
	 */
	final MyHandler handler = new MyHandler(_mActivity) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					countDown();
					break;

			}
		}
	};
	/**
	 * Builds a new task each time, because Timer will not schedule a TimerTask that has already
	 * been scheduled or cancelled.
	 */
	private void timerTask(){
		task = new TimerTask() {
			@Override
			public void run() {
				// Subtracts one second on the timer thread, then posts a tick so the button is
				// changed through handler.
				recLen -= 1000L;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}
	/**
	 * Runs once directly on click and then on each tick: 60000 shows 60 followed by the second
	 * string, 59000 shows 59, and at 0 the task is cancelled and the button is restored and
	 * clickable again.
	 */
	private void countDown(){
		if (recLen < 1L) {
			task.cancel();
			btn_get_code.setText(R.string.verification_code);
			btn_get_code.setClickable(true);
		} else {
			btn_get_code.setText((recLen / 1000) + getResources().getString(R.string.second));

		}
	}
	/**
	 * Asks the server to send a code to mMobile; the countdown has already started, so the button
	 * stays locked even if this request fails.
	 */
	private void sendsms(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("action","sendNewSms");
			obj.put("mobile",mMobile);


		}catch (JSONException e){
			e.printStackTrace();
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestQueue mQueue = getQueue();
		String url = "http://api.app.example/?version=v2&param="+HttpClient.getUrlWithV2(obj);
		Log.e(TAG, "url=" + url);
		StringRequest stringRequest = new StringRequest(url,
				response -> {
					Log.e(TAG, "response=" + response.toString());
					if (jsonHandlerUtils.getResultCode(response) == 200) {
						Toast.makeText(_mActivity, R.string.ok_code
								, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(_mActivity,
								jsonHandlerUtils.toDescription(response),
								Toast.LENGTH_SHORT).show();
					}

				}, error -> {
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
		});
		mQueue.add(stringRequest);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer discards any scheduled ticks.
		mTimer.cancel();
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_get_code:
				mMobile = edit_account.getText().toString().trim();
				if(!checkPhone()){
					return;
				}
				// The button is locked before the timer starts so a second tap cannot start
				// another countdown; the order is lock, reset to 60 seconds, create a new task,
				// show the first value, then schedule ticks every second after a one-second delay.
				btn_get_code.setClickable(false);
				initCurrTime();
				timerTask();
				countDown();
				mTimer.schedule(task, 1000, 1000);
				sendsms();
				break;

			case R.id.btn_determine:
				// Both fields are re-read and must be non-empty before the chain starts.
				mMobile = edit_account.getText().toString().trim();
				mCode = edit_msg_code.getText().toString().trim();
				if(TextUtils.isEmpty(mMobile)){
					ToastUtils.show("账号不能为空");
					return;
				}
				if(TextUtils.isEmpty(mCode)){
					ToastUtils.show("验证码不能为空");
					return;
				}
				checkSmsCode();
				break;


			default:
				break;
		}

	}

	/**
	 * First request of the submit chain; only a 200 reply moves on to checkNewPhone.
	 */
	private void checkSmsCode(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("action","checkNewSms");
			obj.put("mobile",mMobile);
			obj.put("verify",mCode);

		}catch (JSONException e){
			e.printStackTrace();
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestQueue mQueue = getQueue();
		String url = "http://api.app.example/?version=v2&param="+HttpClient.getUrlWithV2(obj);
		Log.e(TAG, "url=" + url);
		StringRequest stringRequest = new StringRequest(url,
				response -> {
					Log.e(TAG, "response=" + response.toString());
					if (jsonHandlerUtils.getResultCode(response) == 200) {
					    //验证成功
						checkNewPhone();
					} else {
						//验证失败
						Toast.makeText(_mActivity,
								jsonHandlerUtils.toDescription(response),
								Toast.LENGTH_SHORT).show();
					}

				}, error -> {
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
		});
		mQueue.add(stringRequest);
	}
	/**
	 * Type "1" path: sends the old and new numbers with both codes, and on 200 opens
	 * BindPhoneNumActivity with type and the new number and closes this screen.
	 */
	private void updateMobile(){
		JSONObject obj = new JSONObject();
		try{
			obj.put("action","updateMobile");
			obj.put("old_mobile",mOldMobile);
			obj.put("old_verify",mOldCode);
			obj.put("new_mobile",mMobile);
		    obj.put("new_verify",mCode);

		}catch (JSONException e){
			e.printStackTrace();
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestQueue mQueue = getQueue();
		String url = "http://api.app.example/?version=v2&param="+HttpClient.getUrlWithV2(obj);
		Log.e(TAG, "url=" + url);
		StringRequest stringRequest = new StringRequest(url,
				response -> {
					Log.e(TAG, "response=" + response.toString());
					if (jsonHandlerUtils.getResultCode(response) == 200) {
						Bundle bundle = new Bundle();
						bundle.putString("type",type);
						bundle.putString("mobile",mMobile);
						ActivityGoUtils.getInstance().readyGoThenKill(_mActivity,BindPhoneNumActivity.class,bundle);
					} else {
						Toast.makeText(_mActivity,
								jsonHandlerUtils.toDescription(response),
								Toast.LENGTH_SHORT).show();
					}

				}, error -> {
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
		});
		mQueue.add(stringRequest);
	}
	/**
	 * Type "2" path: works like updateMobile but sends card_url instead of the old code.
	 */
	public void applyUpdateMobile() {
		JSONObject obj = new JSONObject();
		try{
			obj.put("action","applyUpdateMobile");
			obj.put("old_mobile",mOldMobile);
			obj.put("new_mobile",mMobile);
		    obj.put("new_verify",mCode);
			obj.put("card_url",cardUrl);
		}catch (JSONException e){
			e.printStackTrace();
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestQueue mQueue = getQueue();
		String url = "http://api.app.example/?version=v2&param="+HttpClient.getUrlWithV2(obj);
		Log.e(TAG, "url=" + url);
		StringRequest stringRequest = new StringRequest(url,
				response -> {
					Log.e(TAG, "response=" + response.toString());
					if (jsonHandlerUtils.getResultCode(response) == 200) {
						Bundle bundle = new Bundle();
						bundle.putString("type",type);
						bundle.putString("mobile",mMobile);
						ActivityGoUtils.getInstance().readyGoThenKill(_mActivity,BindPhoneNumActivity.class,bundle);
					} else {
						Toast.makeText(_mActivity,
								jsonHandlerUtils.toDescription(response),
								Toast.LENGTH_SHORT).show();
					}

				}, error -> {
			Toast.makeText(_mActivity,
					R.string.unknown_error,
					Toast.LENGTH_SHORT).show();
		});
		mQueue.add(stringRequest);
	}

}
