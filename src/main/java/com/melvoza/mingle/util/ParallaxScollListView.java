/*
 * Stretches a header image when the list is over-scrolled at its top. overScrollBy turns each
 * downward drag step into extra image height, capped at mDrawableMaxHeight. onTouchEvent animates
 * the image back to its resting mImageViewHeight when the finger lifts. Neither happens until
 * setParallaxImageView and then setViewsBounds have been called after layout, since both need a
 * resting height above zero.
 */
package com.melvoza.mingle.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image grows when the list is pulled down past its top, up to its height
 * times the zoom ratio, and shrinks back when the finger is lifted.
 */
public class ParallaxScollListView extends ListView {

    private ImageView mImageView;
    /**
     * -1 means not measured yet; both gesture paths stay off while this is not positive.
     */
    private int mImageViewHeight = -1;
    private int mDrawableMaxHeight = -1;

    public ParallaxScollListView(Context context) {
        super(context);
    }

    public ParallaxScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParallaxImageView(ImageView imageView) {
        mImageView = imageView;
    }

    /**
     * Remembers the image's laid-out height; call once the views have their size.
     */
    public void setViewsBounds(double zoomRatio) {
        if (mImageView == null) {
            return;
        }
        // Only the first positive measurement is kept, so calling again while the image is
        // stretched does not make the stretched height the resting one.
        if (mImageViewHeight <= 0) {
            mImageViewHeight = mImageView.getHeight();
        }
        // A resting height of 300 px and a ratio of 2 give a 600 px cap.
        mDrawableMaxHeight = (int) (mImageViewHeight * zoomRatio);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // deltaY < 0 is a drag pulling the content down past the top, and the first-position check
        // limits this to the head of the list.
        if (mImageView != null && mImageViewHeight > 0 && isTouchEvent && deltaY < 0
                && getFirstVisiblePosition() == 0) {
            // Half the drag is added: a 40 px pull on a 300 px image asks for 320 px, never more
            // than the cap.
            int newHeight = Math.min(mImageView.getHeight() - deltaY / 2, mDrawableMaxHeight);
            // Only growth is consumed here (true skips the normal over-scroll); once the cap is
            // reached the ListView's own handling runs.
            if (newHeight > mImageView.getHeight()) {
                setImageHeight(newHeight);
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mImageView != null && mImageViewHeight > 0 && mImageView.getHeight() > mImageViewHeight) {
            // Shrinks from the current height to the resting one over 300 ms; the event still goes
            // on to the ListView below.
            ValueAnimator animator = ValueAnimator.ofInt(mImageView.getHeight(), mImageViewHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setImageHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        // Changing the height in the params has no effect until requestLayout triggers a new
        // layout pass.
        mImageView.getLayoutParams().height = height;
        mImageView.requestLayout();
    }
}
