package com.galdavik.mychild.dialog.effects;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * 对话框出现时的动画。子类在 setupAnimation 里把各个 ObjectAnimator 放进 getAnimatorSet()，
 * 时长用 mDuration（毫秒）。
 */
public abstract class BaseEffects {

	private static final int DURATION = 700;

	protected long mDuration = DURATION;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	/**
	 * Puts the view back to its resting state, then builds and starts the animation on it.
	 */
	public void start(View view) {
		reset(view);
		mAnimatorSet = new AnimatorSet();
		setupAnimation(view);
		mAnimatorSet.start();
	}

	/**
	 * Clears what an earlier run may have left on the view (the dialog view is shown again on
	 * reuse). Pivots are the view's centre.
	 */
	public void reset(View view) {
		view.setPivotX(view.getMeasuredWidth() / 2.0f);
		view.setPivotY(view.getMeasuredHeight() / 2.0f);
		view.setAlpha(1);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setRotation(0);
		view.setRotationX(0);
		view.setRotationY(0);
		view.setTranslationX(0);
		view.setTranslationY(0);
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
