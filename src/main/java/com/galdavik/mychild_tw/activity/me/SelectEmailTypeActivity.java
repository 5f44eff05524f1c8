/*
 * Lets the user choose how to bind an email: a new account opens RegisteredActive with page_type
 * "3", and an existing account opens BindOldEmailActivity. Either choice finishes this screen, so
 * going back skips it.
 */
package com.galdavik.mychild_tw.activity.me;

import android.content.Intent;
import android.os.Bundle;

import android.support.v7.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.activity.RegisteredActive;

public class SelectEmailTypeActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_email_type);
        ImmersionBar.with(this)
                .statusBarColor(ImmersionBar.isSupportStatusBarDarkFont()?R.color.theme:R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        findViewById(R.id.left_img_iv).setOnClickListener(view -> finish());

        findViewById(R.id.ll_new_user_bind).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // page_type is passed as the string "3", not an int.
            bundle.putString("page_type","3");
            ActivityGoUtils.getInstance().readyGo(SelectEmailTypeActivity.this, RegisteredActive.class,bundle);
            finish();
        });

        findViewById(R.id.ll_old_user_bind).setOnClickListener(view -> {
            // Starts BindOldEmailActivity without an "account" extra, so its account field starts
            // empty.
            startActivity(new Intent(SelectEmailTypeActivity.this,BindOldEmailActivity.class));
            finish();
        });
    }
}
