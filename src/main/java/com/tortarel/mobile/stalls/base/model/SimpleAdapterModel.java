/*
 * Plain list item with an id, a display name and a selection flag.
 */
package com.tortarel.mobile.stalls.base.model;

public class SimpleAdapterModel {
    public String id;
    public String name;
    public boolean selected;
}
