/*
 * Lists the two reconciliation outcomes, no difference and with difference, each with a fixed
 * string code read through getVal.
 */
package kd.scm.mal.business.statement.enums;

import kd.sdk.annotation.SdkPublic;

/**
 * @Description mal对账结果枚举
 */
@SdkPublic
public enum MalCheckResultEnum {

    /**
     * 无差异
     */
    WITHOUT_DIFF("1"),
    /**
     * 有差异
     */
    WITH_DIFF("2");

    private final String val;

    MalCheckResultEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
