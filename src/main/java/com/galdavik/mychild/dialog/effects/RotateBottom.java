/*
 * Entrance animation that swings the view about its horizontal axis from edge-on to flat while it
 * rises 300 pixels into place and fades in.
 */
package com.galdavik.mychild.dialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateBottom extends BaseEffects{

	@Override
	protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotationX", new float[]{90, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "translationY", new float[]{300, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2)
        );
	}

}
