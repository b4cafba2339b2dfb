/*
 * Plain data holder implementing ILabelItem, with a name, a value and a choice flag; being
 * Serializable lets it be put into Intent extras or a Bundle.
 */
package com.tortarel.JustErp.lib.style.label_view;

import java.io.Serializable;

/**
 * 标签项：name 显示，value 用于匹配和返回
 */
public class SimpleLabelItem implements ILabelItem, Serializable {

    private String name;
    private String value;
    /**
     * Neither constructor sets this, so each new item starts unchosen; the no-argument constructor
     * also leaves name and value null.
     */
    private boolean choice;

    public SimpleLabelItem() {
    }

    public SimpleLabelItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean isChoice() {
        return choice;
    }

    @Override
    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
