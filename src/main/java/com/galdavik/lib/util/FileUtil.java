package com.galdavik.lib.util;

import android.os.Environment;

/**
 * 图片保存路径
 */
public class FileUtil {
    /**
     * Folder that saved and previewed images are written to, in the public Pictures directory. It
     * is created by whoever writes into it.
     */
    public static final String IMGPATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/DaGe";
}
