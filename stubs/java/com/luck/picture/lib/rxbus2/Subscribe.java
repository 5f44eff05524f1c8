/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib.rxbus2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 RxBus 的订阅方法：public，只有一个参数，参数类型就是它接收的事件类型。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    ThreadMode threadMode();
}
