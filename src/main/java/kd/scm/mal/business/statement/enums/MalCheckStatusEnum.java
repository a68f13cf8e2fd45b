/*
 * Maps the three reconciliation states (checking, unchecked, checked) to the single-letter codes
 * A, B and C, read through getVal.
 */
package kd.scm.mal.business.statement.enums;

/**
 * 对账状态
 */
public enum MalCheckStatusEnum {
    /**
     *对账中
     */
    CHECKING ("A"),
    /**
     * 未对账
     */
    UNCHECK ("B"),
    /**
     * 已对账
     */
    CHECKED ("C");

    String val;
    MalCheckStatusEnum(String val){
        this.val=val;
    }

    public String getVal() {
        return val;
    }
}
