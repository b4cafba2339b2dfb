/* Stand-in for the WheelAreaPicker widget (the library is not served by any registry): three wheels side by side over
 * a small built-in province / city / district list (a stand-in, not the full list). Each wheel shows its chosen entry
 * between its neighbours and moves one entry per row dragged (or per step of a scroll wheel); a new province or city
 * starts the wheels right of it on their first entry. Only the members the app calls. */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class WheelAreaPicker extends LinearLayout {
    /** {省, {市, 区...}...} */
    private static final String[][][] AREAS = {
            {{"北京市"}, {"北京市", "东城区", "西城区", "朝阳区", "海淀区"}},
            {{"上海市"}, {"上海市", "黄浦区", "徐汇区", "浦东新区"}},
            {{"浙江省"}, {"杭州市", "上城区", "西湖区", "滨江区"}, {"宁波市", "海曙区", "江北区", "鄞州区"}},
            {{"广东省"}, {"广州市", "越秀区", "天河区", "白云区"}, {"深圳市", "福田区", "南山区", "宝安区"}},
    };

    private final Wheel provinces, cities, areas;

    public WheelAreaPicker(Context context) {
        this(context, null);
    }

    public WheelAreaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provinces = new Wheel(context);
        cities = new Wheel(context);
        areas = new Wheel(context);
        String[] names = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) names[i] = AREAS[i][0][0];
        provinces.show(names);
        showCities();
    }

    public String getProvince() {
        return AREAS[provinces.selected][0][0];
    }

    public String getCity() {
        return AREAS[provinces.selected][cities.selected + 1][0];
    }

    public String getArea() {
        return AREAS[provinces.selected][cities.selected + 1][areas.selected + 1];
    }

    private void showCities() {
        String[] names = new String[AREAS[provinces.selected].length - 1];
        for (int i = 0; i < names.length; i++) names[i] = AREAS[provinces.selected][i + 1][0];
        cities.show(names);
        showAreas();
    }

    private void showAreas() {
        String[] city = AREAS[provinces.selected][cities.selected + 1];
        areas.show(Arrays.copyOfRange(city, 1, city.length));
    }

    private void moved(Wheel wheel) {
        if (wheel == provinces) showCities();
        else if (wheel == cities) showAreas();
    }

    /** One wheel: the chosen entry in the middle line; dragging up by one row brings the next entry there. */
    private class Wheel extends TextView {
        private String[] items = {};
        private int selected;
        private float lastY;

        Wheel(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setLines(3);
            addView(this, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        void show(String[] items) {
            this.items = items;
            selected = 0;
            setText("\n" + items[0] + "\n" + (items.length > 1 ? items[1] : ""));
        }

        private void move(int by) {
            int to = Math.max(0, Math.min(items.length - 1, selected + by));
            if (to == selected) return;
            selected = to;
            setText((to > 0 ? items[to - 1] : "") + "\n" + items[to] + "\n" + (to < items.length - 1 ? items[to + 1] : ""));
            moved(this);
        }

        private float rowHeight() {
            return getResources().getDisplayMetrics().density * 40;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastY = e.getY();
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE || e.getActionMasked() == MotionEvent.ACTION_UP) {
                int rows = (int) ((lastY - e.getY()) / rowHeight());
                lastY -= rows * rowHeight();
                move(rows);
            }
            return true;
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent e) {
            if (e.getActionMasked() != MotionEvent.ACTION_SCROLL) return super.onGenericMotionEvent(e);
            move(e.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0 ? -1 : 1);
            return true;
        }
    }
}
