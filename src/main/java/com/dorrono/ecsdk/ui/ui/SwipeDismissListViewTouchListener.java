/*
 * Watches touches on a ListView. A down picks the row under the finger, and a sideways move past
 * the touch slop turns into a swipe that slides the row; the up then decides dismissal.
 * makeScrollListener's listener shares mPaused, so gestures that start while the list scrolls are
 * ignored.
 */
package com.dorrono.ecsdk.ui.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A row dragged sideways past half the list's width goes to onDismiss; either way it springs back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private boolean mPaused;
    private boolean mSwiping;
    private float mDownX;
    private int mDownPosition;
    /**
     * Null means the current gesture is ignored; it is set on each down and cleared when a swipe
     * ends.
     */
    private View mDownView;

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /**
     * Must be set as the list's scroll listener for mPaused to change at all.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPaused = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownPosition = mListView.pointToPosition((int) event.getX(), (int) event.getY());
            // The child index is the adapter position minus the first visible position; for
            // example, position 6 with row 4 on top is child 2.
            mDownView = mPaused || mDownPosition == ListView.INVALID_POSITION || !mCallbacks.canDismiss(mDownPosition)
                    ? null : mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
            mDownX = event.getRawX();
            mSwiping = false;
            // Returning false lets the list still see the down, so taps and scrolls keep working.
            return false;
        }
        if (mDownView == null) {
            return false;
        }
        float deltaX = event.getRawX() - mDownX;
        if (action == MotionEvent.ACTION_MOVE && !mSwiping && Math.abs(deltaX) > mSlop) {
            mSwiping = true;
            // Once past the slop, the list gets a cancel so it drops its own press and scroll
            // handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mListView.onTouchEvent(cancel);
        }
        if (!mSwiping) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            mDownView.setTranslationX(deltaX);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only an up counts; with a list 480 pixels wide, the drag must exceed 240.
            if (action == MotionEvent.ACTION_UP && Math.abs(deltaX) > mListView.getWidth() / 2f) {
                mCallbacks.onDismiss(mListView, new int[]{mDownPosition});
            }
            mDownView.animate().translationX(0);
            mDownView = null;
        }
        return true;
    }
}
