/*
 * Maps each platform code stored in mall data to a constant with a display name; fromVal turns a
 * stored code back into the constant.
 */
package kd.scm.common.ecapi.enums;

/**
 * 电商平台：值为商城数据中 platform / source 字段保存的编码
 */
public enum EcPlatformEnum {
    ECPLATFORM_SELF("1", "自营"),
    ECPLATFORM_JD("2", "京东"),
    ECPLATFORM_SUNING("3", "苏宁"),
    ECPLATFORM_XFS("4", "鑫方盛"),
    ECPLATFORM_ZKH("5", "震坤行"),
    ECPLATFORM_XY("6", "西域"),
    ECPLATFORM_CG("7", "晨光"),
    ECPLATFORM_DL("8", "得力"),
    ECPLATFORM_JDPRO("9", "京东Pro");

    private final String val;
    private final String name;

    EcPlatformEnum(String val, String name) {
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
     * 按编码取平台，未知编码返回null
     */
    public static EcPlatformEnum fromVal(String val) {
        // A linear scan over all constants: fromVal("7") returns ECPLATFORM_CG, while an unknown
        // code or null returns null, so callers must check the result.
        for (EcPlatformEnum platform : values()) {
            if (platform.val.equals(val)) {
                return platform;
            }
        }
        return null;
    }
}
