package com.galdavik.mychild.dialog.effects;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideBottom extends BaseEffects{

	@Override
	protected void setupAnimation(View view) {
        // Rises 300 px from below into place. The fade lasts 1.5 × mDuration.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2)
        );
	}

}
