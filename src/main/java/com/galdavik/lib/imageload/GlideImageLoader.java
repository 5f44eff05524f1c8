package com.galdavik.lib.imageload;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader. The path is cast to String in the last step, so callers must pass a String
 * path.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
        Picasso.with(context).load(path.toString()).into(imageView);
        imageView.setImageURI(Uri.parse((String) path));
    }
}
