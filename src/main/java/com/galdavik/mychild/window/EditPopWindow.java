/*
 * Builds the same full-screen bottom menu as BottomMenuPopupWindow but handles its three items
 * itself instead of through a listener. Camera and gallery each check permissions first; if any is
 * missing, it requests them and does nothing else, so the user taps again after granting. Both
 * start PictureSelector with PictureConfig.CHOOSE_REQUEST, which returns the picked media to the
 * activity's onActivityResult. The text item opens PublishedActive directly. Dismissal follows the
 * same animated, guarded pattern as the other bottom menus.
 */
package com.galdavik.mychild.window;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.PublishedActive;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * 发布动态的菜单：拍摄（照片或 11 秒以内的视频）、从相册选择（最多 9 个）、纯文字。
 * 拍摄和相册的结果以 requestCode PictureConfig.CHOOSE_REQUEST 回到 activity 的 onActivityResult，由它带着 "resources"
 * 打开 PublishedActive；纯文字直接打开 PublishedActive。
 */
public class EditPopWindow extends PopupWindow {
    private static final String[] ITEMS = {"拍摄", "从相册选择", "文字"};
    /**
     * Request code passed to requestPermissions; the grant result goes to the activity, and the
     * next tap simply checks again.
     */
    private static final int REQUEST_PERMISSION = 1;

    private final FragmentActivity activity;
    /**
     * Set while the slide-out is playing so that a second dismiss is ignored.
     */
    private boolean isDismiss = false;
    private final Animation animationIn;
    private final Animation animationOut;
    private final LinearLayout ll_root;

    public EditPopWindow(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_menu, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 背景不为 null 时，点外面和返回键才能关闭
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);

        animationIn = AnimationUtils.loadAnimation(activity, R.anim.up_in);
        animationOut = AnimationUtils.loadAnimation(activity, R.anim.down_out);
        ll_root = view.findViewById(R.id.popup_ll_root);
        LinearLayout ll_items = view.findViewById(R.id.popup_ll_items);
        for (int i = 0; i < ITEMS.length; i++) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.popup_menu_item, ll_items, false);
            item.setText(ITEMS[i]);
            final int position = i;
            item.setOnClickListener(v -> {
                // Closes at once, skipping the slide-out, before acting on the choice.
                EditPopWindow.super.dismiss();
                onItemClick(position);
            });
            ll_items.addView(item);
        }
        view.findViewById(R.id.popup_tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.popup_fl_content).setOnClickListener(v -> dismiss());
    }

    /**
     * 铺满屏幕，菜单从底部滑入
     */
    public void showMoreWindow(View anchor) {
        // The anchor supplies only the window; the menu fills the screen and rises from the
        // bottom.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        isDismiss = false;
        ll_root.startAnimation(animationIn);
    }

    private void onItemClick(int position) {
        // Positions follow ITEMS order: 0 camera, 1 gallery, 2 text; any other value does nothing.
        switch (position) {
            case 0://拍摄
                // The camera opens for both photos and videos, so audio recording is required
                // along with camera and storage.
                if (!hasPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                PictureSelector.create(activity)
                        .openCamera(PictureMimeType.ofAll())
                        .recordVideoSecond(11)
                        .forResult(PictureConfig.CHOOSE_REQUEST, "1");
                break;
            case 1://相册
                if (!hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                // The gallery allows up to 9 items in multiple mode, shows a camera tile and
                // limits videos to 3 to 11 seconds. compress(true) is why UploadService checks
                // isCompressed and sends the compressed file.
                PictureSelector.create(activity)
                        .openGallery(PictureMimeType.ofAll())
                        .maxSelectNum(9)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .isCamera(true)
                        .compress(true)
                        .recordVideoSecond(11)
                        .videoMinSecond(3)
                        .forResult(PictureConfig.CHOOSE_REQUEST, "1");
                break;
            case 2://文字
                // Text-only posts open PublishedActive with no resources.
                ActivityGoUtils.getInstance().readyGo(activity, PublishedActive.class);
                break;
        }
    }

    /**
     * 都已授权时返回 true；否则申请没有的权限并返回 false（授权后再点一次）
     */
    private boolean hasPermissions(String... permissions) {
        // Stops at the first missing permission but requests the whole set. Example: with camera
        // granted and audio denied, the loop passes CAMERA, fails on RECORD_AUDIO, requests all
        // three and returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * 菜单滑出后关闭；滑出过程中再次调用不处理
     */
    @Override
    public void dismiss() {
        if (isDismiss) {
            return;
        }
        isDismiss = true;
        ll_root.startAnimation(animationOut);
        // 动画时长过后真正关闭（不依赖动画回调，没绘制时也能关闭）
        ll_root.postDelayed(() -> {
            isDismiss = false;
            EditPopWindow.super.dismiss();
        }, animationOut.getDuration());
    }
}
