/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
 * registry here serves: the pull-to-refresh box (see PullToRefreshBase) around a ListView,
 * declarable in a layout, with the list calls the app makes on it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Seen here, before any row can take the gesture, whether the event came from the
                // window or was handed to the list directly.
                trackPull(event);
                return super.dispatchTouchEvent(event);
            }
        };
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
