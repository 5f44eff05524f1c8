/*
 * NumberPicker limited to an integer range, with its inner text field kept from taking focus so
 * values change only by scrolling.
 */
package com.galdavik.lib.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 一列滚轮，在 [min, max] 的整数范围里选一个数。
 * 只能滑动选择，点击不会弹出输入法。
 */
public class RangeWheelView extends NumberPicker {

    public RangeWheelView(Context context) {
        super(context);
        init();
    }

    public RangeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 设置可选范围，当前值超出范围时落到最近的边界上
     *
     * @param cyclic 是否首尾相接循环滚动
     */
    public void setRange(int min, int max, boolean cyclic) {
        // When the new minimum is above the current maximum, the maximum is raised first so min
        // never passes max between the two calls; going from 1–12 to 1950–2100 sets 2100, then
        // 1950.
        if (min > getMaxValue()) {
            setMaxValue(max);
            setMinValue(min);
        } else {
            setMinValue(min);
            setMaxValue(max);
        }
        // setMinValue/setMaxValue 会重置循环设置，所以放在最后
        setWrapSelectorWheel(cyclic);
    }
}
