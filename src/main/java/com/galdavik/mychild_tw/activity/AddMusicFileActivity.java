/*
 * Lets the user name a new song sheet or rename an existing one, then sends the change to the
 * server through a Volley queue. The "from" extra picks the mode: 1 creates and any other value
 * renames the sheet given by the "id" extra. On a 200 result it signals
 * MusicFileListLikeFragment.refresh and closes. Otherwise the server's description is shown. The
 * progress dialog is dismissed on every outcome.
 */
package com.galdavik.mychild_tw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.dialog.ProgressDialog;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.fragment.fm.MusicFileListLikeFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMusicFileActivity extends AppCompatActivity {

    private static final String TAG = "AddMusicFileActivity";
    EditText etFileName;
    /**
     * Mode read from the "from" extra, defaulting to 1. Value 1 means create, and anything else
     * means rename.
     */
    int type;
    private String songName;
    /**
     * Starts as "0", but initView overwrites it with the "id" extra, which is null when that extra
     * is absent.
     */
    private String songSheetId = "0";
    TextView tvTitle;
    protected Gson gson;
    protected ProgressDialog progressDialog;
    protected JsonHandlerUtils jsonHandlerUtils;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_music_file);
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont() ? R.color.theme : R.color.white)
                .fitsSystemWindows(true).statusBarDarkFont(true)
                .init();
        jsonHandlerUtils = new JsonHandlerUtils();
        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        // Created once here and stopped in onDestroy, so both request methods share it.
        requestQueue = Volley.newRequestQueue(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so queued requests are not processed after the screen is
        // gone.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initView() {
        etFileName = (EditText) findViewById(R.id.et_add_music_file);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        type = getIntent().getIntExtra("from", 1);
        songSheetId = getIntent().getStringExtra("id");
        songName = getIntent().getStringExtra("name");
        // Prefills the field only when a name was passed, as in the rename flow. Otherwise the
        // field starts empty.
        if (!TextUtils.isEmpty(songName)) {
            etFileName.setText(songName);
        }
        findViewById(R.id.left_img_iv).setOnClickListener(view -> finish());
        findViewById(R.id.tv_finish).setOnClickListener(view -> {
            String fileName = etFileName.getText().toString().trim();
            // The text is trimmed first, so a name of only spaces counts as empty and is rejected
            // with a toast.
            if (fileName.length() < 1) {
                ToastUtils.show(R.string.input_music_file_name);
                return;
            }
            if (type == 1) {
                addMusicFile(fileName);
            } else {
                changeMusicFile(fileName, songSheetId);
            }
        });
    }

    private void addMusicFile(String fileName) {
        // Guards against showing the dialog twice if the button is tapped again while it is
        // already up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetAdd");
            jsonObject.put("name", fileName);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        // The request URL is the HTTPREQUEST base followed by whatever HttpClient.getUrlWithV2
        // builds from the action and name.
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            // Only result code 200 counts as success. Posting 1 tells the list screen to reload
            // before this screen finishes.
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                MusicFileListLikeFragment.refresh.postValue(1);
                finish();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        requestQueue.add(request);
    }

    /**
     * Mirrors addMusicFile, but sends the "songSheetUpdate" action with the sheet id. Its success
     * and failure handling is the same.
     */
    private void changeMusicFile(String fileName, String songSheetId) {
        // Shows the dialog without the isShowing check that addMusicFile makes.
        progressDialog.show();
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "songSheetUpdate");
            jsonObject.put("name", fileName);
            jsonObject.put("song_sheet_id", songSheetId);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
            return;
        }
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        MyRequest request = new MyRequest(url, response -> {
            if (jsonHandlerUtils.getResultCode(response) == 200) {
                MusicFileListLikeFragment.refresh.postValue(1);
                finish();
            } else {
                ToastUtils.show(jsonHandlerUtils.toDescription(response));
            }
            progressDialog.dismiss();
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            progressDialog.dismiss();
        });
        requestQueue.add(request);
    }
}
