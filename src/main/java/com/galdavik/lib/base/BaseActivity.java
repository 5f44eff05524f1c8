package com.galdavik.lib.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity 基类（AppCompat）。
 */
public abstract class BaseActivity extends AppCompatActivity {
}
