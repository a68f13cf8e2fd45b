/*
 * Maps bill status codes to constants: B submitted, C audited, D closed; getVal gives the code
 * stored in billstatus.
 */
package kd.scm.common.enums;

/**
 * 单据状态：billstatus 字段的取值
 */
public enum BillStatusEnum {
    SUBMIT("B", "已提交"),
    AUDIT("C", "已审核"),
    CLOSED("D", "已关闭");

    private final String val;
    private final String name;

    BillStatusEnum(String val, String name) {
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
