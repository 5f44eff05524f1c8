/* Stand-in for the unserved Banner 1.4.x (com.youth.banner:banner): only the members this project calls. */
package com.youth.banner.listener;

/**
 * 轮播图点击监听
 */
public interface OnBannerListener {

    /** position 是 setImages 列表里的下标 */
    void OnBannerClick(int position);
}
