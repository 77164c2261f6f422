/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
 * registry here serves. Written from the app's calls only: a vertical box holding the refreshable
 * view, with a label above and below it. Dragging the view on past its top (modes that allow the
 * start) or its bottom (modes that allow the end) by PULL_DISTANCE_DP shows the pull label, then
 * the release label; lifting the finger there starts a refresh and calls the listener, whose
 * getCurrentMode() then says which end was pulled. onRefreshComplete() hides the label again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 50;

    private final T refreshableView;
    private final TextView startLabel;
    private final TextView endLabel;
    /**
     * Both labels start empty here, and a missing release label falls back to the pull label. The
     * library instead starts them with its own pull and release texts.
     */
    private final CharSequence[] pullLabels = {"", ""};
    private final CharSequence[] releaseLabels = {null, null};
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private float baseY;
    private Mode pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        startLabel = label(context);
        refreshableView = createRefreshableView(context);
        endLabel = label(context);
        addView(startLabel);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endLabel);
    }

    /** The refreshable view must hand every touch event it is given to trackPull first. */
    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The end pulled for the refresh under way (or the last one). */
    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        startLabel.setVisibility(GONE);
        endLabel.setVisibility(GONE);
    }

    public void setPullLabel(CharSequence label, Mode mode) {
        setLabel(pullLabels, label, mode);
    }

    public void setReleaseLabel(CharSequence label, Mode mode) {
        setLabel(releaseLabels, label, mode);
    }

    private void setLabel(CharSequence[] labels, CharSequence label, Mode mode) {
        if (allowsStart(mode)) {
            labels[0] = label;
        }
        if (allowsEnd(mode)) {
            labels[1] = label;
        }
    }

    private static boolean allowsStart(Mode mode) {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }

    private static boolean allowsEnd(Mode mode) {
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }

    final void trackPull(MotionEvent event) {
        // Raw coordinates: showing a label moves the view, which must not change the distance.
        float y = event.getRawY();
        float distance = Math.abs(y - baseY);
        boolean farEnough = distance >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                baseY = y;
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (y > baseY && allowsStart(mode) && !refreshableView.canScrollVertically(-1)) {
                    pulling = Mode.PULL_FROM_START;
                } else if (y < baseY && allowsEnd(mode) && !refreshableView.canScrollVertically(1)) {
                    pulling = Mode.PULL_FROM_END;
                } else {
                    // Not at an edge yet: the pull is measured from where the edge is reached.
                    pulling = null;
                    baseY = y;
                }
                showLabel(farEnough);
                break;
            case MotionEvent.ACTION_UP:
                // No refreshing state is kept here, so a pull during a refresh calls the listener
                // again. The library ignores pulls until onRefreshComplete.
                if (pulling != null && farEnough) {
                    showLabel(true);
                    currentMode = pulling;
                    pulling = null;
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                    break;
                }
                // a short pull ends like a cancelled one
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                onRefreshComplete();
                break;
            default:
                break;
        }
    }

    private void showLabel(boolean release) {
        onRefreshComplete();
        if (pulling == null) {
            return;
        }
        int end = pulling == Mode.PULL_FROM_START ? 0 : 1;
        TextView label = end == 0 ? startLabel : endLabel;
        label.setText(release && releaseLabels[end] != null ? releaseLabels[end] : pullLabels[end]);
        label.setVisibility(VISIBLE);
    }

    private static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 16, 0, 16);
        label.setVisibility(GONE);
        return label;
    }
}
