/*
 * Draws a translucent circle and lets the user drag it with one finger and resize it with two.
 * onTouchEvent changes the shared CircleState and the savedX/savedY anchor, then invalidate makes
 * onDraw paint the result. The pinching and oneFingerActive flags carry the gesture phase across
 * events: a second finger turns dragging into resizing, and dragging returns only once every
 * finger is lifted.
 */
package com.pelrelio.parent.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleTouchView extends View {

    /**
     * Public, so holders of the view can read or set the centre and radius; this class calls
     * invalidate only on move events.
     */
    public CircleState circle;
    private Paint circlePaint;
    private boolean oneFingerActive = true;
    /**
     * Last accepted centre; several steps copy it back into circle, which undoes any move that
     * wasn't committed to it.
     */
    private int savedX;
    private int savedY;
    private boolean pinching;

    public CircleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB colour: alpha 0x22 gives a mostly transparent blue fill.
        setCirclePaint(0x220000ff);
    }

    private Boolean isInsideCircle(int x, int y) {
        int centerX = this.circle.centerX;
        int centerY = this.circle.centerY;
        int radius = this.circle.radius;
        // Squared distances avoid a square root: with centre (378,478) and radius 150, the point
        // (478,578) gives 100²+100² = 20000 ≤ 22500, so it is inside; points on the edge count
        // too.
        return (centerX - x) * (centerX - x) + (centerY - y) * (centerY - y) <= radius * radius;
    }

    private void setCirclePaint(int color) {
        // Also resets circle to the default state.
        this.circle = new CircleState();
        this.circlePaint = new Paint();
        this.circlePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(this.circle.centerX, this.circle.centerY, this.circle.radius, this.circlePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.savedX = this.circle.centerX;
                this.savedY = this.circle.centerY;
                return true;
            case MotionEvent.ACTION_MOVE:
                this.circle.centerX = this.savedX;
                this.circle.centerY = this.savedY;

                // Arrastrar el círculo con un dedo solo si el desplazamiento supera el umbral
                if (isInsideCircle((int) event.getX(), (int) event.getY()) && !this.pinching && this.oneFingerActive) {
                    // The last historical sample is the position just before the current one.
                    int moveHistory = event.getHistorySize();
                    if (moveHistory > 0) {

                        double speed = Math.sqrt(
                                (event.getX() - event.getHistoricalX(0, moveHistory - 1)) * (event.getX() - event.getHistoricalX(0, moveHistory - 1)) +
                                        (event.getY() - event.getHistoricalY(0, moveHistory - 1)) * (event.getY() - event.getHistoricalY(0, moveHistory - 1))
                        );

                        // Pixels between that sample and now: (100,100) to (101,101) gives about
                        // 1.41 and moves the circle, while (100,100) to (101,100) gives 1.0 and is
                        // ignored.
                        if (speed > 1.25) {
                            // The centre snaps to the finger rather than moving by the offset.
                            this.circle.centerX = (int) event.getX();
                            this.circle.centerY = (int) event.getY();
                            this.savedX = this.circle.centerX;
                            this.savedY = this.circle.centerY;
                        }
                    }
                }

                // Redimensionar el círculo según la variación de distancia entre los dos dedos
                if (this.pinching) {
                    this.circle.centerX = this.savedX;
                    this.circle.centerY = this.savedY;

                    int moveHistory = event.getHistorySize();
                    if (moveHistory > 0) {
                        // Current spacing of pointers 0 and 1; newDist is the spacing at the last
                        // historical sample, so fingers closing together shrink the circle.
                        double oldDist = Math.sqrt(
                                (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) +
                                        (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))
                        );

                        double newDist = Math.sqrt(
                                (event.getHistoricalX(0, moveHistory - 1) - event.getHistoricalX(1, moveHistory - 1)) * (event.getHistoricalX(0, moveHistory - 1) - event.getHistoricalX(1, moveHistory - 1)) +
                                        (event.getHistoricalY(0, moveHistory - 1) - event.getHistoricalY(1, moveHistory - 1)) * (event.getHistoricalY(0, moveHistory - 1) - event.getHistoricalY(1, moveHistory - 1))
                        );

                        // The radius changes by the full change in finger spacing per event, and
                        // stays at one pixel or more.
                        if (oldDist < newDist) {
                            this.circle.radius = Math.max(1, (int) (this.circle.radius - Math.abs(oldDist - newDist)));
                        } else {
                            // Equal spacings land here and add zero.
                            this.circle.radius = (int) (this.circle.radius + Math.abs(oldDist - newDist));
                        }
                    }
                }

                this.savedX = this.circle.centerX;
                this.savedY = this.circle.centerY;

                invalidate();
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches from dragging to resizing until a finger lifts.
                this.pinching = true;
                this.oneFingerActive = false;
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.circle.centerX = this.savedX;
                this.circle.centerY = this.savedY;

                this.pinching = false;
                this.oneFingerActive = true;
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                this.circle.centerX = this.savedX;
                this.circle.centerY = this.savedY;

                // oneFingerActive stays false, so the remaining finger can't drag until every
                // finger lifts.
                this.pinching = false;
                return true;
            case MotionEvent.ACTION_OUTSIDE:
                return true;
        }
        // Other actions still reach the base handling, but every event is reported as consumed.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Circle in view pixels; a new view starts at (378,478) with radius 150.
     */
    static class CircleState {

        int radius = 150;
        int centerX = 378;
        int centerY = 478;
    }
}
