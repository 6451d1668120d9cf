/*
 * Makes rows of a ListView dismissable by horizontal swipes, while taps and vertical scrolling
 * stay with the list. onTouch follows each gesture in the fields below: on down it finds the
 * touched row and asks canDismiss, and on move it decides once whether the gesture is a sideways
 * swipe and then drags the row. On up it either slides the row out and reports it through
 * onDismiss or slides it back. The scroll listener shares the paused flag, which blocks new swipes
 * while the user scrolls.
 */
package com.zalnorio.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Set on a ListView as its touch listener: a row dragged sideways follows the finger. Let go
 * past half the row's width, or flung sideways, it slides out and the callbacks get its
 * position; otherwise it slides back. The list's own scrolling and item clicks go on as usual.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private ListView listView;
    private DismissCallbacks callbacks;

    /**
     * These thresholds come from ViewConfiguration, scaled for the screen, in pixels and pixels
     * per second.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationTime;

    // state of the current gesture
    private boolean paused;
    private float downX;
    private float downY;
    private boolean swiping;
    private View downView;
    /**
     * The adapter position of downView, taken at down and passed to onDismiss; it is
     * INVALID_POSITION when no gesture is tracked.
     */
    private int downPosition;
    /**
     * Non-null only while a dismissable row is tracked; the move, up and cancel branches use it to
     * tell whether this listener owns the gesture.
     */
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;

        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * To be set as the list's scroll listener: no row can be swiped while the list scrolls.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only touch scrolling pauses swipes; once the list enters SCROLL_STATE_FLING or
                // goes idle, paused is false again.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: {
                // Clears whatever an earlier gesture left, recycling its VelocityTracker, before
                // this one starts.
                resetGesture();
                if (paused) {
                    return false;
                }

                // find the row under the finger
                Rect rect = new Rect();
                int x = (int) event.getX();
                int y = (int) event.getY();
                downView = null;
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }

                if (downView != null) {
                    // This is the adapter position, which differs from the child index i once the
                    // list is scrolled.
                    downPosition = listView.getPositionForView(downView);
                    if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // the list still gets the touch, for clicks and scrolling
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;

                // A swipe starts once the finger has moved sideways more than touchSlop and
                // vertically less than half that sideways distance. With a slop of 24, 30 px right
                // and 10 px down starts it, but 30 px right and 20 px down does not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Keeps the list's parents from intercepting the rest of the gesture; the list
                    // itself gets no more moves, because the branch below returns true.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // the list drops the press and the click it was tracking
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // The row fades as it moves: at a quarter of its width it shows at 75 percent
                    // opacity, and at full width or more it is clear.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / downView.getWidth()));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = velocityTracker.getYVelocity();

                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses in the drag's direction: with a 600 px row,
                // a drag of 301 px to the left slides it out to the left.
                if (swiping && Math.abs(deltaX) > downView.getWidth() / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiping && Math.abs(velocityX) >= minFlingVelocity
                        && Math.abs(velocityY) < Math.abs(velocityX)
                        && (velocityX > 0) == (deltaX > 0)) {
                    // A shorter drag still dismisses when it is flung mainly sideways at
                    // minFlingVelocity or more, in the same direction as the drag; a fling back
                    // toward the start does not.
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }

                boolean wasSwiping = swiping;
                if (downView != null) {
                    if (dismiss) {
                        slideOut(downView, downPosition, dismissRight);
                    } else {
                        slideBack(downView);
                    }
                }
                resetGesture();
                // The up counts as handled only after a swipe, so a plain tap still reaches the
                // list as a click.
                return wasSwiping;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (downView != null && swiping) {
                    // A swipe that gets cancelled, for example when a parent takes the gesture,
                    // puts the row back in place.
                    slideBack(downView);
                }
                resetGesture();
                break;
            }
        }

        return false;
    }

    private void slideOut(final View rowView, final int position, boolean toRight) {
        rowView.animate()
                .translationX(toRight ? rowView.getWidth() : -rowView.getWidth())
                .alpha(0f)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears this listener first, because the row's animator is shared by
                        // later animations on the same view.
                        rowView.animate().setListener(null);
                        // Sent as a one-element array because the interface takes positions in
                        // descending order.
                        callbacks.onDismiss(listView, new int[]{position});
                        // the row view is reused by the list for other items
                        rowView.setTranslationX(0);
                        rowView.setAlpha(1f);
                    }
                });
    }

    private void slideBack(View rowView) {
        // Clearing the listener keeps a slide-out listener left on this row's animator from firing
        // onDismiss after the row slides back.
        rowView.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(animationTime)
                .setListener(null);
    }

    /**
     * Runs at each down and at the end of each gesture, so no tracker or row is carried from one
     * gesture to the next.
     */
    private void resetGesture() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
        downX = 0;
        downY = 0;
    }
}
