/*
 * Shows a full-screen, zoomable gallery of images from the "imageUrls" extra, opened at the
 * "position" extra. A ViewPager uses an inner adapter that builds one ZoomImageView per page and
 * loads it with Glide. A page listener keeps the "n/total" label in step with the current page.
 */
package com.galdavik.mychild_tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.music.ZoomImageView;

import java.io.File;
import java.util.ArrayList;

public class BannerBigPicActivity extends AppCompatActivity {
    private ViewPager iamge_scale_pager;
    private TextView image_scale_text;
    /**
     * Holds -1 when the "position" extra is missing, which stops the pager from being set up.
     */
    private int position;
    private ArrayList<String> imageUrls;
    private LinearLayout mLLBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_big_pic);
        initView();
    }

    private void initView() {
        iamge_scale_pager = (ViewPager) findViewById(R.id.iamge_scale_pager);
        image_scale_text = (TextView) findViewById(R.id.image_scale_text);
        mLLBack = findViewById(R.id.ll_back);
        mLLBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("imageUrls");
        position = intent.getIntExtra("position", -1);
        // With a null or empty list, or no position, no adapter is set and the label is left
        // untouched, so the screen stays blank apart from the back button.
        if (imageUrls != null && imageUrls.size() > 0 ){
            if (position != -1) {
                // The label is 1-based. For example, position 2 in a list of 5 shows "3/5".
                image_scale_text.setText((position + 1) + "/" + imageUrls.size());
                ImageScaleAdapter imageScaleAdapter = new ImageScaleAdapter();
                iamge_scale_pager.setAdapter(imageScaleAdapter);
                // Passing false jumps to the starting page without a scroll animation.
                iamge_scale_pager.setCurrentItem(position, false);
                iamge_scale_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Uses the same 1-based "n/total" format as the first label.
                        image_scale_text.setText((position + 1) + "/" + imageUrls.size());
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        }
    }

    /**
     * Reads imageUrls from the enclosing activity. It is only created after that list is known to
     * be non-null and non-empty.
     */
    private class ImageScaleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a page to its view.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView image_scale = new ZoomImageView(BannerBigPicActivity.this);
            // Image URLs load directly, anything else is treated as a local file path
            if (imageUrls.get(position).endsWith(".jpg") || imageUrls.get(position).endsWith(".png")
                    || imageUrls.get(position).endsWith(".jpeg") || imageUrls.get(position).endsWith(".gif")
                    || imageUrls.get(position).contains("://")) {
                // The suffix match is case-sensitive, so a local "a.JPG" path takes the File branch instead.
                Glide.with(BannerBigPicActivity.this).load(imageUrls.get(position)).into(image_scale);
            } else {
                File file = new File(imageUrls.get(position));
                Glide.with(BannerBigPicActivity.this).load(file).into(image_scale);
            }
            // The view must be added to the container before it is returned, or the page will not
            // appear. destroyItem undoes this step.
            container.addView(image_scale);
            Log.e("bigpic", "bigpic=" + imageUrls.get(position));
            return image_scale;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page the pager no longer keeps, so views do not pile up as the user
            // swipes.
            container.removeView((View) object);
        }

    }
}
