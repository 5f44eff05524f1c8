/*
 * Runs a sign-up screen in two modes, picked by the hosting activity's "page_type" extra: "1" is
 * plain registration and "2" books a trial lesson. When the account field loses focus, the number
 * is checked with the server; the get-code button starts a 60-second countdown and requests an
 * SMS; the register button checks the inputs and the agreement box, then registers. In mode "2" a
 * successful registration chains login, user info, local user storage and a course check, which
 * opens one of three course screens. Click and focus handlers copy the inputs into fields, and the
 * request builders read them from there. All requests share one lazily created Volley queue.
 */
package com.galdavik.mychild.fragment.me;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.CourseCheckBean;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.dialog.CommonDialog;
import com.galdavik.lib.handler.MyHandler;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.sp.key_string.UserKey;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.util.VerifyUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.CourseActivity;
import com.galdavik.mychild.activity.WebActive;
import com.galdavik.mychild.activity.course.CourseReservationActivity;
import com.galdavik.mychild.activity.course.LoginReserveActivity;
import com.galdavik.mychild.activity.course.ReservationRecordActivity;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.UserOperation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredFragment extends BaseMvpFragment implements View.OnClickListener {
	private static final String TAG = "RegisteredFragment";
	private EditText edit_account;
	private EditText edit_pwd;
	private EditText edit_msg_code;
	private AppCompatCheckBox rbIsAccept;
	private Button btn_reg;
	private Button btn_get_code;
	private TextView mTvTip;
	private TextView mTvServiceAgreement;

	/**
	 * Mode read from the intent: "1" is registration and "2" is trial booking; any other value
	 * keeps the layout's default texts and title.
	 */
	private String pageType;

	private EditText eidt_pwd_ensure;

	/**
	 * Values copied from the inputs by the focus and click handlers; reg and loginCourse use
	 * whatever phone number was captured last.
	 */
	private String mMobile, mPassword, mCode, mPasswordEnsure;

	/**
	 * 定时器
	 **/
	long recLen = 5000;
	/**
	 * One timer shared by every countdown; each get-code click schedules a new task on it, and it
	 * is cancelled only in onDestroy.
	 */
	Timer mTimer = new Timer();
	/**
	 * Current countdown task; countDown cancels it once recLen drops below 1.
	 */
	private TimerTask task;

	/**
	 * Set by the userCheck response; while true, the get-code button shows a message instead of
	 * sending an SMS.
	 */
	private boolean isRegisterd = false;
	private RequestQueue mQueue;
	/**
	 * The timer task runs off the UI thread, so it posts what=1 messages here and countDown
	 * updates the button from the handler; other message codes are ignored.
	 */
	final MyHandler handler = new MyHandler(_mActivity) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					countDown();
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Builds the queue on first use with the application context; every request in this fragment
	 * goes through it.
	 */
	private RequestQueue getQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
		}
		return mQueue;
	}

	/**
	 * Arguments bundle is empty; getBundleExtras ignores it.
	 */
	public static RegisteredFragment newInstance() {
		Bundle args = new Bundle();
		RegisteredFragment fragment = new RegisteredFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.ac_reg;
	}

	@Override
	protected void initView(View view) {
		pageType = _mActivity.getIntent().getStringExtra("page_type");
		edit_account = (EditText) rootView
				.findViewById(R.id.edit_account);
		edit_pwd = (EditText) rootView.findViewById(R.id.edit_pwd);
		edit_msg_code = (EditText) rootView.findViewById(R.id.edit_msg_code);
		btn_reg = (Button) view.findViewById(R.id.btn_reg);
		btn_get_code = (Button) view.findViewById(R.id.btn_get_code);
		mTvTip = (TextView) view.findViewById(R.id.tv_register_tip);
		rbIsAccept = view.findViewById(R.id.rb_is_accept_service_agreement);
		mTvServiceAgreement = view.findViewById(R.id.tv_see_service_agreement);
		eidt_pwd_ensure = view.findViewById(R.id.edit_pwd_ensure);
		mTvServiceAgreement.setOnClickListener(this);

		btn_get_code.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		immersionInit();

		// Mode "1" hides the tip, asks for a phone number only and labels the button as finishing;
		// mode "2" shows the tip, accepts a phone number or email and labels the button "next".
		if (pageType.equals("1")) {
			mTvTip.setVisibility(View.GONE);
			edit_account.setHint("请输入手机号");
			btn_reg.setText(R.string.finish_register);
		} else if (pageType.equals("2")) {
			mTvTip.setVisibility(View.VISIBLE);
			btn_reg.setText(R.string.next);
			edit_account.setHint("请输入手机号/邮箱");
		}

		// On leaving the account field the number is captured and format-checked; only a valid
		// number is sent to the server check.
		edit_account.setOnFocusChangeListener((v, hasFocus) -> {
			if(!hasFocus){
				mMobile = edit_account
						.getText().toString().trim();
				if(!checkPhone()){
					return;
				}
				validation();
			}
		});
	}

	/**
	 * Sends userCheck for mMobile. On code 200 the result is parsed as a list of UserBean and
	 * scanned for role "1": mode "2" then offers to log in instead, and mode "1" shows a toast and
	 * sets isRegisterd. Every path dismisses progressDialog.
	 */
	private void validation(){
		JSONObject json = new JSONObject();
		try {
			json.put("action", "userCheck");
			json.put("mobile", mMobile);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
					.show();
			progressDialog.dismiss();
			return;
		}
		RequestQueue queue = getQueue();
		// HttpClient.getUrlWithV2 turns the JSON into the param query value.
		String url = "http://v2.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
		Log.e(TAG, "url=" + url);
		StringRequest request = new StringRequest(url,
				response -> {
					Log.e(TAG, "response:" + response);
					if (jsonHandlerUtils.getResultCode(response) == 200) {
						// Cleared at the start of each 200 response, so a later check that finds
						// no role "1" entry unblocks the SMS button.
						isRegisterd = false;
						List<UserBean> list = gson.fromJson(
								jsonHandlerUtils.toJsonArrayResult(response).toString(),
								new TypeToken<List<UserBean>>() {
								}.getType());
						for (UserBean userBean : list) {
							if (userBean.getRole().equals("1")){
								if (pageType.equals("2")) {
									nextStepDialog();
								} else {
									ToastUtils.show(R.string.has_been_registered);
									isRegisterd = true;
								}
							}
						}
					}else {
						// Any non-200 code also clears the flag, so a failed check never blocks
						// sending the code.
						isRegisterd = false;
					}
					progressDialog.dismiss();
				},
				error -> {
					Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				});
		queue.add(request);
	}

	/**
	 * Confirm code 1 opens LoginReserveActivity with login_type "2" and the phone number, then
	 * finishes the hosting activity; code 2 only closes the dialog.
	 */
	private void nextStepDialog() {
		CommonDialog commonDialog = new CommonDialog(_mActivity,
				R.style.common_dialog, "", new CommonDialog.OnCloseListener() {
			@Override
			public void onClick(Dialog dialog, int confirm) {
				if (confirm == 1) {

					Bundle bundle = new Bundle();
					bundle.putString("login_type","2");
					bundle.putString("mobile",mMobile);
					ActivityGoUtils.getInstance().readyGo(_mActivity, LoginReserveActivity.class,bundle);

					dialog.dismiss();
					_mActivity.finish();
				} else if (confirm == 2) {
					dialog.dismiss();
				}
			}
		});
		commonDialog.show();
	}

	/**
	 * 倒计时设为60秒
	 */
	private void initCurrTime() {
		// 60000 ms is 60 seconds; this replaces the 5000 initial value before each countdown
		// starts.
		recLen = 60000;
	}

	@Override
	protected void initLogic() {

		showBackButton(R.mipmap.icon_black_back);
		// Sets the toolbar title from the same mode; any other value leaves the title unset.
		pageType = _mActivity.getIntent().getStringExtra("page_type");
		Log.e(TAG, "pageType=" + pageType);
		if (pageType.equals("1")) {
			setTitle(R.string.registered);
		} else if (pageType.equals("2")) {
			setTitle("预约试上");
		}
	}

	/**
	 * 定时器
	 */
	private void timerTask() {
		// A new task is built for each countdown; each run subtracts 1000 ms and posts message 1
		// to the handler.
		task = new TimerTask() {
			public void run() {
				recLen -= 1000; // 毫秒
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	/**
	 * 设置倒计时
	 */
	private void countDown() {
		// Example: starting at 60000 the label shows 60 plus the seconds suffix, one second less
		// on each tick; after 60 ticks recLen is 0, so the task stops and the button is re-enabled
		// with its original text.
		if (recLen < 1) {
			task.cancel();
			btn_get_code.setText(R.string.verification_code);
			btn_get_code.setClickable(true);
		} else {
			btn_get_code.setText(recLen / 1000
					+ getResources().getString(R.string.second));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no more ticks are posted after the fragment is gone.
		mTimer.cancel();
	}

	@Override
	protected void getBundleExtras(Bundle extras) {

	}

	@Override
	public boolean showToolBar() {
		return true;
	}

	@Override
	public void initPresenter() {
	}

	@Override
	protected void immersionInit() {
	}

	/**
	 * Checks run in order (password format, confirmation format, equality, non-empty code), and
	 * the first failure shows its toast and returns false. The phone number is not checked again
	 * here.
	 */
	private boolean check() {
		if (!VerifyUtils.checkPwd(mPassword)) {
			Toast.makeText(_mActivity, R.string.pwd_invalid_length, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!VerifyUtils.checkPwd(mPasswordEnsure)) {
			Toast.makeText(_mActivity, R.string.tips_num_pwd_ensure, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!mPassword.equals(mPasswordEnsure)) {
			Toast.makeText(_mActivity, R.string.pwd_different, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// Only emptiness of the code is checked here.
		if (mCode.length() < 1) {
			Toast.makeText(_mActivity, R.string.code_invalid, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * Sends userRegist with phone, password and code. On 200, mode "1" closes the activity and
	 * mode "2" logs in with the same credentials; other codes show the server's description.
	 */
	private void reg() {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "userRegist");
			json.put("mobile", mMobile);
			json.put("password", mPassword);
			json.put("verify", mCode);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		RequestQueue queue = getQueue();
		String url = "http://v2.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e(TAG, "response:" + response);
						if (jsonHandlerUtils.getResultCode(response) == 200) {
							// Any other mode value does nothing after a successful registration.
							if (pageType.equals("1")) {
								_mActivity.finish();
							} else if (pageType.equals("2")) {
								loginCourse();
							}
						} else {
							Toast.makeText(_mActivity,
									jsonHandlerUtils.toDescription(response),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(_mActivity, R.string.unknown_error,
						Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);

	}

	/**
	 * Sends the SMS request with role "1"; a failure shows a toast but does not stop the
	 * countdown, so the button stays locked until it runs out.
	 */
	private void sendsms() {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "sendsms");
			json.put("mobile", mMobile);
			json.put("role", "1");
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		RequestQueue queue = getQueue();
		String url = "http://v2.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
		Log.e(TAG, "url=" + url);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (jsonHandlerUtils.getResultCode(response) == 200) {
							Toast.makeText(_mActivity, R.string.ok_code,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(_mActivity,
									jsonHandlerUtils.toDescription(response),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(_mActivity, R.string.unknown_error,
						Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(request);

	}

	/**
	 * Returns true only if the number is non-empty and passes VerifyUtils.checkPhone; each failure
	 * shows its own toast.
	 */
	private boolean checkPhone() {
		if (mMobile.length() < 1) {
			Toast.makeText(_mActivity, R.string.account_not_null, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (!VerifyUtils.checkPhone(mMobile)) {
			Toast.makeText(_mActivity, R.string.pwd_invalid, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reg:
				// Password, confirmation and code are read at click time; the phone number comes
				// from the last focus loss or get-code click.
				mPassword = edit_pwd.getText().toString()
						.trim();
				mCode = edit_msg_code.getText().toString().trim();
				mPasswordEnsure = eidt_pwd_ensure.getText().toString().trim();
				if (!check()) {
					return;
				}
				// The agreement box is checked only after the field checks pass.
				if (rbIsAccept.isChecked()) {
					reg();
				}else{
					ToastUtils.show("请同意用户服务协议");
				}
				break;
			case R.id.btn_get_code:

				// Read again here because the account field may still have focus, in which case
				// the focus listener has not captured it yet.
				mMobile = edit_account.getText().toString().trim();
				if (!checkPhone()) {
					return;
				}

				// Uses the result of the last userCheck; if that response has not arrived yet, the
				// earlier value applies.
				if (isRegisterd) {
					ToastUtils.show(R.string.has_been_registered);
				} else {
					// 1. 第一次倒计时为60秒
					btn_get_code.setClickable(false);
					// Disabling clicks first keeps a second tap from starting a parallel
					// countdown.
					initCurrTime();
					//  2. 定时器
					timerTask();

					// Called once right away so the label shows 60 before the first tick; the task
					// then runs after 1000 ms and every 1000 ms after that.
					countDown();
					// 每隔1000毫秒执行一次任务
					mTimer.schedule(task, 1000, 1000);

					// 3. 发送验证码请求网络
					sendsms();
				}
				break;
			case R.id.tv_see_service_agreement:
				Bundle bundle = new Bundle();
				// Opens the user service agreement in WebActive with its URL and title.
				bundle.putString("url","http://web.service.example/protocol");
				bundle.putString("name","用户服务协议");
				ActivityGoUtils.getInstance().readyGo(_mActivity,WebActive.class,bundle);
				break;
			default:
				break;
		}
	}

	/**
	 * 登录接口，成功后获取用户信息
	 */
	private void loginCourse() {

		// Sends userLogin with the phone number and password. On 200, if the account does not pass
		// the email check, the user list is stored in UserManage, checkIdCard("1") runs, the raw
		// response is saved in Prefs, and userInfo is called.
		JSONObject json = new JSONObject();
		try {
			json.put("action", "userLogin");
			json.put("mobile", mMobile);
			json.put("password", mPassword);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
					.show();
			progressDialog.dismiss();
			return;
		}

		RequestQueue queue = getQueue();
		String url = "http://v2.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
		MyRequest request = new MyRequest(url,
				response -> {
					if (jsonHandlerUtils.getResultCode(response) == 200) {
						Log.e(TAG, "response:" + response);
						if (!VerifyUtils.checkEmail(
								mMobile)) {
							UserManage.instance().userBeanList =
									gson.fromJson(
											jsonHandlerUtils.toJsonArrayResult(
													response).toString(),
											new TypeToken<List<UserBean>>() {
											}.getType());
							UserManage.instance()
									.checkIdCard("1");

							// The whole login response is saved under USER_MANAGER_KEY.
							Prefs.putString(UserKey.USER_MANAGER_KEY, response);
							userInfo();
							// Returning here skips the dismiss below, so the progress dialog stays
							// up until userInfo's callbacks close it.
							return;
						}
					} else {
						ToastUtils.show(jsonHandlerUtils.toDescription(response));
					}
					// Reached on a non-200 code, or on 200 when the account passes the email
					// check; that second case ends without loading user info.
					progressDialog.dismiss();
				},
				error -> {
					Toast.makeText(_mActivity, R.string.unknown_error,
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				});

		queue.add(request);
	}

	/**
	 * userInfo接口 功能：用户信息
	 */
	private void userInfo() {

		// Requests userInfo with the current UserBean's id as home_id; the login step must have
		// filled UserManage first.
		JSONObject json = new JSONObject();
		try {
			json.put("action", "userInfo");
			json.put("home_id", UserManage.instance().getUserBean().getId());
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
					.show();
			progressDialog.dismiss();
			return;
		}

		RequestQueue queue = getQueue();
		String url = "http://v2.service.example/?version=v2&param=" + HttpClient.getUrlWithV2(json);
		Log.e(TAG, "url:" + url);
		MyRequest request = new MyRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String str) {
						Log.e(TAG, "response:" + str);
						// On success: store the info, save the local user with the login token,
						// fire the login callback, start the course check, set the push alias,
						// then finish the activity.
						if (jsonHandlerUtils.getResultCode(str) == 200) {
							UserInfoBean userInfoBean = gson.fromJson(
									jsonHandlerUtils.toJsonObjectResult(str)
											.toString(),
									new TypeToken<UserInfoBean>() {
									}.getType());
							UserManage.instance()
									.setUserInfoBean(userInfoBean);
							// The token comes from the UserBean stored at login, not from this
							// response.
							addUser(UserManage.instance().getUserBean().getToken(), userInfoBean);
							InterfaceManage.getInstance().getLogInCallBack();
							courseCheck();
							ToastUtils.show("当前是家长身份");
							if (UserManage.instance().getUserInfoBean() != null) {
								String account = UserManage.instance()
										.getUserInfoBean().getAccount();
								//设置别名
								JPushInterface.setAlias(getContext().getApplicationContext(), 1, account);
								// The alias is also kept in Prefs under "alias".
								Prefs.putString("alias", account);
								Log.e(TAG, "alias:" + account);
							}
							_mActivity.finish();
						} else {
							Toast.makeText(_mActivity,
									jsonHandlerUtils.toDescription(str),
									Toast.LENGTH_SHORT).show();
						}
						progressDialog.dismiss();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(_mActivity, R.string.unknown_error,
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		});
		queue.add(request);
	}

	/**
	 * 新增账号数据
	 *
	 * @param token
	 * @param userInfoBean
	 */
	private void addUser(String token, UserInfoBean userInfoBean) {
		// Existing stored users are removed with deleteUserList before this account is written.
		UserOperation.deleteUserList();
		User user = new User();
		user.setUser_id(userInfoBean.getId());
		user.setToken(token);
		user.setRole(userInfoBean.getRole());
		user.setAccount(userInfoBean.getAccount());
		user.setName(userInfoBean.getName());
		user.setPhotourl(userInfoBean.getPhotourl());
		user.setBackground_path(userInfoBean.getBackground_path());
		user.setPersonal_sign(userInfoBean.getPersonal_sign());
		user.setMyFollow(userInfoBean.getMyFollow());
		user.setMyfans(userInfoBean.getMyfans());
		user.setIs_follow(userInfoBean.getIs_follow());
		user.setStatus(userInfoBean.getStatus());
		// The record copies the token plus the user-info fields set above.
		UserOperation.addOrUpdateUser(user);
	}

	/**
	 * 课程检查接口，按结果跳转页面
	 */
	private void courseCheck() {
		// Posts MCcourseCheck using the account from the stored UserInfoBean, so it must run after
		// userInfo has set it.
		JSONObject json = new JSONObject();
		try {
			json.put("action", "MCcourseCheck");
			json.put("mobile", UserManage.instance().getUserInfoBean()
					.getAccount());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		RequestQueue queue = getQueue();
		// Unlike the other requests, this endpoint gets the raw JSON text as param, without going
		// through HttpClient.getUrlWithV2.
		String url = "http://api.service.example/?param="
				+ json.toString();
		Log.e(TAG, "url:" + url);
		// Shows the progress dialog if it is not already up; both callbacks hide it.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		MyRequest request = new MyRequest(url,
				response -> {
					if (progressDialog.isShowing()) {
						progressDialog.hide();
					}
					Log.e(TAG, "response:" + response);
					if (jsonHandlerUtils.getResultCode(response) == 200) {
						CourseCheckBean checkBean = gson.fromJson(
								jsonHandlerUtils.toJsonObjectResult(response)
										.toString(),
								new TypeToken<CourseCheckBean>() {
								}.getType());
						if (checkBean != null) {
							String course_num = checkBean
									.getCourse_num();
							String reservation_num = checkBean
									.getReservation_num();
							// Counts are compared as strings. Example: course_num "0" with
							// reservation_num "0" opens booking, "0" with "2" opens the
							// reservation record, and any non-"0" course_num opens the course
							// screen.
							if (course_num.equals("0")) {
								if (reservation_num.equals("0")) {
									ActivityGoUtils.getInstance().readyGo(_mActivity, CourseReservationActivity.class);
								} else {
									ActivityGoUtils.getInstance().readyGo(_mActivity, ReservationRecordActivity.class);
								}
							} else {
								ActivityGoUtils.getInstance().readyGo(_mActivity, CourseActivity.class);
							}
						}
					} else {
						ToastUtils.show(jsonHandlerUtils.toDescription(response));
					}
				},
				error -> {
					if (progressDialog.isShowing()) {
						progressDialog.hide();
					}
					Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				});
		queue.add(request);
	}
}
