/*
 * Serializable category node with an id, a name and a parent id; it has no logic beyond a text
 * form for printing.
 */
package com.tortarel.mobile.stalls.modules.moudules_mobile.whole_bill.stalls.model;

import java.io.Serializable;

public class CategoryModel implements Serializable {
    public String cid;
    public String name;
    public String parent_cid;
    //是否是父类
    public boolean is_parent;
    //是否为最子类
    public String isLeaf;

    public String bind_name;

    /**
     * Prints cid through isLeaf but leaves out bind_name; is_parent is a boolean while isLeaf is a
     * String, so the two flags are tested differently.
     */
    public String toString() {
        return "CategoryModel{" +
                "cid=" + cid +
                ", name='" + name + '\'' +
                ", parent_cid=" + parent_cid +
                ", is_parent=" + is_parent +
                ", isLeaf='" + isLeaf + '\'' +
                '}';
    }
}
