/*
 * Shows a full-screen, swipeable gallery of the images passed in the launching intent and keeps a
 * "current/total" counter in step with it. initView reads the "imageUrls" string list and the
 * "position" int extras. When both are usable it installs ImageScaleAdapter, jumps to the starting
 * page and registers a page listener that rewrites the counter. The adapter builds one
 * ZoomImageView per page and loads it with Glide, either from a URL string or from a local file.
 * The back row finishes the activity.
 */
package com.galdavik.mychild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galdavik.mychild.R;
import com.galdavik.mychild.music.ZoomImageView;

import java.io.File;
import java.util.ArrayList;

public class BannerBigPicActivity extends AppCompatActivity {
    private ViewPager iamge_scale_pager;
    /**
     * Set once from the intent in initView. The adapter and the page listener both read it, and
     * both are attached only after it has passed the null and empty check.
     */
    private ArrayList<String> imageUrls;
    private TextView image_scale_text;
    private LinearLayout mLLBack;
    /**
     * Zero-based starting page taken from the intent; -1 marks a missing extra.
     */
    private int position;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_banner_big_pic);
        initView();
    }

    private void initView() {
        this.iamge_scale_pager = (ViewPager) findViewById(R.id.iamge_scale_pager);
        this.image_scale_text = (TextView) findViewById(R.id.image_scale_text);
        this.mLLBack = (LinearLayout) findViewById(R.id.ll_back);
        this.mLLBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BannerBigPicActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        this.imageUrls = intent.getStringArrayListExtra("imageUrls");
        this.position = intent.getIntExtra("position", -1);
        // With a null or empty list, or no position, the method returns before any adapter is set,
        // which leaves the pager empty and the counter untouched.
        if (this.imageUrls == null || this.imageUrls.size() <= 0 || this.position == -1) {
            return;
        }
        // The counter is one-based: position 0 in a list of 5 shows "1/5".
        this.image_scale_text.setText((this.position + 1) + "/" + this.imageUrls.size());
        this.iamge_scale_pager.setAdapter(new ImageScaleAdapter());
        // Passing false jumps straight to the starting page without the smooth-scroll animation.
        this.iamge_scale_pager.setCurrentItem(this.position, false);
        this.iamge_scale_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                BannerBigPicActivity.this.image_scale_text.setText((position + 1) + "/" + BannerBigPicActivity.this.imageUrls.size());
            }
        });
    }

    private class ImageScaleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return BannerBigPicActivity.this.imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == obj;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ZoomImageView zoomImageView = new ZoomImageView(BannerBigPicActivity.this);
            // Paths without an image extension and without a scheme are treated as local files
            if (BannerBigPicActivity.this.imageUrls.get(position).endsWith(".jpg") || BannerBigPicActivity.this.imageUrls.get(position).endsWith(".png") || BannerBigPicActivity.this.imageUrls.get(position).endsWith(".jpeg") || BannerBigPicActivity.this.imageUrls.get(position).endsWith(".gif") || BannerBigPicActivity.this.imageUrls.get(position).contains("://")) {
                Glide.with(BannerBigPicActivity.this).load(BannerBigPicActivity.this.imageUrls.get(position)).into(zoomImageView);
            } else {
                Glide.with(BannerBigPicActivity.this).load(new File(BannerBigPicActivity.this.imageUrls.get(position))).into(zoomImageView);
            }
            container.addView(zoomImageView);
            Log.e("bigpic", "bigpic=" + BannerBigPicActivity.this.imageUrls.get(position));
            return zoomImageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object obj) {
            // Removes the page view added in instantiateItem, using the object that method
            // returned.
            container.removeView((View) obj);
        }
    }
}
