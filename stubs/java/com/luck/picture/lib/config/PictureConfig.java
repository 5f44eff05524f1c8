/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib.config;

/**
 * 选择器的常量
 */
public final class PictureConfig {
    /** 选择结果的 requestCode */
    public static final int CHOOSE_REQUEST = 188;
    /** 单选 */
    public static final int SINGLE = 1;
    /** 多选 */
    public static final int MULTIPLE = 2;
    /** 结果 Intent 里可以带的已选列表（ArrayList&lt;LocalMedia&gt;） */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
