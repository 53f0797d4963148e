/*
 * Draws every item on a shared row height, placed from the middle by its distance to
 * selectedPosition plus any live dragOffset, so a drag slides all rows together. onTouchEvent
 * follows one gesture from down to up: moving past the touch slop turns it into a drag. On up,
 * either the drag distance or the tap point becomes a row count, which selectItem clamps and
 * reports. items, selectedPosition and dragOffset are the state shared between drawing and touch
 * handling.
 */
package com.cydarex.qkliveInteract.custom.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cydarex.qkliveInteract.bean.QRcodePickers;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of strings. The selected item sits in the middle row between two lines; a tap on
 * another row or a drag selects a new item and reports it. setData and setSelected do not report.
 */
public class QRPickerScrollView extends View {

    /**
     * Rows shown when the height is wrap_content.
     */
    private static final int VISIBLE_ROWS = 5;

    private List<QRcodePickers> items = new ArrayList<QRcodePickers>();
    private int selectedPosition = 0;
    private PickerSelectListener selectListener;

    private Paint textPaint;
    private Paint selectedPaint;
    private Paint linePaint;
    /**
     * 40dp converted to pixels; every row position and the wrap_content height are multiples of
     * it.
     */
    private float rowHeight;
    /**
     * How far a finger may move before a touch counts as a drag, taken from ViewConfiguration.
     */
    private int touchSlop;

    private float downY;
    private boolean dragging;
    /**
     * Distance the finger has dragged the rows, in pixels; 0 when no drag is in progress.
     */
    private float dragOffset;

    public QRPickerScrollView(Context context) {
        super(context);
        initView(context);
    }

    public QRPickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context ctx) {
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, ctx.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, ctx.getResources().getDisplayMetrics()));

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, ctx.getResources().getDisplayMetrics()));

        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
    }

    public void setData(List<QRcodePickers> data) {
        // Copies the list, so later changes to the caller's list do not show until setData is
        // called again; the first item becomes selected.
        items = new ArrayList<QRcodePickers>(data);
        selectedPosition = 0;
        dragOffset = 0;
        invalidate();
    }

    /**
     * Positions outside the data are ignored.
     */
    public void setSelected(int position) {
        if (position >= 0 && position < items.size()) {
            selectedPosition = position;
            dragOffset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(PickerSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // resolveSize asks for 5 rows (200dp) unless the parent sets an exact height or a smaller
        // limit.
        int height = resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        // The two lines sit half a row above and below the middle and frame the selected row.
        canvas.drawLine(0, middle - rowHeight / 2, getWidth(), middle - rowHeight / 2, linePaint);
        canvas.drawLine(0, middle + rowHeight / 2, getWidth(), middle + rowHeight / 2, linePaint);

        for (int i = 0; i < items.size(); i++) {
            // Example: with selectedPosition 3 and no drag, item 5 sits two rows below the middle
            // and item 1 two rows above it.
            float rowCenter = middle + dragOffset + (i - selectedPosition) * rowHeight;
            // Skips rows more than one row height outside the view, so long lists draw only the
            // rows near the middle.
            if (rowCenter < -rowHeight || rowCenter > getHeight() + rowHeight) {
                continue;
            }
            Paint paint = i == selectedPosition ? selectedPaint : textPaint;
            // Centers the text vertically on the row.
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(i).getShowConetnt(), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Every gesture starts as a tap with no offset; only ACTION_MOVE can turn it into
                // a drag.
                dragging = false;
                dragOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has gone past the slop, the gesture stays a drag even if it
                // comes back toward downY.
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    dragOffset = event.getY() - downY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                int target;
                // Example with rowHeight 100px: a drag of +160px rounds to 2 rows, so
                // selectedPosition 5 becomes 3. A tap 120px above the middle rounds to -1 and
                // selects 4.
                if (dragging) {
                    // Dragging down by one row brings the previous item to the middle.
                    target = selectedPosition - Math.round(dragOffset / rowHeight);
                } else {
                    // A tap picks the row under the finger.
                    target = selectedPosition + Math.round((event.getY() - getHeight() / 2f) / rowHeight);
                }
                // The offset is cleared before selectItem, so the redraw it triggers shows the
                // rows at rest.
                dragging = false;
                dragOffset = 0;
                selectItem(target);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps back without selecting or reporting anything.
                dragging = false;
                dragOffset = 0;
                invalidate();
                break;
        }
        // Returns true for every event, so the view keeps getting the rest of the gesture,
        // including the ACTION_UP that taps need.
        return true;
    }

    /**
     * Clamps to the data, then reports the item, even when it was already selected.
     */
    private void selectItem(int position) {
        // With no items there is nothing to select or report, but the redraw still clears a drag
        // offset.
        if (items.isEmpty()) {
            invalidate();
            return;
        }
        // Example: with three items, a target of 7 selects index 2 and a target of -4 selects
        // index 0.
        if (position < 0) {
            position = 0;
        } else if (position > items.size() - 1) {
            position = items.size() - 1;
        }
        selectedPosition = position;
        invalidate();
        if (selectListener != null) {
            selectListener.onSelect(items.get(position));
        }
    }
}
