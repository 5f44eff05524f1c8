/*
 * Entrance animation that spins the view through three full turns back to upright while it grows
 * from a tenth of its size and fades in.
 */
package com.galdavik.mychild.dialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class NewsPaper extends BaseEffects{

	@Override
	protected void setupAnimation(View view) {
        // Rotation and scale share mDuration from BaseEffects, while alpha runs 1.5 times as long:
        // for example 700 ms against 1050 ms.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "rotation", new float[]{1080, 720, 360, 0}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2),
                ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.1f, 0.5f, 1}).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.1f, 0.5f, 1}).setDuration(mDuration)
        );
	}

}
