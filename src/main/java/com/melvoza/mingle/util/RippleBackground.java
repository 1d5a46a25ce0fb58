/*
 * Draws three filled circles behind the layout's children. Once startRippleAnimation runs, each
 * circle grows from nothing to full size while fading out, over and over. init builds the ring
 * views and one AnimatorSet that holds a scale-X, a scale-Y and an alpha animator per ring. A
 * ring's three animators share one start delay, so the rings leave the centre a third of a cycle
 * apart. The rings stay invisible until startRippleAnimation, leaving the window cancels the set,
 * and all rings paint with the one shared Paint.
 */
package com.melvoza.mingle.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melvoza.mingle.R;

import java.util.ArrayList;

/**
 * A RelativeLayout that draws rings behind its children which grow from its centre and fade out,
 * one after another, once startRippleAnimation is called.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final int DURATION = 3000;

    private final ArrayList<View> rippleViews = new ArrayList<View>();
    private AnimatorSet animatorSet;
    private Paint paint;

    public RippleBackground(Context context) {
        super(context);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.ripple_color));

        // Added before the layout's own children, so the rings are drawn behind them.
        ArrayList<Animator> animators = new ArrayList<Animator>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleView rippleView = new RippleView(context);
            // Hidden and at scale 0 so nothing shows before startRippleAnimation; scale 0 is also
            // the animators' start value, so the first frame does not jump.
            rippleView.setVisibility(INVISIBLE);
            rippleView.setScaleX(0f);
            rippleView.setScaleY(0f);
            addView(rippleView, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            rippleViews.add(rippleView);

            // Multiplying before dividing keeps the integer result exact: with 3 rings and 3000 ms
            // the delays are 0, 1000 and 2000 ms.
            long delay = i * DURATION / RIPPLE_COUNT;
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleX", 0f, 1f), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleY", 0f, 1f), delay));
            // Alpha runs opposite to scale, so a ring is opaque when tiny and gone when it reaches
            // full size.
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "alpha", 1f, 0f), delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeating(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(DURATION);
        return animator;
    }

    public void startRippleAnimation() {
        // A second call while the set runs returns here, so the rings are not restarted mid-cycle.
        if (animatorSet.isRunning()) {
            return;
        }
        for (View rippleView : rippleViews) {
            rippleView.setVisibility(VISIBLE);
        }
        animatorSet.start();
    }

    /** The rings repeat forever, so they stop once the layout leaves the window (a dialog is gone). */
    @Override
    protected void onDetachedFromWindow() {
        animatorSet.cancel();
        super.onDetachedFromWindow();
    }

    private class RippleView extends View {

        RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Half the smaller side keeps the circle inside a non-square view; scaling is about
            // the view's centre by default, so the ring grows outward from the middle.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
