/*
 * Android Handler that keeps the Context passed to its constructor in a field.
 */
package com.galdavik.lib.handler;

import android.content.Context;
import android.os.Handler;

public class MyHandler extends Handler {
    Context context;

    public MyHandler(Context context) {
        this.context= context;
    }
}
