/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib.rxbus2;

/**
 * 订阅方法在哪个线程执行
 */
public enum ThreadMode {
    /** 主线程 */
    MAIN
}
