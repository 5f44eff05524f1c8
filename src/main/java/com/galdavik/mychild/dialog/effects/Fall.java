/*
 * Entrance animation that shrinks the view from twice its size to normal while it fades in over
 * half again as long.
 */
package com.galdavik.mychild.dialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class Fall extends BaseEffects{

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", new float[] {2,1.5f,1}).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", new float[] {2,1.5f,1}).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2));
	}

}
