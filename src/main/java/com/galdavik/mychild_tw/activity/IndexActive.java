/*
 * Main screen activity. On creation it sets up the toast and preference helpers, restores or
 * checks the stored login, binds to PlayService and asks the server for the latest app version, in
 * that order. All network calls share one lazily created Volley queue and answer later on
 * callbacks. A login that is confirmed, or any stored login when offline, is cached in UserManage.
 * Back needs two presses within two seconds; the second saves the current playlist to the local
 * database and ends the process, and onDestroy releases the bind and the queue.
 */
package com.galdavik.mychild_tw.activity;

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
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.gyf.immersionbar.ImmersionBar;
import com.galdavik.lib.base.BaseSupportFragmentActivity;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.bean.UserBean;
import com.galdavik.lib.bean.UserInfoBean;
import com.galdavik.lib.dialog.BuyDialog;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.application.AppUtils;
import com.galdavik.mychild_tw.db.entity.TemporaryMusicInfo;
import com.galdavik.mychild_tw.db.entity.User;
import com.galdavik.mychild_tw.db.operation.TemporaryMusicOperation;
import com.galdavik.mychild_tw.db.operation.UserOperation;
import com.galdavik.mychild_tw.dialog.Effectstype;
import com.galdavik.mychild_tw.dialog.NiftyDialogBuilder;
import com.galdavik.mychild_tw.floatwindow.FloatWindowManager;
import com.galdavik.mychild_tw.fragment.IndexFragment;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.music.service.PlayService;
import com.galdavik.mychild_tw.music.service.QuitTimer;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActive extends BaseSupportFragmentActivity {
    private static final String TAG = "IndexActive";
    /**
     * Set by PlayServiceConnection once the bind completes, so it is null from onCreate until that
     * callback runs; a disconnect only logs and does not clear it.
     */
    protected PlayService playService;
    private IndexFragment indexFragment;
    private ServiceConnection serviceConnection;
    /**
     * Time in milliseconds of the last Back press that showed the quit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long exitTime = 0;
    private Effectstype effect;
    private NiftyDialogBuilder dialogBuilder;
    private BuyDialog buyDialog;
    /**
     * Created on first use by getRequestQueue and shared by the update, token and order requests;
     * onDestroy stops it only if it was created.
     */
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Compares dotted versions part by part as integers and returns true only when latest is
     * strictly higher. A missing part counts as 0, so 1.2 against 1.2.0 is equal and gives false;
     * 1.2.9 against 1.10 compares 2 with 10 and gives true, where plain string order would not.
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
     * Trims the part and parses it; anything that is not a plain int, such as 2-beta or a value
     * too large for an int, counts as 0 instead of throwing.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public SupportFragment setFragment() {
        // The status bar takes the theme color when the device can show dark status bar icons and
        // white otherwise; dark icons are requested either way.
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        indexFragment = IndexFragment.newInstance();
        return indexFragment;
    }

    @Override
    protected void EventBean(BaseEventBusBean eventBusBean) {
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public boolean openEventBus() {
        return false;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public int getToolBarResId() {
        return R.layout.layout_common_toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * ToastUtils is initialised before the checks because refreshOrder's error handler shows its
     * toast through ToastUtils.
     */
    private void init() {
        ToastUtils.init(this);
        Preferences.init(this);
        checkUserLogin();
        bindService();
        checkUpdate();
    }

    //检测版本更新
    private void checkUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "appInfo");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = getRequestQueue();
        String url = "https://api.example?param=" + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        // Only result code 200 is acted on. The versions are compared part by part as numbers, and
        // the prompt appears only when the server's is strictly greater, e.g. installed 1.2 and server 1.3.
        // An empty version on either side skips the comparison.
        Response.Listener<String> listener = response -> {
            Log.e("indexAcive", "response=" + response);
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                JSONObject object = jsonHandlerUtils.toJsonObjectResult(response);
                // optString returns an empty string for a missing key, so a reply without version
                // falls into the emptiness check below.
                String version = object.optString("version");
                String app_url = object.optString("app_url");
                String currentVerName = AppUtils.getVerName(IndexActive.this);
                if (!TextUtils.isEmpty(currentVerName) && !TextUtils.isEmpty(version)) {
                    if (isNewerVersion(currentVerName, version)) {
                        updateApp(app_url);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = error -> {
        };
        queue.add(new MyRequest(url, listener, errorListener));
    }

    private void updateApp(String app_url) {
        // The dialog ignores Back and outside touches; its one button opens app_url through
        // openBrowser.
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        effect = Effectstype.SlideBottom;
        dialogBuilder.withTitle(getResources().getString(R.string.tips_remind))
                .withMessage(getResources().getString(R.string.new_version))
                .withMessageColor(R.color.c_666666)
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withEffect(effect)
                .withButton2Text(getResources().getString(R.string.update_app))
                .setButton2BG(R.drawable.shape_dialog_item)
                .setButton2Click(v -> {
                    openBrowser(IndexActive.this, app_url);
                })
                .setViewStatus(8)
                .show();

    }

    /**
     * Sends a VIEW intent for the URL through a chooser only when some installed app can handle
     * it; when none can, only a toast is shown and startActivity is not called.
     */
    public void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);

        //判断手机浏览器 如果有手机就有默认的浏览器
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            ComponentName cn = intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first stored user is used. Offline, that user is cached at once without a server
     * check; online, the token check and the order request are both sent, and the user is cached
     * only if the token check returns 200. With no stored user nothing happens.
     */
    private void checkUserLogin() {
        List<User> list = UserOperation.queryUserList();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (list.size() > 0) {
                User user = list.get(0);
                setUserInfo(user);
            }
        } else {
            if (list.size() > 0) {
                User user = list.get(0);
                checkToken(user);
                refreshOrder(user);
            }
        }

    }

    /**
     * Any result other than 200 clears the alias preference and skips caching; a network failure
     * shows a toast and also skips caching.
     */
    private void checkToken(User user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "checkToken");
            jsonObject.put("user_id", user.getUser_id());
            jsonObject.put("token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + jsonObject.toString();
        Log.e(TAG, "url=" + url);
        Response.Listener<String> listener = response -> {
            Log.e(TAG, "response=" + response);
            int result = jsonHandlerUtils.getResultCode(response);
            if (result == 200) {
                setUserInfo(user);
            } else {
                Prefs.putString("alias", "");
            }
        };
        Response.ErrorListener errorListener = error -> Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();

        queue.add(new MyRequest(url, listener, errorListener));
    }

    /**
     * The reply is only logged; a failure shows a toast.
     */
    private void refreshOrder(User user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "handleOrder");
            jsonObject.put("user_id", user.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue queue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + jsonObject.toString();
        Log.e(TAG, "url=" + url);
        Response.Listener<String> listener = response -> {
            Log.e(TAG, "response:" + response);
        };
        Response.ErrorListener errorListener = error -> ToastUtils.show(R.string.unknown_error);
        queue.add(new MyRequest(url, listener, errorListener));
    }

    /**
     * Builds two beans from the same stored User and hands both to the UserManage singleton: one
     * holds id, role and token, the other the profile fields with an empty string as its last
     * argument.
     */
    private void setUserInfo(User user) {
        //初始化用户缓存信息
        UserBean userBean = new UserBean();
        userBean.setUserBean(Integer.valueOf(user.getUser_id()),
                user.getRole(), user.getToken());
        UserManage.instance().setUserBean(userBean);

        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.setUserInfoBean(user.getUser_id(), user.getRole(), user.getAccount(), user.getName(),
                user.getPhotourl(), user.getBackground_path(), user.getPersonal_sign(),
                user.getMyFollow(), user.getMyfans(), user.getIs_follow(), user.getStatus(), "");
        //缓存User
        UserManage.instance().setUserInfoBean(userInfoBean);
    }

    /**
     * BIND_AUTO_CREATE starts PlayService if needed. The connection is kept in a field because
     * onDestroy must unbind with the same object.
     */
    private void bindService() {
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        serviceConnection = new PlayServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FloatWindowManager.getInstance().applyOrShowFloatWindow(this);
    }

    @Override
    protected void onDestroy() {
        if (serviceConnection != null)
            unbindService(serviceConnection);
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not reach the default handling; exit() decides whether the app quits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Play service connection
     */
    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playService = ((PlayService.PlayBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(getClass().getSimpleName(), "service disconnected");
        }
    }

    public void exit() {
        // Two presses must fall within 2000 ms. A press at 10000 ms shows the hint and stores
        // 10000; a second at 11500 ms (1500 apart) quits, while one at 12500 ms (2500 apart) shows
        // the hint again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), R.string.out_app, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            List<TemporaryMusicBean> mMusicList = AudioPlayer.get().getMusicList();
            // An empty playlist skips the save, so an earlier saved list stays in the table.
            if (mMusicList.size() > 0) {
                addAll(mMusicList);
            }
            QuitTimer.get().setOnTimerListener(null);
            finish();
            // Ends the whole process right after finish(), not only this activity.
            System.exit(0);
        }
    }

    /**
     * Replaces the saved playlist: all rows are deleted first, then one TemporaryMusicInfo per
     * bean is built in list order and all are written in one call.
     */
    private void addAll(List<TemporaryMusicBean> mMusicList) {

        TemporaryMusicOperation.deleteAll();
        List<TemporaryMusicInfo> listInfo = new ArrayList<>();
        for (int i = 0; i < mMusicList.size(); i++) {
            TemporaryMusicInfo info = new TemporaryMusicInfo();
            TemporaryMusicBean music = mMusicList.get(i);
            info.setId(music.getId());
            info.setResource_music_id(music.getResource_music_id());
            info.setName(music.getName());
            info.setMusic_path(music.getMusic_path());

            // Image path, content and cache path are copied only when non-null; otherwise the
            // entity keeps its default value.
            if (music.getImage_path() != null) {
                info.setImage_path(music.getImage_path());

            }
            if (music.getContent() != null) {
                info.setContent(music.getContent());

            }
            if (music.getCacheMusicPath() != null) {
                info.setCacheMusicPath(music.getCacheMusicPath());
            }
            listInfo.add(info);
        }
        TemporaryMusicOperation.addAll(listInfo);
    }
}
