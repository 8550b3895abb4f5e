/*
 * Touch listener that turns fling gestures into four overridable swipe hooks, which do nothing by
 * default. GestureListener picks the dominant axis of the fling, requires both distance and
 * velocity beyond 100, and calls the hook for the direction. onTouch returns false without
 * consulting gestureDetector, so the hooks run only for events that other code feeds to the public
 * gestureDetector.
 */
package com.pelrono.common.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener
{
    public final GestureDetector gestureDetector;

    public OnSwipeTouchListener(final Context ctx)
    {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        return false;
    }

    private final class GestureListener
        extends GestureDetector.SimpleOnGestureListener
    {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(final MotionEvent e)
        {
            // GestureDetector continues tracking a gesture, and later reports a fling, only when
            // onDown returns true.
            return true;
        }

        @Override
        public boolean onFling(
            final MotionEvent e1,
            final MotionEvent e2,
            final float velocityX,
            final float velocityY)
        {
            boolean result = false;
            try
            {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement decides the axis; e.g. dx 150, dy -40, velocityX 300 is
                // horizontal and passes both thresholds, so onSwipeRight runs.
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        if (diffX > 0)
                        {
                            onSwipeRight();
                        }
                        else
                        {
                            onSwipeLeft();
                        }
                    }
                }
                else
                {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        if (diffY > 0)
                        {
                            onSwipeBottom();
                        }
                        else
                        {
                            onSwipeTop();
                        }
                    }
                }
                // True whenever no exception occurred, even if no hook fired because a threshold
                // was not met.
                result = true;
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Subclasses override these hooks; each runs on the thread that delivers the fling.
     */
    public void onSwipeRight()
    {
    }

    public void onSwipeLeft()
    {
    }

    public void onSwipeTop()
    {
    }

    public void onSwipeBottom()
    {
    }
}
