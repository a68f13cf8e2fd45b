/*
 * Serializable pair made of a filter value's display name and its id. The id is the string that a
 * MalFilterItem sends back once the value is picked. A no-argument constructor and setters sit
 * next to the two-argument constructor.
 */
package kd.scm.mal.domain.model.search;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 筛选项值
 */
@SdkPublic
public class MalFilterItemValue implements Serializable {

    private String name;
    private String filterItemValueId;

    public MalFilterItemValue() {
    }

    public MalFilterItemValue(String name, String filterItemValueId) {
        this.name = name;
        this.filterItemValueId = filterItemValueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilterItemValueId() {
        return filterItemValueId;
    }

    public void setFilterItemValueId(String filterItemValueId) {
        this.filterItemValueId = filterItemValueId;
    }
}
