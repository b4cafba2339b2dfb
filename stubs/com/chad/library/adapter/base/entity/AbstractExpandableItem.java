/* Stand-in for the quick-adapter (BRVAH 2.x) AbstractExpandableItem (the library is not served by any registry):
 * a row with sub rows that BaseQuickAdapter.expand/collapse/expandAll insert after it or take out; level 0 is the top. */
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {
    protected boolean mExpandable = false;
    protected List<T> mSubItems;

    public abstract int getLevel();

    public boolean isExpanded() {
        return mExpandable;
    }

    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    public List<T> getSubItems() {
        return mSubItems;
    }

    public boolean hasSubItem() {
        return mSubItems != null && mSubItems.size() > 0;
    }

    public void addSubItem(T subItem) {
        if (mSubItems == null) mSubItems = new ArrayList<T>();
        mSubItems.add(subItem);
    }
}
