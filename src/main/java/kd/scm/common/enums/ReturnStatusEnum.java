/*
 * Holds the codes stored in the return request's cfmstatus field with their display text; NONE's
 * code is the digit 0 while the others are letters.
 */
package kd.scm.common.enums;

/**
 * 售后状态：退货申请 cfmstatus 的取值，NONE 为无售后
 */
public enum ReturnStatusEnum {
    NONE("0", "无售后"),
    CANCEL("C", "已取消"),
    REFUSE("D", "已拒绝");

    private final String val;
    private final String name;

    ReturnStatusEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }
}
