/*
 * Plays a single 400 ms animation on the given view: it shrinks from 1.4 times its size back to
 * normal around its centre while fading in from 30% to full opacity. A null view is ignored.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.pfkdrebuild.pfkd;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 加入购物车的提示动画：目标控件放大后回弹，同时由淡到实。
 */
public class CartAniUtil {

    public void doAlph(View view) {
        if (view == null) {
            return;
        }
        // true makes the scale and the fade share the set's interpolator, so both finish together.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1.4f, 1f, 1.4f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0.3f, 1f));
        set.setDuration(400);
        view.startAnimation(set);
    }
}
