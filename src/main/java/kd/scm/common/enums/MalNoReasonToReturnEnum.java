/*
 * Maps a platform's return-policy code to its tip text; code 0 has an empty text.
 */
package kd.scm.common.enums;

/**
 * 无理由退货：电商平台商品 noReasonToReturn 的取值，名称为空表示不提示
 */
public enum MalNoReasonToReturnEnum {
    NOT_SUPPORT("0", ""),
    SEVEN_DAYS("1", "支持7天无理由退货"),
    SEVEN_DAYS_UNOPENED("2", "支持7天无理由退货（拆封后不支持）"),
    SEVEN_DAYS_UNACTIVATED("3", "支持7天无理由退货（激活后不支持）"),
    SEVEN_DAYS_UNUSED("4", "支持7天无理由退货（使用后不支持）"),
    SEVEN_DAYS_UNINSTALLED("5", "支持7天无理由退货（安装后不支持）");

    private final String val;
    private final String name;

    MalNoReasonToReturnEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    /**
     * 按平台取值查找，未知取值视为不支持（不提示）
     */
    public static MalNoReasonToReturnEnum fromVal(String val) {
        // Never returns null: an unknown code such as "9" or a null argument falls through to
        // NOT_SUPPORT, because val.equals(null) is false.
        for (MalNoReasonToReturnEnum item : values()) {
            if (item.val.equals(val)) {
                return item;
            }
        }
        return NOT_SUPPORT;
    }
}
