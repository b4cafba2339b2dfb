/*
 * Builds lists of SimpleLabelItem whose choice flags are set from a list of chosen values, and
 * joins item names back into comma-separated text. Every overload ends in a loop that calls
 * include, which uses exact, case-sensitive matching. Choices are matched on the item value, while
 * the joined text uses item names.
 */
package com.tortarel.JustErp.lib.style.label_view;

import java.util.ArrayList;
import java.util.List;

public class LabelUtils {

    public static List<SimpleLabelItem> getSimpleLabelList(final String[] nameList, String choiceNameText) {
        // A null choice text becomes [""] after the split, so nothing is chosen unless an item's
        // value is empty.
        if (choiceNameText == null)
            choiceNameText = "";

        // Parts are not trimmed, so "a, b" chooses "a" and " b" but not "b".
        String[] choiceNameList = choiceNameText.split(",");
        return getSimpleLabelList(nameList, choiceNameList);
    }


    public static List<SimpleLabelItem> getSimpleLabelList(String[] nameList, String[] choiceNameList) {
        List<SimpleLabelItem> list = new ArrayList<>();
        for (int i = 0; i < nameList.length; i++) {
            SimpleLabelItem simpleLabelItem = new SimpleLabelItem();
            simpleLabelItem.setName(nameList[i]);
            // Name and value are the same string, so the choice flag and the text that is shown
            // always match.
            simpleLabelItem.setValue(nameList[i]);
            simpleLabelItem.setChoice(include(simpleLabelItem.getValue(), choiceNameList));
            list.add(simpleLabelItem);
        }
        return list;
    }

    public static List<SimpleLabelItem> getSimpleLabelList(SimpleLabelItem[] labelItemList, List<String> choiceNameList) {
        return getSimpleLabelList(labelItemList, choiceNameList.toArray(new String[choiceNameList.size()]));
    }

    public static List<SimpleLabelItem> getSimpleLabelList(ArrayList<SimpleLabelItem> labelItemList, List<String> choiceNameList) {
        return getSimpleLabelList(labelItemList.toArray(new SimpleLabelItem[labelItemList.size()]), choiceNameList.toArray(new String[choiceNameList.size()]));
    }

    /**
     * Reuses the given item objects and overwrites each one's choice flag instead of making
     * copies.
     */
    public static List<SimpleLabelItem> getSimpleLabelList(SimpleLabelItem[] LabelItemList, String[] choiceNameList) {
        List<SimpleLabelItem> list = new ArrayList<>();
        for (int i = 0; i < LabelItemList.length; i++) {
            SimpleLabelItem simpleLabelItem = LabelItemList[i];
            simpleLabelItem.setChoice(include(simpleLabelItem.getValue(), choiceNameList));
            list.add(simpleLabelItem);
        }
        return list;
    }


    /**
     * name must not be null; a null entry in nameList just does not match.
     */
    private static boolean include(String name, String[] nameList) {
        boolean choice = false;
        for (String temp : nameList) {
            if (name.equals(temp)) {
                choice = true;
                break;
            }
        }
        return choice;
    }

    public static String getSimpleLabelText(List<SimpleLabelItem> simpleLabelItemList) {
        String text = "";
        if (simpleLabelItemList != null && simpleLabelItemList.size() != 0) {
            for (SimpleLabelItem item : simpleLabelItemList) {
                    // A comma is placed before every name and the first one is cut off below, e.g.
                    // names A and B give ",A,B" and then "A,B"; an empty or null list gives "".
                    text += "," + item.getName();
            }
            text = text.substring(1, text.length());
        }
        return text;
    }

}
