/*
 * Starts property animations on a target right away and returns the running animator, so callers
 * can add listeners or cancel it. Every method uses a DecelerateInterpolator with factor 1. Only
 * rotate has a fixed 300 ms duration; the others take a duration in milliseconds. translate and
 * scale pair an X and a Y animator in an AnimatorSet that plays both together, so the two axes
 * start and finish at the same moment.
 */
package com.tortarel.JustErp.lib.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class Animator {

    public static ObjectAnimator rotate(Object animatorTarget, float from, float to) {
        // The start angle is given explicitly, so the target jumps to from before animating, even
        // if it was rotated elsewhere.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animatorTarget, "rotation", from, to);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.setDuration(300);
        animator.start();
        return animator;
    }

    public static AnimatorSet translate(Object animatorTarget, float fromX, float toX, float fromY, float toY, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator(1));
        animatorSet.setDuration(duration);
        // On a View, x and y are the visual position (left plus translation), so these values are
        // in the parent's coordinates, not offsets.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(animatorTarget, "x", fromX, toX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(animatorTarget, "y", fromY, toY);
        animatorSet.playTogether(translateX, translateY);
        animatorSet.start();
        return animatorSet;
    }

    public static AnimatorSet scale(View animatorTarget, float fromX, float toX, float fromY, float toY, float x, float y, int duration) {
        // A pivot of -1 means "use the view's center"
        if (x != -1) animatorTarget.setPivotX(x);
        else animatorTarget.setPivotX(animatorTarget.getWidth() * 0.5f);
        // getWidth and getHeight return 0 before layout, so a center pivot set then is 0; after
        // layout a 200 px wide view gets pivot 100.
        if (y != -1) animatorTarget.setPivotY(y);
        else animatorTarget.setPivotY(animatorTarget.getHeight() * 0.5f);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator(1));
        animatorSet.setDuration(duration);
        // Scale factors are relative to the view's size, so 1 is normal and 0 collapses it to the
        // pivot point.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(animatorTarget, "scaleX", fromX, toX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(animatorTarget, "scaleY", fromY, toY);
        animatorSet.playTogether(translateX, translateY);
        animatorSet.start();
        return animatorSet;
    }

    public static ObjectAnimator alpha(Object animatorTarget, float fromAlpha, float toAlpha, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(animatorTarget, "alpha", fromAlpha, toAlpha);
        animator.setInterpolator(new DecelerateInterpolator(1));
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

}
