/*
 * Plain bean for one menu entry, holding a display name and an icon name; this class only stores
 * the two strings.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

/**
 * 首页/更多菜单项：名称和图标名（图标按名字到资源或 assets/menu 下查找）
 */
public class MenuModel {

    private String name;
    private String pic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
