/*
 * Enumerates mall business-flow parameter keys, each backed by its string value.
 */
package kd.scm.mal.common.enums;

/**
 * 商城业务流参数
 */
public enum MalBizflowParamEnum {
    /**
     * 商城订单审核后生成ERP采购订单
     */
    ERP_PURORDER("erp_purorder");

    private final String val;

    MalBizflowParamEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
