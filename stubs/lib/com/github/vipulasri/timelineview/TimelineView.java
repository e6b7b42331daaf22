package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for TimelineView of vipulasri's Timeline-View library, used because that library is not
 * served here. Draws a marker (a circle when none is set) centred in the view, a line above it in
 * the start colour and a line below it in the end colour.
 */
public class TimelineView extends View {

    private static final int START = 1;
    private static final int END = 2;
    private static final int ONLY_ONE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private Drawable marker;
    private int startLineColor = Color.GRAY;
    private int endLineColor = Color.GRAY;
    private boolean drawStartLine = true;
    private boolean drawEndLine = true;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Line width is fixed at 2dp, and the attributes in attrs are not read, unlike the
        // library, which takes marker, marker size, line width and colours from XML.
        lineWidth = 2 * getResources().getDisplayMetrics().density;
    }

    public Drawable getMarker() {
        return marker;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setStartLineColor(int color, int viewType) {
        startLineColor = color;
        initLine(viewType);
    }

    public void setEndLineColor(int color, int viewType) {
        endLineColor = color;
        initLine(viewType);
    }

    /** The line type of a row: START for the first, END for the last, ONLY_ONE for a single row, else 0. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) return ONLY_ONE;
        if (position == 0) return START;
        if (position == totalSize - 1) return END;
        return 0;
    }

    /** The first row of a list (START) has no line above its marker, the last (END) none below. */
    public void initLine(int viewType) {
        drawStartLine = viewType != START && viewType != ONLY_ONE;
        drawEndLine = viewType != END && viewType != ONLY_ONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        int size = Math.min(width, height);
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float half = size / 2f;

        paint.setStrokeWidth(lineWidth);
        if (drawStartLine) {
            paint.setColor(startLineColor);
            canvas.drawLine(cx, 0, cx, cy - half, paint);
        }
        if (drawEndLine) {
            paint.setColor(endLineColor);
            canvas.drawLine(cx, cy + half, cx, getHeight(), paint);
        }
        if (marker != null) {
            marker.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
            marker.draw(canvas);
        } else {
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(cx, cy, half, paint);
        }
    }
}
