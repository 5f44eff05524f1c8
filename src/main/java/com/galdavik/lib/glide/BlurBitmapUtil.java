package com.galdavik.lib.glide;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 依赖RenderScript（JAVA和C库去实现图片模糊处理的操作），兼容API是17
 */
public class BlurBitmapUtil {

    private static BlurBitmapUtil sInstance;

    private BlurBitmapUtil(){
        super();
    }

    public static BlurBitmapUtil instance(){
        if (sInstance == null){
            synchronized (BlurBitmapUtil.class){
                if (sInstance == null){
                    sInstance = new BlurBitmapUtil();
                }
            }
        }
        return sInstance;
    }
    /**
     * Blurs a scaled copy and never touches the source bitmap. Radius must be in (0, 25] for
     * ScriptIntrinsicBlur, and U8_4 expects 32-bit ARGB pixels.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap blurBitmap(Context context, Bitmap bitmap, float radius, int width, int height) {
        //Scale the source bitmap to the requested size
        Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Separate output bitmap so the blur reads one allocation and writes another; copyTo below
        // overwrites it.
        Bitmap outputBitmap = Bitmap.createBitmap(outBitmap);
        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);
        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, outBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);
        //Set the radius of the blur
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            blurScript.setRadius(radius);
        }
        //Perform the Renderscript
        blurScript.setInput(allIn);
        // setInput must come before forEach, which writes the blurred pixels into allOut.
        blurScript.forEach(allOut);
        //Copy the final bitmap created by the out Allocation to the outputBitmap
        allOut.copyTo(outputBitmap);
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();
        return outputBitmap;

    }
}
