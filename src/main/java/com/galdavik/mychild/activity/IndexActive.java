/*
 * Main screen that hosts IndexFragment and runs the start-up work. onCreate calls init, which sets
 * up the toast and preference helpers, restores or verifies the stored user, binds PlayService and
 * asks the server for the latest app version. All network calls share one lazily built Volley
 * queue and one base URL with a JSON action appended. Back needs two presses within two seconds,
 * and the second saves the player queue to the local database and ends the process.
 */
package com.galdavik.mychild.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gyf.barlibrary.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.application.AppUtils;
import com.galdavik.mychild.db.entity.TemporaryMusicInfo;
import com.galdavik.mychild.db.entity.User;
import com.galdavik.mychild.db.operation.TemporaryMusicOperation;
import com.galdavik.mychild.db.operation.UserOperation;
import com.galdavik.mychild.dialog.Effectstype;
import com.galdavik.mychild.dialog.NiftyDialogBuilder;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.fragment.IndexFragment;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.music.service.PlayService;
import com.galdavik.mychild.music.service.QuitTimer;
import com.galdavik.mychild.photoPick.MyPhotoResultBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActive extends BaseSupportFragmentActivity {
    /**
     * Set only when the binding made in bindService connects, and null until then.
     */
    protected PlayService playService;
    private ServiceConnection serviceConnection;
    private IndexFragment indexFragment;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always falls outside the two-second window.
     */
    private long exitTime = 0;
    private NiftyDialogBuilder dialogBuilder;
    private Effectstype effect;
    private BuyDialog buyDialog;
    private static final String TAG = "IndexActive";
    private static final String SERVER_URL = "http://api.app.example/?version=v2&param=";
    private RequestQueue mRequestQueue;

    /**
     * Builds the queue on first use from the application context. onDestroy stops it and clears
     * the field, so a later call would build a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Compares dot-separated versions part by part as integers, treating a missing part as 0, and
     * returns true only when latest is greater. Example: 1.2 against 1.10 gives 2 and 10 at index
     * 1, so the result is true. 1.2 against 1.2.0 ends equal, so the result is false.
     */
    private static boolean isNewerVersion(String current, String latest) {
        String[] cur = current.split("\\.");
        String[] lat = latest.split("\\.");
        for (int i = 0; i < Math.max(cur.length, lat.length); i++) {
            int c = i < cur.length ? parseVersionPart(cur[i]) : 0;
            int l = i < lat.length ? parseVersionPart(lat[i]) : 0;
            if (c != l) {
                return c < l;
            }
        }
        return false;
    }

    /**
     * Returns 0 for any part that is not a plain integer after trimming, such as 2-beta, so that
     * part compares like a zero.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }



    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    protected void EventBean(BaseEventBusBean eventMessage) {
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public SupportFragment setFragment() {
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        indexFragment = IndexFragment.newInstance();
        return indexFragment;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    /**
     * The toast and preference helpers are set up before the login check, because the error
     * handler of refreshOrder shows its message through ToastUtils.
     */
    private void init() {
        ToastUtils.init(this);
        Preferences.init(this);
        checkUserLogin();
        bindService();
        checkUpdate();
    }

    //版本更新
    private void checkUpdate() {
        // Asks for app info with the appInfo action. Unlike the other requests, this parameter is
        // built by HttpClient.getUrlWithV2 instead of being appended as raw JSON text.
        JSONObject json = new JSONObject();
        try {
            json.put("action","appInfo");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this,R.string.unknown_error,Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String channelUrl = SERVER_URL + HttpClient.getUrlWithV2(json);
        Log.e(TAG, "url=" + channelUrl);
        MyRequest request = new MyRequest(channelUrl, response -> {
            Log.e("indexAcive", "response=" + response);
            // Only a 200 result code is acted on. Any other code, and any network error, leave the
            // app running with no prompt.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                JSONObject info = jsonHandlerUtils.toJsonObjectResult(response);
                String version = info.optString("version");
                String app_url = info.optString("app_url");
                String versionName = AppUtils.getVerName(IndexActive.this);
                // No prompt is shown when either the installed version name or the server version
                // is empty.
                if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(version)){
                    if (isNewerVersion(versionName, version)){
                        //新版本
                        updateApp(app_url);
                    }
                }


            }

        }, error -> {

        });
        mQueue.add(request);
    }

    //更新app
    private void updateApp(String url) {
        // The dialog cannot be cancelled by touch or by back, and it has one button, so the only
        // way on is to open the link in a browser.
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        effect = Effectstype.SlideBottom;
        dialogBuilder
                .withTitle(getResources().getString(R.string.tips_remind))
                .withMessage(getResources().getString(R.string.new_version))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withEffect(effect)
                .withButton2Text(getResources().getString(R.string.update_app))
                .setButton2BG(R.drawable.shape_dialog_item)
                .setButton2Click(v -> {
                    dialogBuilder.dismiss();
                    openBrowser(IndexActive.this,url);

                })
                .setViewStatus(View.GONE)
                .show();
    }
    public void openBrowser(Context context, String targetUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(targetUrl));
        // When no installed app handles the link, a toast asks for a browser and nothing starts.
        // Otherwise a chooser lists the apps that can open it.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    //检查用户是否登录
    private void checkUserLogin() {
        // Only the first stored user is used. Offline, that user's stored data is published at
        // once with no server check. Online, the user is published only after the server accepts
        // the token, and the order refresh is sent alongside. With no stored user nothing happens.
        List<User> users = UserOperation.queryUserList();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (users.size() > 0) {
                User user = users.get(0);
                setUserInfo(user);
            }
        } else {
            if (users.size() > 0) {
                User user = users.get(0);
                checkToken(user);
                refreshOrder(user);
            }
        }

    }

    //验证用户token
    private void checkToken(User user) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "checkToken");
            json.put("user_id", user.getUser_id());
            json.put("token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        String channelUrl = SERVER_URL + json.toString();
        // the full url carries the token, so only the base is logged
        Log.e(TAG, "url=" + SERVER_URL);
        MyRequest request = new MyRequest(channelUrl, response -> {
            Log.e(TAG, "response=" + response);
            // On a 200 result the stored user becomes the current user. Any other code clears the
            // saved alias and sets the JPush alias to 0 with sequence 1, and no user is published.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                setUserInfo(user);
            } else {
                Prefs.putString("alias", "");
                JPushInterface.setAlias(getApplicationContext(), 1, "0");
            }
        }, error -> Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show());
        mQueue.add(request);
    }

    //本地订单状态刷新
    private void refreshOrder(User user) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", "handleOrder");
            json.put("user_id", user.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue mQueue = getRequestQueue();
        // Sends the user id with the handleOrder action. The response is only logged, so nothing
        // local changes here.
        String url = SERVER_URL + json.toString();
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> Log.e(TAG, "response:" + response), error -> ToastUtils.show(R.string.unknown_error));
        mQueue.add(request);
    }

    //将用户信息写入公共数据区
    private void setUserInfo(User user) {
        // Publishes the user through UserManage twice: once as a short UserBean with id, role and
        // token, and once as a full UserInfoBean whose last field is an empty string.
        UserBean userBean = new UserBean();
        userBean.setUserBean(Integer.valueOf(user.getUser_id()), user.getRole(), user.getToken());
        UserManage.instance().setUserBean(userBean);

        UserInfoBean mUserInfoBean = new UserInfoBean();
        mUserInfoBean.setUserInfoBean(user.getUser_id(), user.getRole(), user.getAccount(), user.getName(), user.getPhotourl(), user.getBackground_path(),
                user.getPersonal_sign(), user.getMyFollow(), user.getMyfans(), user.getIs_follow(), user.getStatus(), "");
        UserManage.instance().setUserInfoBean(mUserInfoBean);
    }


    //绑定PlayService，方便调用
    private void bindService() {
        // BIND_AUTO_CREATE starts PlayService if it is not running. The connection object is kept
        // so that onDestroy can unbind it.
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        serviceConnection = new PlayServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picture-selection results are handled. The chosen media list is wrapped
        // in a parcelable bean and passed to PublishedActive under the key resources, and every
        // other request code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> select = PictureSelector.obtainMultipleResult(data);
                    MyPhotoResultBean myPhotoResultBean = new MyPhotoResultBean();
                    myPhotoResultBean.setPhotoLists((ArrayList) select);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("resources", myPhotoResultBean);
                    ActivityGoUtils.getInstance().readyGo(this, PublishedActive.class, bundle);
                    break;
                default:
                    break;

            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
       // Each time the activity returns from being stopped, the float window manager is asked to
       // apply for or show its floating window.
       FloatWindowManager.getInstance().applyOrShowFloatWindow(this);

    }

    @Override
    protected void onDestroy() {
        //保证释放内存
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled entirely by exit. The method returns false without calling super, so the
        // default back path does not close the screen. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    //写入本地数据库（退出功能）
    public void exit() {
        // A press more than 2000 ms after the recorded time only shows a toast and records the new
        // time. Example: presses at 10000 and 11500 ms exit the app, while presses at 10000 and
        // 12500 ms only show the toast twice.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), R.string.out_app, Toast
                    .LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {

            // The current playlist is written to the database before the process ends. An empty
            // list skips addAll, which leaves any rows saved earlier in place.
            List<TemporaryMusicBean> mTemporaryMusicInfo = AudioPlayer.get().getMusicList();
            if (mTemporaryMusicInfo.size() > 0) {
                addAll(mTemporaryMusicInfo);
            }
            // The quit-timer listener is cleared, then finish is called and System.exit(0) ends
            // the whole process, so the cleanup in onDestroy may not run.
            QuitTimer.get().setOnTimerListener(null);
            finish();
            System.exit(0);
        }
    }

    /**
     * Replaces the stored playlist. It deletes every stored row first, copies each bean in list
     * order into a new TemporaryMusicInfo, and saves them all in one call. Image path, content and
     * cache path are copied only when they are non-null.
     */
    private void addAll(List<TemporaryMusicBean> list){
        TemporaryMusicOperation.deleteAll();
        List<TemporaryMusicInfo> mTemporaryMusicInfo = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TemporaryMusicInfo temporaryMusicInfo = new TemporaryMusicInfo();
            TemporaryMusicBean temporaryMusicBean = list.get(i);
            temporaryMusicInfo.setId(temporaryMusicBean.getId());
            temporaryMusicInfo.setResource_music_id(temporaryMusicBean.getResource_music_id());
            temporaryMusicInfo.setName(temporaryMusicBean.getName());
            temporaryMusicInfo.setMusic_path(temporaryMusicBean.getMusic_path());
            if (temporaryMusicBean.getImage_path() != null) {
                temporaryMusicInfo.setImage_path(temporaryMusicBean.getImage_path());
            }
            if (temporaryMusicBean.getContent() != null) {
                temporaryMusicInfo.setContent(temporaryMusicBean.getContent());
            }
            if (temporaryMusicBean.getCacheMusicPath() != null) {
                temporaryMusicInfo.setCacheMusicPath(temporaryMusicBean.getCacheMusicPath());
            }
            mTemporaryMusicInfo.add(temporaryMusicInfo);
        }
        TemporaryMusicOperation.addAll(mTemporaryMusicInfo);
    }




    /**
     * Takes the PlayService instance from its binder on connect. On disconnect it only logs, so
     * playService keeps the old reference.
     */
    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            playService = ((PlayService.PlayBinder) iBinder).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(getClass().getSimpleName(), "service disconnected");
        }
    }
}
