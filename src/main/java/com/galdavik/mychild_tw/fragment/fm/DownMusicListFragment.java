/*
 * Lists the music downloaded to the device and lets the user play it, queue it, open its file
 * list, or delete it. A pull-to-refresh, started automatically in initView, runs initData: it
 * rebuilds downMusicInfoList from database records whose MP3 still exists on disk. When online, it
 * then asks the server, through a fmCanListen request, which bought music ids the user still owns,
 * and checkData drops the rest. Every load path ends in initAdapter, which creates or refreshes
 * the adapter, hides the progress dialog, updates the count and passes the list to AppCache. The
 * toolbar's right button toggles an edit mode whose check boxes are tracked by row position in the
 * static isSelected map.
 */
package com.galdavik.mychild_tw.fragment.fm;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.base.BaseMyQuickAdapter;
import com.galdavik.lib.base.BaseViewHolder;
import com.galdavik.lib.bean.FmCanListenBean;
import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.myinterface.PlayTagCallback;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.NetworkUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.IndexActive;
import com.galdavik.mychild_tw.activity.LoginActive;
import com.galdavik.mychild_tw.activity.MusicPlayActive;
import com.galdavik.mychild_tw.activity.OpMusicFileListActive;
import com.galdavik.mychild_tw.application.AppCache;
import com.galdavik.mychild_tw.db.entity.DownMusicInfo;
import com.galdavik.mychild_tw.db.operation.DownMusicInfoOperation;
import com.galdavik.mychild_tw.music.AESUtils;
import com.galdavik.mychild_tw.music.service.AudioPlayer;
import com.galdavik.mychild_tw.window.MusicPopupWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownMusicListFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshListener {

    public static final String TAG="DownMusicListFragment";

    private DownMusicAdapter downMusicAdapter;
    private SmartRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private TextView tv_play_all,tv_total_num;
    private LinearLayout line_not_two;
    private TextView tv_tips;
    private TextView tv_toolbar_right;

    /**
     * Set per database record inside cachedMusicList's loop and reset before each record, so its
     * value only means something within that loop.
     */
    static boolean isCached = false;

    /**
     * Row positions in this list are the keys of isSelected, and initAdapter hands this same list
     * to AppCache, so it is only ever changed in place.
     */
    private List<DownMusicInfo>  downMusicInfoList =new ArrayList<>();
    private MusicPopupWindow musicPopupWindow;

    /**
     * cachedMusicList keeps a database record only if a file named FileUtils.getMp3FileName("",
     * name) exists directly in this directory.
     */
    final String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DaGe/Musics";

    public static DownMusicListFragment newInstance(){
        Bundle args=new Bundle();
        DownMusicListFragment fragment=new DownMusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        tv_play_all = (TextView) view.findViewById(R.id.tv_play_all);
        line_not_two = (LinearLayout) view.findViewById(R.id.line_not_two);
        tv_total_num = (TextView) view.findViewById(R.id.tv_total_num);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        listenerEvent();
        // The refresh listener is registered in listenerEvent first, so this automatic refresh
        // reaches onRefresh and loads the list.
        swipeRefreshLayout.autoRefresh();
    }

    private void listenerEvent() {
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_play_all.setOnClickListener(this);
        // The callback lives in the InterfaceManage singleton; it only redraws once an adapter
        // exists, so a play-tag event before the first load does nothing.
        InterfaceManage.getInstance().setPlayTagCallback(new PlayTagCallback() {
            @Override
            public void onPlayTag(String func) {
                if(downMusicAdapter!=null){
                    initAdapter();
                }
            }
        });
    }

    /**
     * The first call sets up the layout manager, divider and an adapter bound to
     * downMusicInfoList; later calls only notify, so the divider is never added twice.
     */
    private void initAdapter(){
        if(downMusicAdapter ==null){
            recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
            recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity,DividerItemDecoration.VERTICAL));
            downMusicAdapter =new DownMusicAdapter(initItemLayout(),downMusicInfoList);
            recyclerView.setAdapter(downMusicAdapter);
        }else {
            downMusicAdapter.notifyDataSetChanged();
        }
        // Every load path ends here, so this dismisses the dialog shown by initData whether or not
        // the server was reached.
        progressDialog.dismiss();
        tv_total_num.setText("共 "+downMusicInfoList.size()+" 首");
        AppCache.get().setDownLoadList(downMusicInfoList);

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initLogic() {
        setTitle(R.string.have_down);
    }


    @Override
    public void initToolBar() {
        super.initToolBar();
        tv_toolbar_right = (TextView) getToolbar().getRootView().findViewById(R.id.tv_toolbar_right);
        tv_toolbar_right.setTextColor(ContextCompat.getColor(_mActivity, R.color.c_333333));
        // In browse mode (isStatus 0) this switches to edit mode, showing check boxes and
        // relabelling the button as delete; in edit mode it deletes the checked rows, and when
        // none are checked it only shows a toast.
        setRightTitle(_mActivity.getResources().getString(R.string.edit), view -> {
            if(isStatus==0) {
                //查看状态
                ((TextView) view).setText(_mActivity.getResources().getString(R.string.delete));
                isStatus = 1;
                initAdapter();
            }else {
                if(!delete()){
                    ToastUtils.show(getString(R.string.selected));
                }else {
                    ((TextView) view).setText(_mActivity.getResources().getString(R.string.edit));
                }
            }
        });
        // In edit mode, back leaves edit mode, unchecks every row and redraws instead of closing;
        // otherwise it finishes the host activity.
        showBackButton(R.mipmap.icon_black_back, view -> {
            if(isStatus==1){
                isStatus = 0;
                tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
                downMusicAdapter.initIsSelected();
                initAdapter();
            }else {
                _mActivity.finish();

            }
        });

    }


    /**
     * 删除
     */
    private boolean delete() {
        // Collects the rows whose isSelected entry is true; keys are row positions, so with three
        // rows and boxes 0 and 2 checked, entries 0 and 2 are taken.
        isStatus = 0;
        List<DownMusicInfo> downMusicInfoList1 = new ArrayList<>();
        for (int i = 0; i < isSelected.size(); i++) {
            if (isSelected.get(i)) {
                downMusicInfoList1.add(downMusicInfoList.get(i));
            }
        }
        if (downMusicInfoList1.size() < 1) {
            return false;
        }
        // deleteMusic also starts an automatic refresh that reloads from disk and database;
        // initAdapter below redraws at once with the edit state already cleared.
        deleteMusic(downMusicInfoList1);
        //当前需要刷新
        initAdapter();
        return true;
    }


    /**
     * 获取数据
     */
    private  void initData() {
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        // cachedMusicList returns a new list object, so its items are copied into
        // downMusicInfoList, which the adapter keeps using.
        downMusicInfoList.clear();
        downMusicInfoList.addAll(cachedMusicList());
        if(downMusicAdapter!=null){
            // isSelected is created in the adapter's constructor, so it is only reset once an
            // adapter exists; clearing first stops checks from the old list carrying over to new
            // positions.
            isSelected.clear();
            downMusicAdapter.initIsSelected();
        }
        // The refresh animation is ended here for the local load; the network path ends it again
        // when the response arrives.
        swipeRefreshLayout.finishRefresh();
        if(downMusicInfoList.size()<1){
            line_not_two.setVisibility(View.VISIBLE);
            tv_tips.setText(R.string.not_network_music);
        }else {
            line_not_two.setVisibility(View.GONE);
        }
        // Online, the list goes on to the server check, which ends in checkData or initAdapter;
        // offline, the local list is shown unchanged.
        if(NetworkUtils.isNetworkAvailable(_mActivity)){
            getfmCanListen();
        }else {
            initAdapter();
        }
    }

    /**
     * 删除已购买但不在用户资源中的音乐
     */
    private void checkData(){
        // Ids in buy_resource but not in user_resource are removed; with buy [a, b, c] and user
        // [a, c], getDiffrent gives [b] and every row whose getId() is b is deleted from database
        // and list.
        List<String> buyResource = fmCanListenBean.getBuy_resource().getMusic_ids();
        List<String> resource = fmCanListenBean.getUser_resource().getMusic_ids();
        List<String> needDeleteList = getDiffrent(buyResource,resource);
        for (String needDeleteId:needDeleteList){
            for (int j =  0; j< downMusicInfoList.size(); j++){
                if(needDeleteId.equals(downMusicInfoList.get(j).getId())) {
                    DownMusicInfoOperation.deleteMusic(downMusicInfoList.get(j).getResource_music_id(),downMusicInfoList.get(j).getName());
                    downMusicInfoList.remove(j);
                    // Stepping back after a removal makes the loop recheck index j, which now
                    // holds the next row, so two matching rows in a row are both removed.
                    j--;
                }
            }
        }
        initAdapter();
    }


    /**
     * 缓存目录的音乐
     */
    public List<DownMusicInfo> cachedMusicList(){
        // For each database record, the directory listing is searched for its MP3 name; records
        // with no file are deleted from the database and AppCache and left out of the result. A
        // missing directory returns an empty list without touching the database.
        List<DownMusicInfo> downMusicBeanList =new ArrayList<>();
        File musicDir=new File(localPath);
        isCached=false;
        if (!musicDir.exists()) {
            return downMusicBeanList;
        }
        File[] files = musicDir.listFiles();
        List<DownMusicInfo> downMusicBeans= DownMusicInfoOperation.queryMusicList();

        for(DownMusicInfo downMusicInfo:downMusicBeans){
            isCached=false;
            // If listFiles returns null, no record finds a file, so every record is treated as
            // missing and deleted.
            if(files!=null){
                for(File file:files){
                    Log.e(TAG,file.getName());
                    if(file.getName().equals(FileUtils.getMp3FileName("",downMusicInfo.getName()))){
                        isCached=true;
                        break;
                    }
                }
            }
            if(!isCached){
                // 文件已不存在，移除记录
                DownMusicInfoOperation.deleteMusic(downMusicInfo.getResource_music_id(),downMusicInfo.getName());
                AppCache.get().deleteDownMusic(downMusicInfo.getResource_music_id());
                continue;
            }
            downMusicBeanList.add(downMusicInfo);
        }

        return downMusicBeanList;
    }

    /**
     * Returns the elements of list1 that list2 does not contain, in list1's order and keeping
     * duplicates; each check is a linear List.contains scan.
     */
    public List<String> getDiffrent(List<String> list1, List<String> list2) {
        List<String> diff = new ArrayList<String>();
        for (String str : list1) {
            if (!list2.contains(str)) {
                diff.add(str);
            }
        }
        return diff;
    }

    /**
     * Static, so shared by every instance of this fragment; it stays null until the first
     * DownMusicAdapter is built, which is why initData checks the adapter first.
     */
    private static HashMap<Integer, Boolean> isSelected;
    /**
     * Key material passed to AESUtils.decryptVoice in decrypt.
     */
    private static final String seed = "YOUR_AES_SEED";
    /**
     * 0 means browsing and 1 means edit mode; convert reads it to show or hide each row's check
     * box.
     */
    private int isStatus = 0;
    /**
     * decrypt reads this file and writes the decrypted bytes back to the same path.
     */
    private File oldFile;
    private FileInputStream fis = null;
    private FileOutputStream fos = null;

    /**
     * Starts as an empty bean and is replaced only when a fmCanListen response returns code 200.
     */
    private FmCanListenBean fmCanListenBean = new FmCanListenBean();
    private RequestQueue mRequestQueue;

    /**
     * One Volley queue per fragment, built lazily on the application context; onDestroy stops and
     * clears it, so a later call would build a new one.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * 是否可以听
     */
    private void getfmCanListen() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "fmCanListen");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadmore();
            return;
        }
        // All calls share one request queue.
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST + HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url=" + url);
        requestQueue.add(new MyRequest(url,
                response -> {
                    // Code 200 parses the result into fmCanListenBean and prunes the list; any
                    // other code goes to tipsUtils.statusErr with the index and login activities,
                    // shows the server's description, and shows the unpruned list.
                    if (jsonHandlerUtils.getResultCode(response) == 200) {
                        fmCanListenBean = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                                new TypeToken<FmCanListenBean>() {
                                }.getType());
                        checkData();
                    } else {
                        tipsUtils.statusErr(jsonHandlerUtils.getResultCode(response), IndexActive.class, LoginActive.class);
                        ToastUtils.show(jsonHandlerUtils.toDescription(response));
                        initAdapter();
                    }
                    // Both branches end the refresh here; the error branch passes false to mark
                    // the refresh as failed.
                    swipeRefreshLayout.finishLoadmore();
                    swipeRefreshLayout.finishRefresh();
                },
                error -> {
                    ToastUtils.show(R.string.unknown_error);
                    initAdapter();
                    swipeRefreshLayout.finishRefresh(false);
                    swipeRefreshLayout.finishLoadmore();
                }));
    }

    /**
     * 删除音乐
     *
     * @param downMusicInfoList1
     */
    private void deleteMusic(List<DownMusicInfo> downMusicInfoList1) {
        // Deletes the records in one database batch and removes each one from AppCache's list by
        // object equality; the automatic refresh then runs onRefresh to rebuild the list.
        DownMusicInfoOperation.deleteBatch(downMusicInfoList1);
        for (DownMusicInfo downMusicInfo : downMusicInfoList1) {
            AppCache.get().getDownMusicInfoList().remove(downMusicInfo);
        }
        swipeRefreshLayout.autoRefresh();
    }


    @Override
    public void onPause() {
        setLeancloudPageName("下载");
        super.onPause();
    }

    @Override
    public void onResume() {
        setLeancloudPageName("下载");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue means requests still queued are no longer dispatched after the
        // fragment is gone.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play_all:
                addAll();
                break;
        }
    }

    /**
     * Each row is converted with AppCache.joinObject and the whole list goes to AudioPlayer in one
     * AddAll call; the dialog brackets this work on the calling thread.
     */
    private void addAll() {
        progressDialog.show();
        List<TemporaryMusicBean> temporaryMusicBeanList=new ArrayList<>();
        for (int i = 0; i< downMusicInfoList.size(); i++){
            temporaryMusicBeanList.add(AppCache.get().joinObject(downMusicInfoList.get(i)));
        }
        AudioPlayer.get().AddAll(temporaryMusicBeanList);
        progressDialog.dismiss();
        ToastUtils.show(R.string.ok_add);
    }

    private void showPopupWindow(View v) {
        musicPopupWindow.showAsDropDown(v);
        musicPopupWindow.setOnItemClickListener(position -> {
            // The row position was stored as the menu button's tag in convert, so the row is
            // looked up when an option is chosen.
            int i = (int) v.getTag();
            DownMusicInfo downMusicInfo = downMusicInfoList.get(i);
            switch (position) {
                case 0:
                    //添加下一首
                    TemporaryMusicBean temporaryMusicBean = AppCache.get().joinObject(downMusicInfo);
                    AudioPlayer.get().addNext(temporaryMusicBean);
                    break;
                case 1:
                    //操作文件列表
                    Bundle bundle = new Bundle();
                    bundle.putString("music_id",downMusicInfo.getResource_music_id());
                    ActivityGoUtils.getInstance().readyGo(_mActivity, OpMusicFileListActive.class,bundle);
                    break;
                case 2:
                    //删除
                    if (DownMusicInfoOperation.deleteMusic(downMusicInfo.getResource_music_id(),downMusicInfo.getName())) {
                        downMusicAdapter.remove(i);
                        downMusicInfoList.remove(downMusicInfo);
                        AppCache.get().getDownMusicInfoList().remove(downMusicInfo);
                    }
                    break;
            }
        });
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.ac_down_music_list;
    }

    private int initItemLayout() {
        return R.layout.item_down_music_list;
    }

    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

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
    public boolean showToolBar() {
        return true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always returns to browse mode and resets the toolbar label, if the toolbar has
        // been built.
        isStatus = 0;
        if(tv_toolbar_right!=null) {
            tv_toolbar_right.setText(_mActivity.getResources().getString(R.string.edit));
        }
        // Passing the list to its own removeAll empties it; initData clears it again before
        // refilling.
        downMusicInfoList.removeAll(downMusicInfoList);
        initData();
    }

    private void decrypt(DownMusicInfo musicInfo) {
        // Only records marked "1" are decrypted; the whole file is read into a buffer of the
        // file's length, decrypted with the seed and written back over itself.
        if(musicInfo.getEncryptStatus().equals("1")){
            boolean result = true;
            byte[] content = new byte[(int) oldFile.length()];
            try {
                fis = new FileInputStream(oldFile);
                fis.read(content);
                content = AESUtils.decryptVoice(seed, content);
                // The output stream is opened only after the content is in memory, because opening
                // it truncates the file; if reading or decrypting throws, the file is never opened
                // for writing and stays unchanged.
                fos = new FileOutputStream(oldFile);
                fos.write(content);
            } catch (FileNotFoundException e) {
                result = false;
                e.printStackTrace();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any exception above marks failure, and the status becomes "0" only after a
            // successful write.
            if (result) {
                Toast.makeText(getContext(), "解密成功", Toast.LENGTH_SHORT).show();
                musicInfo.setEncryptStatus("0");
            } else {
                Toast.makeText(getContext(), "解密失败", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getContext(), "已解密", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a dataRecord request built from the given id, data type, record type and append
     * fields; the response is only logged and errors are ignored, so callers never wait on it.
     */
    public void clickTimes(String resource_music_id,String resourceType,String tag,String append_param,String append_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "dataRecord");
            jsonObject.put("id", resource_music_id);
            jsonObject.put("data_type",resourceType);
            jsonObject.put("record_type",tag);
            jsonObject.put("append_param",append_param);
            jsonObject.put("append_id",append_id);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestQueue requestQueue = getRequestQueue();
        String url = HttpClient.HTTPREQUEST +  HttpClient.getUrlWithV2(jsonObject);
        Log.e(TAG, "url:" + url);
        requestQueue.add(new MyRequest(url,
                response -> {
                    Log.e(TAG,"response:"+response);
                },
                error -> {
                }));
    }

    /**
     * The adapter's data list is downMusicInfoList itself, so initIsSelected and the outer methods
     * index the same rows.
     */
    class DownMusicAdapter extends BaseMyQuickAdapter<DownMusicInfo, BaseViewHolder> {

        /**
         * Each new adapter replaces the static isSelected map with a fresh one, creates the row
         * menu popup when the activity exists, and marks every row unchecked.
         */
        public DownMusicAdapter(int layoutResId, List<DownMusicInfo> data) {
            super(layoutResId, data);
            isSelected = new HashMap<>();
            if(_mActivity!=null){
                musicPopupWindow=new MusicPopupWindow(_mActivity);
            }
            initIsSelected();
        }
        /**
         * 初始化所有checkBox的状态
         */
        public void initIsSelected() {
            for (int i = 0; i < downMusicInfoList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        /**
         * 获取当前所选的状态isSelected
         */
        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        protected void convert(BaseViewHolder helper, final DownMusicInfo item, final int position) {
            AppCompatCheckBox checkBox=helper.getView(R.id.checkbox);
            ImageView ivImg=helper.getView(R.id.iv_img);

            // No image request is started while the host activity is finishing.
            if(!_mActivity.isFinishing()){
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(_mActivity,4));
                Glide.with(_mActivity).load(item.getCoverFile()).apply(requestOptions).into(ivImg);
            }

            helper.setVisible(R.id.tv_type, false);

            // The old listener is removed before setChecked, otherwise restoring this row's state
            // on a recycled view would write it into the map under the previous listener's
            // position.
            checkBox.setOnCheckedChangeListener(null);
            // get returns a Boolean that is unboxed here, so isSelected must hold an entry for
            // every row position, which initIsSelected provides.
            checkBox.setChecked(getIsSelected().get(position));
            checkBox.setVisibility(isStatus == 1 ? View.VISIBLE : View.GONE);
            helper.setText(R.id.tv_name,item.getName());

            helper.setGone(R.id.iv_down_mark,false);
            ImageButton but=helper.getView(R.id.ib_menu);
            but.setTag(position);
            but.setOnClickListener(view -> showPopupWindow(view));

            // The listener captures this row's position, so toggling the box records the choice
            // under that key.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> isSelected.put(position, isChecked));
            helper.getConvertView().setOnClickListener(view -> {
                //播放记录
                clickTimes(item.getId(),"resource_music","play","","");

                // If nothing is playing or another track is, any queued copy is removed and the
                // row is put first and played; with queue [x, y, item], the result is [item, x, y]
                // and play(0). If this track is already playing, only info is updated and playback
                // is not restarted.
                if(AudioPlayer.get().getPlayMusic()==null||!AudioPlayer.get().getPlayMusic().getResource_music_id().equals(item.getResource_music_id())){
                    for(int i=0;i<AudioPlayer.get().getTemporaryMusicBeanList().size();i++){
                        if(AudioPlayer.get().getTemporaryMusicBeanList().get(i).getResource_music_id().equals(item.getResource_music_id())){
                            AudioPlayer.get().getTemporaryMusicBeanList().remove(i);
                            break;
                        }
                    }
                    AudioPlayer.get().getTemporaryMusicBeanList().add(0,AppCache.get().joinObject(item));
                    AudioPlayer.get().info=item;
                    AudioPlayer.get().play(0); //直接播放
                }else {
                    AudioPlayer.get().info=item;
                }
                // The player screen opens in both cases.
                ActivityGoUtils.getInstance().readyGo(_mActivity, MusicPlayActive.class);
            });

        }
    }
}
