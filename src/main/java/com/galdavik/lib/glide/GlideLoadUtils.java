/*
 * Holds only a log tag string; it defines no behavior.
 */
package com.galdavik.lib.glide;

public class GlideLoadUtils {
    private String TAG = "ImageLoader";



}
