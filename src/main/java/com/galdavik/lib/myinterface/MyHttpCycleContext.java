/*
 * Extends the okhttpfinal HttpCycleContext, so implementers must also supply an Android Context.
 */
package com.galdavik.lib.myinterface;

import android.content.Context;

import cn.finalteam.okhttpfinal.HttpCycleContext;

public interface MyHttpCycleContext extends HttpCycleContext {
    Context getContext();
}
