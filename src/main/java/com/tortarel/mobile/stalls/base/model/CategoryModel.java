/*
 * Serializable category record holding an id, a name, a parent id, a child flag and a string leaf
 * marker, with a one-line text form.
 */
package com.tortarel.mobile.stalls.base.model;

import java.io.Serializable;

public class CategoryModel implements Serializable {
    public String cid;//分类ID

    public String name;//分类名称

    /**
     * 父分类ID parent_cid为0表示是一级分类，否则为其他级别的分类
     */
    public String parent_cid;

    public boolean is_parent;//true表示有子分类，false表示无子分类

    public String isLeaf;

    @Override
    public String toString() {
        // cid and parent_cid are printed without quotes, while name and isLeaf are wrapped in
        // single quotes.
        return "CategoryModel{" +
                "cid=" + cid +
                ", name='" + name + '\'' +
                ", parent_cid=" + parent_cid +
                ", is_parent=" + is_parent +
                ", isLeaf='" + isLeaf + '\'' +
                '}';
    }
}
