/*
 * Entrance animation that swings the view about its vertical axis from edge-on while it slides in
 * from 300 pixels to the left and fades in.
 */
package com.galdavik.mychild.dialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateLeft extends BaseEffects{

	@Override
	protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotationY", new float[]{90, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationX", new float[]{-300, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2)
        );
	}

}
