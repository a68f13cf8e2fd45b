/*
 * Defines the only entry status code here, A for a normal row, together with its display name.
 */
package kd.scm.common.enums;

/**
 * 分录行状态：entrystatus 字段的取值
 */
public enum BillEntryStatusEnum {
    COMMON("A", "正常");

    private final String val;
    private final String name;

    BillEntryStatusEnum(String val, String name) {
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
