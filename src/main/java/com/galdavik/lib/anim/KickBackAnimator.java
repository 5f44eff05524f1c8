/*
 * Implements a float TypeEvaluator: evaluate scales the fraction by the stored duration and passes
 * start, change and duration to calculate, which applies a back ease-out curve.
 */
package com.galdavik.lib.anim;

import android.animation.TypeEvaluator;

public class KickBackAnimator implements TypeEvaluator<Float> {
    private final float s = 1.70158f;

    float mDuration = 0f;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float startFloat = startValue;
        return calculate(mDuration * fraction, startFloat, endValue - startFloat, mDuration);
    }

    // Back ease-out: overshoots the target slightly before settling
    public Float calculate(float t, float b, float c, float d) {
        // This maps t into -1..0, so t=0 yields b and t=d yields b+c; setDuration needs a nonzero
        // value first, since d of 0 makes t/d NaN.
        t = t / d - 1;
        float value = c * (t * t * ((s + 1) * t + s) + 1) + b;
        return value;
    }
}
