/*
 * Names the three ways statement data can be fetched (by e-commerce order id, date range or mal
 * order), each with a string code.
 */
package kd.scm.mal.business.statement.enums;

/**
 * mal对账拉取单据类型枚举
 */
public enum MalFetchTypeEnum {

    /**
     * 根据电商订单id取数
     */
    BY_ECORDERID("1"),
    /**
     * 根据日期范围取数
     */
    BY_DATERANGE("2"),
    /**
     * 根据mal订单取数
     */
    BY_MALORDER("3");

    private final String val;

    MalFetchTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
