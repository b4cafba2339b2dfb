/* Stand-in for the WheelAreaPicker widget (the library is not served by any registry): a plain View over a small
 * built-in province / city / district list (a stand-in, not the full list); the selection starts on the first
 * entry of each level. Only the members the app calls. */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelAreaPicker extends View {
    /** {省, {市, 区...}...} */
    private static final String[][][] AREAS = {
            {{"北京市"}, {"北京市", "东城区", "西城区", "朝阳区", "海淀区"}},
            {{"上海市"}, {"上海市", "黄浦区", "徐汇区", "浦东新区"}},
            {{"浙江省"}, {"杭州市", "上城区", "西湖区", "滨江区"}, {"宁波市", "海曙区", "江北区", "鄞州区"}},
            {{"广东省"}, {"广州市", "越秀区", "天河区", "白云区"}, {"深圳市", "福田区", "南山区", "宝安区"}},
    };

    private int province, city, area;

    public WheelAreaPicker(Context context) {
        this(context, null);
    }

    public WheelAreaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getProvince() {
        return AREAS[province][0][0];
    }

    public String getCity() {
        return AREAS[province][city + 1][0];
    }

    public String getArea() {
        return AREAS[province][city + 1][area + 1];
    }
}
