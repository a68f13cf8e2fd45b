/*
 * Serializable API model for the whole grouped-cart answer. It holds the grouping type, a message
 * string and the list of groups.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * 购物车分组查询结果
 */
@ApiModel
public class CartGroupQueryResult implements Serializable {

    private String groupType;
    private String message;
    /**
     * Starts as an empty list, so an answer with no groups serializes as an empty list, not null.
     * The getter returns the live list, so callers may append groups to it in place.
     */
    private List<CartGroupItemVo> groups = new ArrayList<>();

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CartGroupItemVo> getGroups() {
        return groups;
    }

    public void setGroups(List<CartGroupItemVo> groups) {
        this.groups = groups;
    }
}
