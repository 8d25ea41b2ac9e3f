package com.pelrelio.parent.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Help drawn over the activity's window: the texts of an array resource, one a line, below a top
 * margin in dp. A touch removes it and tells the listener.
 */
public class HelpOverlayView extends View {

    public interface OnOverlayClickListener {
        void onClick(HelpOverlayView view);
    }

    private final String[] texts;
    private final int top;
    private final OnOverlayClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HelpOverlayView(Activity activity, int topDp, int textsArrayId, OnOverlayClickListener listener) {
        super(activity);
        this.texts = activity.getResources().getStringArray(textsArrayId);
        // top and the text size are turned from dp into pixels once, at construction.
        this.top = ToolbarUtils.dpToPx(topDp, activity);
        this.listener = listener;
        paint.setColor(Color.WHITE);
        paint.setTextSize(ToolbarUtils.dpToPx(18, activity));
        setBackgroundColor(0xCC000000);
    }

    /** True when there is nothing to show, so the overlay isn't added. */
    public boolean isFinished() {
        return texts.length == 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first baseline sits one text size below top, and each next one two text sizes lower,
        // with lines indented by one text size. For example, a 36 px size and a top of 100 give
        // baselines 136, 208 and 280.
        float y = top + paint.getTextSize();
        for (String text : texts) {
            canvas.drawText(text, paint.getTextSize(), y, paint);
            y += paint.getTextSize() * 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP removes the overlay. Returning true for every event keeps touches away
        // from the views beneath.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((ViewGroup) getParent()).removeView(this);
            // The listener runs after removal, so it finds the overlay already detached.
            if (listener != null) listener.onClick(this);
        }
        return true;
    }
}
