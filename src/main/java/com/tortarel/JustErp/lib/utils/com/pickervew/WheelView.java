/*
 * A vertical picker view. Drag movement builds up in scrollOffset, and each full row height of
 * drag moves currentItem by one within the adapter's range. On release, a leftover of more than
 * half a row moves one more item and the offset resets, so the wheel comes to rest centred on an
 * item. Changes from dragging and from callers go through setCurrentItem, which clamps the index
 * and notifies listeners. onDraw paints the current item in the centre with its neighbours shifted
 * by scrollOffset.
 */
package com.tortarel.JustErp.lib.utils.com.pickervew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择，松手后停在最近的一项，中间一项为当前项。
 * TEXT_SIZE 与 ADDITIONAL_ITEM_HEIGHT 为静态字段（px），对所有滚轮生效。
 */
public class WheelView extends View {

    /** 文字大小，px */
    public static int TEXT_SIZE = 30;
    /** 行高比文字多出的部分，px */
    public static int ADDITIONAL_ITEM_HEIGHT = 20;
    /**
     * Rows the measured height is sized for. onDraw also paints one extra row past each edge.
     */
    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /**
     * Drag distance in pixels not yet turned into item steps. A positive value means dragged down,
     * toward lower indexes. onTouchEvent keeps it under one row.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = getCount();
        // Clamps to the new data without notifying listeners. An empty adapter sets the index to
        // 0.
        if (currentItem >= count) currentItem = Math.max(0, count - 1);
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围时取最近的有效项；还没有数据时先记下，设置数据后按新数据校正。当前项改变时通知监听器
     */
    public void setCurrentItem(int index) {
        int count = getCount();
        // Clamps only when data exists. With no data the raw index is stored and setAdapter clamps
        // it later. With 10 items, 15 becomes 9.
        if (count > 0) index = Math.max(0, Math.min(index, count - 1));
        // Returning early when nothing changes means a drag notifies listeners once per step, not
        // on every move event.
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Iterates over a copy, so a listener can add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // With the defaults, 30+20 = 50px per row, so the wanted height is 250px.
        return TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is only the suggested minimum width, so the actual width comes mainly
        // from the parent's spec.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, touches are not handled at all.
        if (!isEnabled() || getCount() == 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 每拖过一行移动一项，到头后不再移动
                int h = itemHeight(), target = currentItem;
                // For example, with h=50, an offset of 130 and a current item of 5, target becomes
                // 3 and the offset becomes 30.
                while (scrollOffset >= h && target > 0) {
                    target--;
                    scrollOffset -= h;
                }
                while (scrollOffset <= -h && target < getCount() - 1) {
                    target++;
                    scrollOffset += h;
                }
                // At either end, an offset pointing past the edge is dropped, so the wheel cannot
                // be dragged beyond the first or last item.
                if ((target == 0 && scrollOffset > 0) || (target == getCount() - 1 && scrollOffset < 0)) scrollOffset = 0;
                setCurrentItem(target);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(scrollOffset) > itemHeight() / 2f) {
                    // A positive leftover moves to the previous item. With h=50, an offset of 30
                    // moves back one item, while an offset of -20 stays where it is. Near an end,
                    // setCurrentItem clamps the index.
                    setCurrentItem(currentItem - (scrollOffset > 0 ? 1 : -1));
                }
                scrollOffset = 0;
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer going down, fall through to the default
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setTextSize(TEXT_SIZE);
        // 选中区域上下两条线
        paint.setColor(0xFFCCCCCC);
        // Two lines one row apart, centred, mark the selected row.
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
        // With 5 visible rows, half is 3, so 7 rows are drawn. The extra row on each side fills
        // the gap while part of a row is scrolled.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = adapter == null ? null : adapter.getItem(currentItem + i);
            if (text == null) continue;
            float y = centerY + i * h + scrollOffset;
            paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            // drawText takes a baseline, so subtracting half of descent plus ascent centres the
            // glyphs on y.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
