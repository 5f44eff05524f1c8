/*
 * Process-wide helper that resizes views in pixels by editing their layout params and applying
 * them again. Every setter goes through getParams, so a view with no params yet gets fresh
 * wrap_content ones before the new size is written.
 */
package com.galdavik.lib.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 设置 View 的宽高（px）
 */
public class ViewUtils {
    private static ViewUtils instance;

    private ViewUtils() {
    }

    public static ViewUtils instance() {
        if (instance == null) {
            synchronized (ViewUtils.class) {
                if (instance == null) {
                    instance = new ViewUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 设置宽和高
     */
    public void setViewWH(View view, int width, int height) {
        ViewGroup.LayoutParams params = getParams(view);
        params.width = width;
        params.height = height;
        // Setting the params again, even when the same object was edited in place, is what makes
        // the view request a new layout.
        view.setLayoutParams(params);
    }

    /**
     * 只设置宽
     */
    public void setViewW(View view, int width) {
        ViewGroup.LayoutParams params = getParams(view);
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * 只设置高
     */
    public void setViewH(View view, int height) {
        ViewGroup.LayoutParams params = getParams(view);
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 宽高都铺满父布局（全屏播放、单列图片等）
     */
    public void setViewAllScWH(View view) {
        setViewWH(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 宽高自适应图片，按图片比例调整
     */
    public void setViewAutoWH(ImageView imageView) {
        // With adjustViewBounds on and both sides wrap_content, the ImageView sizes itself to its
        // drawable's aspect ratio.
        imageView.setAdjustViewBounds(true);
        setViewWH(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ViewGroup.LayoutParams getParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent has no params; plain ViewGroup.LayoutParams are
        // created, which a parent may later convert to its own type.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }
}
