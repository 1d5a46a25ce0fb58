/*
 * Stand-in for the PullAndLoadListView widget library (not to be had here): the PullToRefreshListView
 * that the chat screen's layout uses. The app uses nothing of it beyond its parent's pull to refresh.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PullAndLoadListView extends PullToRefreshListView {

    public PullAndLoadListView(Context context) {
        super(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
