// Stand-in for WheelPicker (com.itheima.wheelpicker, not served by any registry): only what this app calls.
package com.itheima.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: five rows are shown and the middle one is the selected item.
 * Dragging scrolls it and a tap moves the tapped row to the middle; on release it snaps to the
 * nearest item and, if that item changed, tells the listener. Setting data or position in code
 * does not call the listener.
 */
public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final int touchSlop;
    private List<?> data = new ArrayList<Object>();
    private OnItemSelectedListener listener;
    private int selected;
    private int scrollPos;
    private float lastY;
    private float downY;
    private boolean dragged;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Replaces the items; the selected position is kept, clamped to the new list. */
    public void setData(List<?> list) {
        data = list == null ? new ArrayList<Object>() : list;
        setSelectedItemPosition(selected);
        requestLayout();
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        scrollPos = selected * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + 2 * itemHeight + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ROWS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        float textCenter = (paint.ascent() + paint.descent()) / 2;
        int first = Math.max(0, (scrollPos - centerY) / itemHeight - 1);
        int last = Math.min(data.size() - 1, (scrollPos + centerY) / itemHeight + 1);
        for (int i = first; i <= last; i++) {
            int y = centerY + i * itemHeight - scrollPos;
            boolean middle = Math.abs(y - centerY) < itemHeight / 2;
            paint.setColor(middle ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - textCenter, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (data.isEmpty()) {
            return false;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = y;
                lastY = y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.abs(y - downY) > touchSlop;
                scrollPos = clampScroll(scrollPos + (int) (lastY - y));
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    scrollPos = clampScroll(scrollPos + (int) y - getHeight() / 2);
                }
                settle();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
            default:
                break;
        }
        return true;
    }

    /** Snaps to the nearest item and reports it if it is a new one. */
    private void settle() {
        if (data.isEmpty()) {
            return;
        }
        // On release the wheel jumps straight to the nearest item with no fling from the finger's
        // speed and no easing, whereas the library's WheelPicker keeps scrolling with the release
        // velocity and animates into place.
        int index = Math.max(0, Math.min(Math.round(scrollPos / (float) itemHeight), data.size() - 1));
        scrollPos = index * itemHeight;
        invalidate();
        if (index != selected) {
            selected = index;
            if (listener != null) {
                listener.onItemSelected(this, data.get(index), index);
            }
        }
    }

    private int clampScroll(int value) {
        return Math.max(0, Math.min(value, Math.max(0, data.size() - 1) * itemHeight));
    }
}
