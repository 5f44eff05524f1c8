/*
 * Entrance animation that turns the view about its vertical axis from edge-on and grows it from
 * nothing while it fades in.
 */
package com.galdavik.mychild.dialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Slit extends BaseEffects{

	@Override
	protected void setupAnimation(View view) {
        // Keyframes are evenly spaced, so the view stays nearly edge-on (90 to 88 degrees) for the
        // first half, then opens to 45 and finally 0. Scale holds at 0.9 across the middle
        // quarter.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotationY", new float[]{90, 88, 88, 45, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", new float[]{0, 0.4f, 0.8f, 1}).setDuration(mDuration*3/2),
                ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0f, 0.5f, 0.9f, 0.9f, 1}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0f, 0.5f, 0.9f, 0.9f, 1}).setDuration(mDuration)
        );
	}

}
