/*
 * Decides whether labels allow one choice or several.
 */
package com.tortarel.JustErp.lib.style.label_view;

/**
 * 标签选择模式
 */
public enum LabelChoiceSchema {
    SINGLE, MULTIPLE
}
