/*
 * Wraps a ViewPager so horizontal swipes turn pages only in the directions a bit mask allows, and
 * reports blocked swipes to an ActionCallback instead. Both touch handlers follow one flow. A down
 * event stores its x in startX and goes to the pager. Later move or up events are measured against
 * that x, and a swipe of more than 100 pixels is either passed to the pager or reported. With the
 * default mask of 0, no swipe pages.
 */
package com.pelrelio.parent.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private int pagingFlags = 0;
    private float startX;
    private ActionCallback listener = null;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingFlags = 0;
    }

    private boolean recordDownX(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
        // Record the latest x coordinate of "action down" event
        startX = event.getX();

        return true;
    }

    /**
     * This counts only when the finger has moved right by more than 100 pixels since the down
     * event. For example, startX 100 and x 250 give a delta of 150, which counts.
     */
    private boolean isSwipeRight(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) {
            return false;
        }

        // Check is it a "swipe right event" based on two criteria listed below.
        // first: the coordinate of the current "action up" or "action move" event
        // second: the coordinate of the "action down" event
        float deltaX = Math.abs(startX - event.getX());
        return startX - event.getX() < 0 && deltaX > 100;
    }

    /**
     * Mirrors isSwipeRight for leftward motion. It also handles a down event, but both handlers
     * call recordDownX first, and that call consumes downs.
     */
    private boolean isSwipeLeft(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return false;
        }

        float deltaX = Math.abs(startX - event.getX());
        return startX - event.getX() > 0 && deltaX > 100;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (recordDownX(event)) {
                return super.onInterceptTouchEvent(event);
            }

            // A blocked left swipe falls through to return false, so the pager does not intercept
            // it. The callback may run on every qualifying move, so it can fire many times in one
            // gesture.
            if (isSwipeLeft(event)) {
                if ((pagingFlags & 0x1) != 0) {
                    return super.onInterceptTouchEvent(event);
                }
                if (listener != null) listener.onRequest();
            }
            if (isSwipeRight(event)) {
                if ((pagingFlags & 0x2) != 0) {
                    return super.onInterceptTouchEvent(event);
                }
                if (listener != null) listener.onBeforeRequest();
            }
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (recordDownX(event)) {
                return super.onTouchEvent(event);
            }

            // Uses the same direction tests as interception. When the matching bit is clear, the
            // swipe is reported and the event is not consumed, except that an up event still
            // reaches the final check below.
            if (isSwipeLeft(event)) {
                if ((pagingFlags & 0x1) != 0) {
                    return super.onTouchEvent(event);
                }
                if (listener != null) listener.onRequest();
            }
            if (isSwipeRight(event)) {
                if ((pagingFlags & 0x2) != 0) {
                    return super.onTouchEvent(event);
                }
                if (listener != null) listener.onBeforeRequest();
            }
            // The end of a gesture always reaches the pager, so it settles on a page.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                return super.onTouchEvent(event);
            }
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    // Bit 0x1 lets left swipes page, bit 0x2 lets right swipes page
    public void setPagingEnabled(int flags) {
        pagingFlags = flags;
    }
}
