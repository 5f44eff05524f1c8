/*
 * Carries one row's views from the point a network request is made to the point its answer
 * arrives. The constructor captures a HomeFragment, a list position and eighteen widgets (layouts,
 * text views, image views and like buttons). When the response comes in, onResponse casts it to a
 * String and hands that string, the position and every captured widget, in a fixed order, to the
 * fragment's _lambda$initModelListData$13$HomeFragment method, which does the actual work. Every
 * field is final, so nothing here changes after construction.
 */
package com.galdavik.mychild_tw.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.like.LikeButton;

public final class HomeFragmentResponseListener
  implements Response.Listener {

    /**
     * Receiver of the forwarded call; every response handled by this listener goes to this one
     * fragment instance.
     */
    public final HomeFragment homeFragment;
    /**
     * Row index passed through unchanged as the first argument, so the fragment knows which item
     * the response belongs to.
     */
    public final int position;
    public final LinearLayout layout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView imageView;
    public final ImageView imageView1;
    public final ImageView imageView2;
    public final LikeButton likeButton;
    public final LinearLayout layout1;
    public final ImageView imageView3;
    public final TextView textView;
    public final TextView textView1;
    public final ImageView imageView4;
    public final ImageView imageView5;
    public final LikeButton likeButton1;
    public final LikeButton likeButton2;
    public final LinearLayout layout2;
    public final LinearLayout layout3;
    public final LinearLayout layout4;

    public HomeFragmentResponseListener(HomeFragment homeFragment, int position, LinearLayout layout, TextView titleView, TextView subtitleView, ImageView imageView, ImageView imageView1, ImageView imageView2, LikeButton likeButton, LinearLayout layout1, ImageView imageView3, TextView textView, TextView textView1, ImageView imageView4, ImageView imageView5, LikeButton likeButton1, LikeButton likeButton2, LinearLayout layout2, LinearLayout layout3, LinearLayout layout4) {
        super();
        this.homeFragment = homeFragment;
        this.position = position;
        this.layout = layout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.imageView = imageView;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.likeButton = likeButton;
        this.layout1 = layout1;
        this.imageView3 = imageView3;
        this.textView = textView;
        this.textView1 = textView1;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.likeButton1 = likeButton1;
        this.likeButton2 = likeButton2;
        this.layout2 = layout2;
        this.layout3 = layout3;
        this.layout4 = layout4;
    }

    /**
     * Response.Listener is used without a type argument, so the payload arrives as Object and is
     * cast to String here; a non-String payload throws ClassCastException before the fragment is
     * reached. The argument order must match the fragment method's parameter list exactly, because
     * many parameters share a type and a swap would still compile.
     */
    @Override
    public final void onResponse(Object object) {
        this.homeFragment._lambda$initModelListData$13$HomeFragment(this.position, layout, titleView, subtitleView, imageView, imageView1, imageView2, likeButton, layout1, imageView3, textView, textView1, imageView4, imageView5, likeButton1, likeButton2, layout2, layout3, layout4, (String) object);
    }
}
