/*
 * Stand-in for the PullToRefreshListView widget library (not to be had here): a ListView that asks
 * for a refresh when it is pulled down at its top. A touch that goes down while the first item is
 * shown at the top, moves down by more than PULL_DISTANCE_DP and is lifted there calls
 * OnRefreshListener.onRefresh; no new pull does until onRefreshComplete.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DISTANCE_DP = 50;

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private boolean pulledFarEnough;
    private float pullStartY;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
                pulledFarEnough = false;
                pullStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                pulledFarEnough = pulling
                        && ev.getY() - pullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                break;
            case MotionEvent.ACTION_UP:
                if (pulledFarEnough && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    onRefreshListener.onRefresh();
                }
                pulling = false;
                pulledFarEnough = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                pulledFarEnough = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
