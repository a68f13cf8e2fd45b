/*
 * Records one monitoring rule a goods matched: the rule name and its control type code.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;

/**
 * 商品监控规则命中记录：controlType 1 提醒，2 禁用
 */
public class GoodsMonitorRuleLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ruleName;
    /**
     * The code is a string, so compare it with "1" or "2", not with numbers.
     */
    private String controlType;

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }
}
