/*
 * Holds one category mapping record: id, number, long number and the palform value, as a
 * serializable bean with plain getters and setters.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;

/**
 * 商品分类映射：电商平台（palform）分类与自建分类的对应
 */
public class PmmCategoryMappingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are boxed or reference types, so each stays null until it is set.
     */
    private Long id;
    private String number;
    private String longNumber;
    private String palform;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getPalform() {
        return palform;
    }

    public void setPalform(String palform) {
        this.palform = palform;
    }
}
