/* Stand-in for the quick-adapter (BRVAH 2.x, project variant) MultiItemEntity (the library is not served by any registry):
 * a row with a view type; the project's variant also carries the row's data object (getData/setData). */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();

    Object getData();

    void setData(Object data);
}
