/* Stand-in for the unserved Banner 1.4.x (com.youth.banner:banner): only the members this project calls. */
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：离开中间的页面绕竖直中线向外侧转过去，像平板翻过去一样。
 */
public class TabletTransformer implements ViewPager.PageTransformer {
    private static final float MAX_ROTATION = 30f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(-MAX_ROTATION * offset);
    }
}
