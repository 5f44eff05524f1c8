/*
 * Runs a compose-post screen that takes text plus either up to nine images or one video, picked
 * with PictureSelector. The chosen media live in myPhotoResultBean, which comes from the launching
 * activity's extras or is rebuilt from a saved draft when an id is passed. status() reads the
 * first item's kind to show the text-only, image-grid or video layout. New picks arrive through
 * resEvent or the RxBus eventBus handler; each replaces the bean and calls status() again. Sending
 * hands everything to UploadService and finishes; backing out with content offers to save a draft
 * first.
 */
package com.galdavik.mychild.fragment.edit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awen.photo.photopick.bean.PhotoResultBean;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.util.Attribute;
import com.galdavik.lib.util.SizeUtils;
import com.galdavik.lib.util.SystemBarTintManager;
import com.galdavik.lib.util.TimeUtil;
import com.galdavik.lib.util.ViewUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.db.entity.Draft;
import com.galdavik.mychild.db.operation.DraftOperation;
import com.galdavik.mychild.floatwindow.FloatWindowManager;
import com.galdavik.mychild.photoPick.MyPhotoResultBean;
import com.galdavik.mychild.photoPick.PhotoPickConfig;
import com.galdavik.mychild.service.UploadService;
import com.galdavik.mychild.window.DraftPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PublishedFragment extends BaseMvpFragment implements View.OnClickListener, PhotoPickConfig.Builder.OnPhotoResultCallback {
    private RecyclerView recyclerView;
    private ImageView ib_add_res, iv_video, iv_delete_video, iv_start_video;
    private EditText ed_msg;
    private TextView tv_video_time, tv_set_private;
    private PicAdapter picAdapter;
    /**
     * Current selection that every layout and the adapter read; it is replaced wholesale, not
     * merged, whenever a new pick arrives.
     */
    private MyPhotoResultBean myPhotoResultBean = new MyPhotoResultBean();
    /**
     * Id of the draft being edited; 0 means none, so insertOrReplace leaves the draft id unset and
     * sending deletes nothing.
     */
    private Long id = 0L;
    /**
     * Starts private; tv_set_private toggles it, and sending encodes it as "1" or "0".
     */
    private boolean mIsPrivate = true;
    private RelativeLayout relative_video;

    /**
     * Mutable picker settings that addResources fills before each call to photo(), which reads
     * every field.
     */
    private class ResConfig {
        public int Type = 0;
        public int MaxSelectNum = 0;
        public int MinSelectNum = 0;
        public int ImageSpanCount = 3;
        public int SelectionMode = 1;
        public boolean PreviewImage = true;
        public boolean IsCamera = true;
        public boolean EnableCrop = false;
        public boolean Compress = false;
        public boolean PreviewEggs = true;

        public ResConfig() {

        }

        /**
         * Arguments follow the field order, so callers pass ten positional values.
         */
        public void setValue(int type, int maxSelectNum, int minSelectNum, int imageSpanCount,
                             int selectionMode, boolean previewImage, boolean isCamera, boolean enableCrop,
                             boolean compress, boolean previewEggs) {
            this.Type = type;
            this.MaxSelectNum = maxSelectNum;
            this.MinSelectNum = minSelectNum;
            this.ImageSpanCount = imageSpanCount;
            this.SelectionMode = selectionMode;
            this.PreviewImage = previewImage;
            this.IsCamera = isCamera;
            this.EnableCrop = enableCrop;
            this.Compress = compress;
            this.PreviewEggs = previewEggs;
        }
    }

    /**
     * The arguments bundle stays empty; initBundel reads its input from the host activity's intent
     * instead.
     */
    public static PublishedFragment newInstance() {
        Bundle bundle = new Bundle();
        PublishedFragment fragment = new PublishedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Nothing is read here, since input comes from the activity intent in initBundel.
     */
    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_published;
    }

    /**
     * Playback is flagged off and the floating window shown again each time the screen resumes,
     * undoing the hide done before the external video player opens.
     */
    public void onResume() {
        super.onResume();
        FloatWindowManager.getInstance().setPlayVideo(false);
        FloatWindowManager.getInstance().show();
    }

    /**
     * Only these four views get click listeners here; grid cells wire their own listeners in
     * PicAdapter.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        ib_add_res = (ImageView) view.findViewById(R.id.ib_add_res);
        iv_video = (ImageView) view.findViewById(R.id.iv_video);
        iv_delete_video = (ImageView) view.findViewById(R.id.iv_delete_video);
        iv_start_video = (ImageView) view.findViewById(R.id.iv_start_video);
        tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
        tv_set_private = (TextView) view.findViewById(R.id.tv_set_private);
        relative_video = (RelativeLayout) view.findViewById(R.id.relative_video);
        ed_msg = (EditText) view.findViewById(R.id.ed_msg);

        ib_add_res.setOnClickListener(this);
        iv_start_video.setOnClickListener(this);
        iv_delete_video.setOnClickListener(this);
        tv_set_private.setOnClickListener(this);
    }

    /**
     * Sizes iv_video to Attribute.x minus 28dp, keeping the first item's aspect ratio; with a
     * target width of 1000 and a 1920x1080 video, height is 1080/1920*1000 = 562. If either
     * dimension is 0, only the width is set.
     */
    private void setVideoSize() {
        // Returns early on an empty list, since get(0) below needs an item.
        if (myPhotoResultBean.getPhotoLists().size() < 1) return;
        int width_one = (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 28));
        int width = myPhotoResultBean.getPhotoLists().get(0).getWidth();
        int height = myPhotoResultBean.getPhotoLists().get(0).getHeight();
        if (width != 0 && height != 0) {
            int heigth_one = (int) (((float) height / (float) width * width_one));
            ViewUtils.instance().setViewWH(iv_video, width_one, heigth_one);
        } else {
            ViewUtils.instance().setViewW(iv_video, width_one);
        }
    }

    /**
     * RxBus registration is guarded so a repeated call does not subscribe twice; onDestroy undoes
     * it.
     */
    @Override
    protected void initLogic() {

        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        // The popup is created once and reused for every back press.
        DraftPopupWindow window = new DraftPopupWindow(_mActivity);
        initBundel();
        showBackButton(R.mipmap.icon_black_back, view -> {
            // With blank text and no media there is nothing to keep, so the screen closes without
            // asking.
            if (ed_msg.getText().toString().trim().equals("") && myPhotoResultBean.getPhotoLists().size()<1){
                _mActivity.finish();
                return;
            }
            window.showAsDropDown(view);
            // The listener is set on every back press, replacing the previous one; option 0 saves
            // a draft and sets result 991, option 1 discards, and both finish.
            window.setOnItemClickListener(position -> {
                switch (position) {
                    case 0:
                        insertOrReplace();
                        _mActivity.setResult(991);
                        break;
                    case 1:
                        break;
                }
                _mActivity.finish();
            });
        });
        setTitle(R.string.send_mood);
    }

    /**
     * Builds comma-joined paths and types in step, using the compressed path when an item was
     * compressed. Two items a.jpg and b.jpg build ",a.jpg,b.jpg", trimmed to "a.jpg,b.jpg".
     */
    private void insertOrReplace() {

        String paths = "";
        String types = "";
        for (LocalMedia localMedia : myPhotoResultBean.getPhotoLists()) {
            if (localMedia.isCompressed()) {
                paths += "," + localMedia.getCompressPath();
                types += "," + localMedia.getPictureType();
            } else {
                paths += "," + localMedia.getPath();
                types += "," + localMedia.getPictureType();
            }
        }
        // Both strings are either empty or start with a comma, as each loop pass appends to both;
        // an empty list stores "" for each.
        if (paths.length() > 0 && types.length() > 0) {
            paths = paths.substring(1, paths.length());
            types = types.substring(1, types.length());
        }
        TimeUtil timeUtil = new TimeUtil();
        // Saved as 0 for text only, or the first item's kind from pictureToVideo.
        int type = getResourceType();
        String content = ed_msg.getText().toString().trim();
        Draft draft = new Draft();
        // The id is set only when editing a loaded draft, so a new post saves without one.
        if (id != 0) draft.setId(id);
        draft.setContent(content);
        draft.setCreate_time(timeUtil.timeStamp());
        draft.setResources(paths);
        draft.setType("" + type);
        draft.setPictureType(types);
        DraftOperation.addOrUpdateDraft(draft);
    }

    /**
     * The draft, if any, must be loaded before status() reads the list. When the id is 0, the
     * "resources" parcelable from the intent becomes the initial selection.
     */
    private void initBundel() {
        Bundle bundle = _mActivity.getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getLong("id", 0L);
            if (id == 0)
                myPhotoResultBean = bundle.getParcelable("resources");
        }
        draftResourece();

        status();
    }

    /**
     * Rebuilds LocalMedia items by pairing the comma-split paths and types by index, which relies
     * on insertOrReplace having written both lists with equal counts.
     */
    private void draftResourece() {
        if (id != 0) {
            Draft draft = DraftOperation.queryDraft(id);
            ed_msg.setText(draft.getContent());
            // Splitting "" would yield one empty entry, so a text-only draft skips this and keeps
            // an empty list.
            if (!draft.getResources().equals("")) {
                String[] strings = draft.getResources().split(",");
                String[] type = draft.getPictureType().split(",");
                ArrayList<LocalMedia> list = new ArrayList<>();
                for (int i = 0; i < strings.length; i++) {
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPictureType(type[i]);
                    localMedia.setPath(strings[i]);
                    // Path and compress path both get the stored value, since insertOrReplace
                    // already saved the compressed path when one existed.
                    localMedia.setCompressPath(strings[i]);
                    list.add(localMedia);
                }
                myPhotoResultBean.setPhotoLists(list);
            }
        }
    }

    /**
     * The layout is chosen from the first item alone; addResources limits later picks to that
     * item's kind. Values other than 1 or 2 leave visibility unchanged.
     */
    private void status() {
        if (myPhotoResultBean.getPhotoLists().size() == 0) {
            statusTxt();
            return;
        }
        // 1 = image, 2 = video
        switch (PictureMimeType.pictureToVideo(myPhotoResultBean.getPhotoLists().get(0).getPictureType())) {
            case 1:
                statusImage();
                break;
            case 2:
                statusVideo();
                break;
        }
    }

    /**
     * Hides both the grid and the video panel for a post with only text.
     */
    private void statusTxt() {
        recyclerView.setVisibility(View.GONE);
        relative_video.setVisibility(View.GONE);
    }

    /**
     * Shows the grid and hides the video panel, then builds or refreshes the adapter.
     */
    private void statusImage() {
        recyclerView.setVisibility(View.VISIBLE);
        relative_video.setVisibility(View.GONE);
        initAdapter();
    }

    /**
     * The thumbnail load is skipped while the activity is finishing; the label shows the first
     * item's duration formatted by DateUtils.timeParse.
     */
    private void statusVideo() {
        recyclerView.setVisibility(View.GONE);
        relative_video.setVisibility(View.VISIBLE);
        setVideoSize();
        if (!_mActivity.isFinishing()) {
            Glide.with(_mActivity).load(myPhotoResultBean.getPhotoLists().get(0).getPath()).into(iv_video);
        }
        tv_video_time.setText(DateUtils.timeParse(myPhotoResultBean.getPhotoLists().get(0).getDuration()));
    }

    /**
     * The three-column grid and adapter are created once; later calls only notify, as the adapter
     * reads myPhotoResultBean directly and so sees a replaced bean.
     */
    public void initAdapter() {
        if (picAdapter == null) {
            GridLayoutManager manager = new GridLayoutManager(_mActivity,
                    3);
            recyclerView.setLayoutManager(manager);
            picAdapter = new PicAdapter();
            recyclerView.setAdapter(picAdapter);

        } else {
            picAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Tints the status bar on API 19 and above, then sets its light or dark mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void immersionInit() {
        if (Build.VERSION.SDK_INT >= 19) {
            SystemBarTintManager barTintManager = new SystemBarTintManager(_mActivity);
            barTintManager.setStatusBarTintEnabled(true);
            barTintManager.setStatusBarTintResource(R.color.colorPrimary);

            //设置深色还是浅色
            boolean b = barTintManager.StatusBarLightMode(_mActivity);
            barTintManager.StatusBarDarkMode(_mActivity, b);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_published, menu);
    }

    /**
     * The toolbar becomes the support action bar and the options menu is enabled, so
     * menu_published and onOptionsItemSelected take effect.
     */
    @Override
    public void initToolBar() {
        super.initToolBar();
        ((AppCompatActivity) _mActivity).setSupportActionBar(getToolbar());
        setHasOptionsMenu(true);
    }

    /**
     * Asks the base fragment to show a toolbar.
     */
    public boolean showToolBar() {
        return true;
    }

    public int getToolBarResId() {
        return super.getToolBarResId();
    }

    /**
     * Returns 0 for an empty list, else the first item's kind (1 image, 2 video).
     */
    private int getResourceType() {
        return myPhotoResultBean.getPhotoLists().size() > 0 ? PictureMimeType.pictureToVideo(myPhotoResultBean.getPhotoLists().get(0).getPictureType()) : 0;
    }

    /**
     * The send action passes text, user id, token, privacy flag, kind and the whole selection to
     * UploadService, deletes a loaded draft, sets result 991 and closes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send:
                int type = getResourceType();
                String msg = ed_msg.getText().toString().trim();

                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                bundle.putString("user_id", "" + UserManage.instance().getUserBean().getId());
                bundle.putString("is_private", mIsPrivate ? "1" : "0");
                bundle.putString("resources_type", "" + type);
                bundle.putString("token", UserManage.instance().getUserBean().getToken());
                bundle.putParcelable("resources", myPhotoResultBean);

                Intent intent = new Intent(_mActivity, UploadService.class);
                intent.putExtras(bundle);
                // From Android 8.0, a service started from the app needs startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    _mActivity.startForegroundService(intent);
                } else {
                    _mActivity.startService(intent);
                }

                if (id != 0) {
                    DraftOperation.deleteDraft(id);
                }
                _mActivity.setResult(991);
                _mActivity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the picked images in a grid, with a trailing add cell while fewer than nine are
     * picked.
     */
    private class PicAdapter extends RecyclerView.Adapter<PicAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(_mActivity)
                    .inflate(R.layout.item_edit_pic, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each cell is square, with side (Attribute.x minus 37dp) / 3; if Attribute.x is 1080
            // and 37dp is 111px, the side is 969/3 = 323.
            ViewUtils.instance().setViewWH(holder.iv_pic, (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 37)) / 3, (int) (Attribute.x - SizeUtils.dp2px(_mActivity, 37)) / 3);
            // Position equal to size is the trailing add cell, which exists only below nine items
            // and has no delete button.
            if (position == myPhotoResultBean.getPhotoLists().size()) {
                holder.iv_pic.setImageResource(R.drawable.addimg);
                holder.ib_delete.setVisibility(View.GONE);
            } else {
                if (!_mActivity.isFinishing()) {
                    Glide.with(_mActivity).load(myPhotoResultBean.getPhotoLists().get(position).getPath()).into(holder.iv_pic);
                }
                // Tagging the LocalMedia lets delete remove that object, not whatever item the
                // position now holds.
                holder.ib_delete.setTag(myPhotoResultBean.getPhotoLists().get(position));
                holder.ib_delete.setVisibility(View.VISIBLE);
            }
            // Tapping any cell, including an existing image, reopens the picker with the current
            // selection.
            holder.iv_pic.setOnClickListener(view -> addResources());
            holder.ib_delete.setOnClickListener(view -> {
                LocalMedia localMedia = (LocalMedia) view.getTag();

                myPhotoResultBean.getPhotoLists().remove(localMedia);

                // Refreshes the grid; when the last image is removed the item count becomes 0, so
                // the add cell disappears too.
                initAdapter();
            });
        }

        /**
         * Launches an activity for a result, ignoring taps that DoubleUtils reports as a fast
         * double click.
         */
        protected void startActivity(Class c, Bundle bundle, int requestCode) {
            if (!DoubleUtils.isFastDoubleClick()) {
                Intent intent = new Intent();
                intent.setClass(_mActivity, c);
                intent.putExtras(bundle);
                startActivityForResult(intent, requestCode);
            }
        }

        /**
         * Holds the image and delete button for each grid cell.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_pic;
            ImageButton ib_delete;

            public ViewHolder(View view) {
                super(view);
                iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
                ib_delete = (ImageButton) view.findViewById(R.id.ib_delete);

            }
        }

        /**
         * Item count is 0 when empty, size + 1 below nine, and size from nine up; 4 images give 5
         * cells, 9 give 9.
         */
        @Override
        public int getItemCount() {
            return (myPhotoResultBean != null && myPhotoResultBean.getPhotoLists().size() != 0) ?
                    (myPhotoResultBean.getPhotoLists().size() < 9 ? myPhotoResultBean.getPhotoLists().size() + 1 : myPhotoResultBean.getPhotoLists().size()) : 0;
        }
    }

    /**
     * No presenter is set up for this screen.
     */
    @Override
    public void initPresenter() {

    }

    /**
     * Shared settings for the next photo() call, overwritten by each addResources call.
     */
    private ResConfig mConfig = new ResConfig();

    /**
     * Opens the gallery with mConfig's settings plus fixed video and compression limits,
     * pre-checking the given items and using the PictureConfig.CHOOSE_REQUEST request code.
     */
    private void photo(List<LocalMedia> selectionMedias) {
        PictureSelector.create(_mActivity)
                .openGallery(mConfig.Type)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(mConfig.MaxSelectNum)// 最大图片选择数量 int
                .minSelectNum(mConfig.MinSelectNum)// 最小选择数量 int
                .imageSpanCount(mConfig.ImageSpanCount)// 每行显示个数 int
                .selectionMode(mConfig.SelectionMode)// 多选 or 单选
                .previewImage(mConfig.PreviewImage)// 是否可预览图片 true or false
                .isCamera(mConfig.IsCamera)// 是否显示拍照按钮 true or false
                .enableCrop(mConfig.EnableCrop)// 是否裁剪 true or false
                .compress(mConfig.Compress)// 是否压缩 true or false
                .previewEggs(mConfig.PreviewEggs)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .selectionMedia(selectionMedias)// 是否传入已选图片 List<LocalMedia> list
                .recordVideoSecond(11)//录制视频秒数 int
                .videoMinSecond(3)
                .minimumCompressSize(1024)
                .forResult(PictureConfig.CHOOSE_REQUEST, "2");//结果回调onActivityResult code
    }

    /**
     * An empty selection allows any media, up to nine, in mode 2 with compression on. After that
     * the first item's kind locks the picker: images keep nine in mode 2, while a video allows one
     * in mode 1 with compression off.
     */
    private void addResources() {
        if (myPhotoResultBean.getPhotoLists().size() == 0) {
            mConfig.setValue(PictureMimeType.ofAll(), 9, 0, 3, 2,
                    true, true, false, true, true);
            photo(myPhotoResultBean.getPhotoLists());
            return;
        }
        // 1 = image, 2 = video
        switch (PictureMimeType.pictureToVideo(myPhotoResultBean.getPhotoLists().get(0).getPictureType())) {
            case 1:
                mConfig.setValue(PictureMimeType.ofImage(), 9, 0, 3, 2,
                        true, true, false, true, true);
                photo(myPhotoResultBean.getPhotoLists());
                break;
            case 2:
                mConfig.setValue(PictureMimeType.ofVideo(), 1, 0, 3, 1,
                        true, true, false, false, true);
                photo(myPhotoResultBean.getPhotoLists());
                break;
        }
    }

    /**
     * Handles only events whose what is 2774, on the main thread; the list is cast to ArrayList,
     * so the sender must supply one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity eventEntity) {
        if (eventEntity.what == 2774) {
            List<LocalMedia> selectList = eventEntity.medias;
            // A new bean is made instead of changing the old one, so the adapter and status() see
            // only the new pick.
            myPhotoResultBean = new MyPhotoResultBean();
            myPhotoResultBean.setPhotoLists((ArrayList<LocalMedia>) selectList);
            status();
        }
    }

    /**
     * Base-class events are ignored here.
     */
    @Override
    protected void EventBean(BaseEventBusBean baseEventBusBean) {

    }

    /**
     * Unregisters from RxBus before the base teardown so no event reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Reads the picker's result from the given Intent and applies it as eventBus does.
     */
    public void resEvent(Intent data) {
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        myPhotoResultBean = new MyPhotoResultBean();
        myPhotoResultBean.setPhotoLists((ArrayList<LocalMedia>) selectList);
        status();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_add_res:
                addResources();
                break;
            case R.id.iv_start_video:
                // Playback is flagged and the floating window hidden before the external player
                // opens; onResume reverses both.
                FloatWindowManager.getInstance().setPlayVideo(true);
                FloatWindowManager.getInstance().hide();

                PictureSelector.create(_mActivity).externalPictureVideo(myPhotoResultBean.getPhotoLists().get(0).getPath());
                break;
            case R.id.iv_delete_video:
                // The video layout holds only one item, so removing index 0 empties the list;
                // statusTxt then hides both panels without calling status().
                myPhotoResultBean.getPhotoLists().remove(0);
                statusTxt();
                break;
            case R.id.tv_set_private:
                mIsPrivate = !mIsPrivate;
                // The icon and label are updated after the flag flips, so the label shows the new
                // state; the click is then logged with a fixed label.
                if (!mIsPrivate) {
                    Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_public);
                    tv_set_private.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    tv_set_private.setText(R.string.txt_public);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(_mActivity, R.mipmap.icon_private);
                    tv_set_private.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    tv_set_private.setText(R.string.txt_private);
                }
                setLeancloudClick("编辑-文字-公开/私密");
                break;
        }
    }

    /**
     * Required by the callback interface but left empty; picks arrive through resEvent and
     * eventBus.
     */
    @Override
    public void onResult(PhotoResultBean results) {

    }
}
