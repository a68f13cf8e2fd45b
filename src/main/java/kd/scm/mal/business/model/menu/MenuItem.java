/*
 * A tree node for a menu. Each item has a nullable Long key, a name, a URL, a dropdown flag and an
 * optional list of child items of the same type, so a whole menu tree serializes as one object
 * graph.
 */
package kd.scm.mal.business.model.menu;

import java.io.Serializable;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 商城能力中心菜单项
 */
@SdkPublic
public class MenuItem implements Serializable {

    private Long key;
    private String name;
    private String url;
    private boolean dropdown;
    /**
     * The child list is null by default, not empty, so code walking the tree must check for null
     * before descending. The setter keeps the caller's list.
     */
    private List<MenuItem> subMenuItems;

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDropdown() {
        return dropdown;
    }

    public void setDropdown(boolean dropdown) {
        this.dropdown = dropdown;
    }

    public List<MenuItem> getSubMenuItems() {
        return subMenuItems;
    }

    public void setSubMenuItems(List<MenuItem> subMenuItems) {
        this.subMenuItems = subMenuItems;
    }
}
