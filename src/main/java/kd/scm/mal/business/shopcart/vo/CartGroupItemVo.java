/*
 * Serializable API model for one group in a grouped cart view. It pairs a group key and display
 * name with the goods lines in that group.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * 购物车分组
 */
@ApiModel
public class CartGroupItemVo implements Serializable {

    private String groupValue;
    private String groupName;
    /**
     * Starts as an empty list, so the getter does not return null unless a caller passes null to
     * the setter. The getter hands out the live list, so adding to it changes this group directly.
     */
    private List<CartGroupGoodsVo> goodsList = new ArrayList<>();

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<CartGroupGoodsVo> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<CartGroupGoodsVo> goodsList) {
        this.goodsList = goodsList;
    }
}
