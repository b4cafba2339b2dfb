/*
 * Wraps an array for WheelView, giving its length and each element's toString text. A null array
 * counts as empty.
 */
package com.tortarel.JustErp.lib.utils.com.pickervew;

/**
 * 数组数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** 越界时返回 null */
    public String getItem(int index) {
        // A null element is also returned as null. WheelView.onDraw skips rows whose text is null.
        if (index < 0 || index >= getItemsCount() || items[index] == null) return null;
        return items[index].toString();
    }
}
