// Stands in for AndroidSwipeLayout's SwipeLayout: a row whose last child (the surface) slides left
// on a horizontal drag to show the first child (the bottom), unless a SwipeDenier refuses.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface SwipeDenier {
        boolean shouldDenySwipe(MotionEvent event);
    }

    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    private final List<SwipeDenier> mDeniers = new ArrayList<SwipeDenier>();
    private final int mTouchSlop;
    private float mDownX;
    private boolean mDragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void addSwipeDenier(SwipeDenier denier) {
        mDeniers.add(denier);
    }

    /** Moves the surface back and tells the listeners; smooth is ignored. */
    public void close(boolean smooth) {
        mDragging = false;
        for (SwipeListener l : mListeners) {
            l.onStartClose(this);
        }
        setSurfaceOffset(0);
        for (SwipeListener l : mListeners) {
            l.onClose(this);
        }
    }

    /** Takes over the touch stream only once a horizontal drag starts that no denier refuses. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && getChildCount() > 1
                && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            for (SwipeDenier d : mDeniers) {
                if (d.shouldDenySwipe(ev)) {
                    return false;
                }
            }
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            for (SwipeListener l : mListeners) {
                l.onStartOpen(this);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        int width = getChildAt(0).getWidth();
        int offset = (int) Math.max(-width, Math.min(0, ev.getX() - mDownX));
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setSurfaceOffset(offset);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            for (SwipeListener l : mListeners) {
                // This stub passes zero velocities to onHandRelease; the library passes the
                // measured release velocity of the drag.
                l.onHandRelease(this, 0, 0);
            }
            if (offset < -width / 2) {
                setSurfaceOffset(-width);
                for (SwipeListener l : mListeners) {
                    l.onOpen(this);
                }
            } else {
                close(true);
            }
        }
        return true;
    }

    private void setSurfaceOffset(int offset) {
        View surface = getChildAt(getChildCount() - 1);
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        for (SwipeListener l : mListeners) {
            l.onUpdate(this, offset, 0);
        }
    }
}
