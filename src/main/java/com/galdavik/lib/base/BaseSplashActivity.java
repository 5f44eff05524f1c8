/*
 * Declares an abstract BaseActivity subclass that adds no members of its own.
 */
package com.galdavik.lib.base;

public abstract class BaseSplashActivity extends BaseActivity {
}
