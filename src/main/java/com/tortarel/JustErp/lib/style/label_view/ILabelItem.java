/*
 * Contract for a label: its shown name, its value and its choice flag.
 */
package com.tortarel.JustErp.lib.style.label_view;

public interface ILabelItem {
    String getName();
    void setName(String name);
    String getValue();
    void setValue(String value);
    boolean isChoice();
    void setChoice(boolean choice);
}
