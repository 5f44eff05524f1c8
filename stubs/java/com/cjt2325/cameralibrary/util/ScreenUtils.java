/* Stand-in for the unserved CJT2325 CameraView library (com.cjt2325.cameralibrary): only the member this project calls. */
package com.cjt2325.cameralibrary.util;

import android.content.Context;

/**
 * Screen size from the context's display metrics.
 */
public class ScreenUtils {

    /**
     * @return the width of the screen in pixels, in the current orientation
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
