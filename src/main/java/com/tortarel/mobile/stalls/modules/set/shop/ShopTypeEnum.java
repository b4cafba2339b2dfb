/*
 * Shop types, each holding a display label set in its constructor and returned by getName.
 */
package com.tortarel.mobile.stalls.modules.set.shop;

import java.io.Serializable;

public enum ShopTypeEnum implements Serializable {
    DOUCANG("抖仓"),
    STALL("档口"),
    ALI("1688");

    public String name;

    ShopTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
