/* Stand-in for the unserved Banner 1.4.x (com.youth.banner:banner): only the members this project calls. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 轮播图的图片加载器：Banner 为每一页建一个 ImageView，交给它显示 setImages 里对应的那一项。
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
