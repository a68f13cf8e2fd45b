/*
 * Serializable holder for one category record of an e-commerce platform. It has no logic: each
 * field stays null, zero or false until its setter runs, and nothing checks that the values agree
 * with each other.
 */
package kd.scm.mal.business.product.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商商品类目
 */
@SdkPublic
public class MalCategory implements Serializable {

    private String platform;
    private String categoryNumber;
    private String categoryName;
    /**
     * Refers to the parent only as a number string, not as an object, so callers must look up the
     * parent category themselves.
     */
    private String parentCategoryNumber;
    /**
     * Level and state are primitive ints, so an unset value reads as 0, not null, and cannot be
     * told apart from a real 0; the same holds for leaf, which defaults to false.
     */
    private int level;
    private int state;
    private boolean leaf;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(String categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getParentCategoryNumber() {
        return parentCategoryNumber;
    }

    public void setParentCategoryNumber(String parentCategoryNumber) {
        this.parentCategoryNumber = parentCategoryNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
