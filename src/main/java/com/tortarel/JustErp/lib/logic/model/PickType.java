package com.tortarel.JustErp.lib.logic.model;

/**
 * 拣货方式（0 未设置，1 单件拣货，2 批量拣货），服务端 WMSSetting 的 PickType 以整数下发
 */
public enum PickType {
    None(0), Single(1), Batch(2);

    private final int value;

    PickType(int value) {
        this.value = value;
    }

    /**
     * 未知的数值返回 None
     */
    public static PickType valueOf(int value) {
        for (PickType t : values()) {
            if (t.value == value) return t;
        }
        return None;
    }
}
