/*
 * Static helpers that build an animation for a target, start it at once and, except for the shake,
 * return it so the caller can cancel it or add listeners. rotate, translate, scale and alpha drive
 * named properties through ObjectAnimator, alone or paired in an AnimatorSet, each with a
 * DecelerateInterpolator of factor 1. startShakeByViewAnim instead uses the older view Animation
 * classes. The class keeps no state, so calls are independent.
 */
package com.tortarel.JustErp.lib.style.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class Animator {

	public static ObjectAnimator rotate(Object target, float start, float end) {
		ObjectAnimator pvh = ObjectAnimator.ofFloat(target, "rotation",
				new float[] { start, end });

		pvh.setInterpolator(new DecelerateInterpolator(1.f));
		pvh.setDuration(300);
		pvh.start();
		return pvh;
	}

	/*
	 * 移动
	 * params:
	 * 		startX:初始X轴位置
	 * 		endX: 结束X轴位置
	 * 		startY:初始Y轴位置
	 * 		endY: 结束Y轴位置
	 * 		duration:过程持续时间
	 */
	public static AnimatorSet translate(Object target, float startX,
			float endX, float staryY, float endY, int duration) {
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.setInterpolator(new DecelerateInterpolator(1.f));
		// The duration and interpolator set on the set are applied to both child animators, so the
		// X and Y moves stay in step.
		animSetXY.setDuration(duration);

		// "x" and "y" are absolute positions within the parent, not offsets from the layout
		// position.
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(target, "x",startX, endX);
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(target, "y",staryY, endY);
		animSetXY.playTogether(objectAnimatorX, objectAnimatorY);
		animSetXY.start();
		return animSetXY;
	}
	
	public static AnimatorSet scale(View view,float startScaleX,float endScaleX,float startScaleY,float endScaleY,float cx,float cy, int duration){
		// A value of -1 for cx or cy means use the centre: with a width of 200 px the pivot
		// becomes 100. The size is read now, so a view not yet laid out has width 0 and pivots at
		// its left edge.
		if (cx != -1)
			view.setPivotX(cx);
		else 
			view.setPivotX(view.getWidth() * 0.5f);
		if (cy != -1)
			view.setPivotY(cy);
		else 
			view.setPivotY(view.getHeight() * 0.5f);
		AnimatorSet animScale = new AnimatorSet();
		animScale.setInterpolator(new DecelerateInterpolator(1.f));
		animScale.setDuration(duration);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX",startScaleX, endScaleX);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY",startScaleY, endScaleY);
		
		animScale.playTogether(scaleX, scaleY);
		animScale.start();
		return animScale;
	}
	public static ObjectAnimator alpha(Object target, float startAlpha, float endAlpha, int duration) {
		ObjectAnimator pvh = ObjectAnimator.ofFloat(target, "alpha", new float[] { startAlpha, endAlpha });
		pvh.setInterpolator(new DecelerateInterpolator(1.f));
		pvh.setDuration(duration);
		pvh.start();
		return pvh;
	}
	public static void startShakeByViewAnim(View view, float scaleSmall,
			float scaleLarge, float shakeDegrees, long duration) {
		if (view != null) {
			ScaleAnimation scaleAnim = new ScaleAnimation(scaleSmall,
					scaleLarge, scaleSmall, scaleLarge);
			RotateAnimation rotateAnim = new RotateAnimation(-shakeDegrees,
					shakeDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnim.setDuration(duration);
			// The wobble runs five passes (one plus four repeats), alternating direction. With
			// duration 1000 each pass is 100 ms, so it stops after 500 ms while the scale runs on
			// to 1000 ms.
			rotateAnim.setDuration(duration / 10);
			rotateAnim.setRepeatMode(Animation.REVERSE);
			rotateAnim.setRepeatCount(4);
			// Passing false lets each child keep its own interpolator instead of sharing the
			// set's.
			AnimationSet smallAnimationSet = new AnimationSet(false);
			smallAnimationSet.addAnimation(scaleAnim);
			smallAnimationSet.addAnimation(rotateAnim);
			view.startAnimation(smallAnimationSet);
		}
	}
}
