/*
 * Carries a grouped-cart request: a required group type and an optional filter value, exposed
 * through the open API annotations.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 购物车分组查询参数
 */
@ApiModel
public class CartGroupQueryDTO implements Serializable {

    /**
     * The example "supplier" equals the code of CartGroupTypeEnum.SUPPLIER.
     */
    @ApiParam(value = "分组类型", required = true, example = "supplier")
    private String groupType;

    @ApiParam(value = "筛选值")
    private String filterValue;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
