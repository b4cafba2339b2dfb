package com.tortarel.JustErp.lib.style.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose focused background "breathes" by cycling the
 * drawable's alpha while the layout is focused.
 */
@SuppressLint("HandlerLeak") public class BreathRelativeLayout extends RelativeLayout {

	/** The focused background resource. */
	private int focusedBackgroundResource = 0;

	/** The normal background resource. */
	private int normalBackgroundResource = 0;

	/** The focused or not. */
	private boolean focus = false;

	/** The focused drawable. */
	private Drawable focusDrawable;

	/** The handler. */
	private Handler handler = new Handler() {

		// msg.what carries the alpha to apply, and each message schedules the next step. The loop
		// runs only while focus is true, so clearFocus() or detaching ends it at once.
		@Override public void handleMessage(Message msg) {
			if (focus) {
				focusDrawable.setAlpha(msg.what);
				breath();
			}
		}
	};
	
	/** The start time. */
	private long startTime;
	
	/** The alpha to be set. */
	private int alpha;
	
	/** The breath level, initially 255. */
	private float breathLevel;
	
	/** The time passed from start time. */
	private int timePassed;
	
	/** The alpha change over one breath phase. */
	private float delta = 225;
	
	/** The duration for the whole breath. */
	private int duration = 2000;
	
	/** The reciprocal of the duration. */
	private float durationReciprocal = 1 / (float) duration;
	
	/** The factor calculate from the interpolator. */
	private float x;

	/**
	 * Instantiates a new breath relative layout.
	 * 
	 * @param context
	 *            the context
	 */
	public BreathRelativeLayout(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new breath relative layout.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public BreathRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Instantiates a new breath relative layout.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public BreathRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Sets the normal background resource.
	 * 
	 * @param resid
	 *            the new normal background resource
	 */
	public void setNormalBackgroundResource(int resid) {
		normalBackgroundResource = resid;

		// 0 means no resource. It is stored, but the current background is left as it is.
		if (resid != 0) {
			setBackgroundResource(normalBackgroundResource);
		}
	}

	/**
	 * Sets the focused background resource.
	 * 
	 * @param resid
	 *            the new focused background resource
	 */
	public void setFocusedBackgroundResource(int resid) {
		focusedBackgroundResource = resid;
	}

	/**
	 * Sets the breath duration.
	 * 
	 * @param duration
	 *            the new breath duration
	 */
	public void setBreathDuration(int duration) {
		// Durations of zero or less are ignored, which keeps durationReciprocal finite.
		if (duration > 0) {
			this.duration = duration;
			durationReciprocal = 1 / (float) duration;
		}
	}

	/**
	 * Called when detached from window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// The breath loop stops, but the focused background stays in place.
		super.onDetachedFromWindow();
		// 失去焦点
		focus = false;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Focus.
	 */
	public void focus() {
		if (!focus) {
			focus = true;
			// With no focused resource, the flag is still set but no breathing starts.
			if (focusedBackgroundResource != 0) {
				setBackgroundResource(focusedBackgroundResource);
				focusDrawable = getBackground();
				startBreath();
			}
		}
	}

	/**
	 * Clear focus.
	 */
	@Override
	public void clearFocus() {
		if (focus) {
			focus = false;
			handler.removeCallbacksAndMessages(null);
			if (normalBackgroundResource != 0) {
				setBackgroundResource(normalBackgroundResource);
			} else {
				// With no normal resource, clearing focus removes the background entirely.
				setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Checks if is focused.
	 * 
	 * @return true, if is focused
	 */
	@Override
	public boolean isFocused() {
		// This reports this class's own flag, not the framework's focus state.
		return focus;
	}

	/**
	 * Start breath circle.
	 */
	private void startBreath() {
		breathLevel = 255;
		alpha = (int) breathLevel;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		handler.sendEmptyMessage(alpha);
	}

	/**
	 * Breath, a call-back.
	 */
	private void breath() {
		timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
		if (timePassed <= duration) {
			// x is the phase progress from 0 to 1. When breathLevel is 255, alpha = |255 - x*225|
			// falls from 255 to 30. When it is -30, |-30 - x*225| rises from 30 to 255.
			x = timePassed * durationReciprocal;

			// The fading phase uses x³, so alpha drops slowly at first. The rising phase uses
			// 1-(1-x)³, so it rises quickly at first.
			if (breathLevel == 255) {
				x = getAccelerateInterpolator(x);
			} else {
				x = getDecelerateInterpolator(x);
			}

			// 设置透明度
			alpha = Math.round(Math.abs(breathLevel - x * delta));
		} else {
			// At the end of a phase the clock restarts and the level flips. This tick re-sends the
			// last alpha unchanged.
			startTime = AnimationUtils.currentAnimationTimeMillis();
			breathLevel = breathLevel == 255 ? -30 : 255;
		}
		// The message is posted with no delay, so the next step runs on the next pass of the
		// message queue.
		handler.sendEmptyMessage(alpha);
	}

	/**
	 * Gets the Decelerate interpolator.
	 * 
	 * @param input
	 *            the input
	 * @return the interpolation
	 */
	public float getDecelerateInterpolator(float input) {
		return (float) (1.0f - Math.pow((1.0f - input), 3.0f));
	}

	/**
	 * Gets the Accelerate interpolator.
	 * 
	 * @param input
	 *            the input
	 * @return the interpolation
	 */
	public float getAccelerateInterpolator(float input) {
		return (float) Math.pow(input, 3.0f);
	}

}
