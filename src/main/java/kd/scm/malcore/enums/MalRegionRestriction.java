/*
 * Maps each region restriction code to its label.
 */
package kd.scm.malcore.enums;

/**
 * 商品地区限制类型：regionrestriction 的取值，空值视同全部地区
 */
public enum MalRegionRestriction {
    /**
     * MalProdPoolUtil treats null, empty and '1' as unrestricted, '2' as an allow list, and any
     * other code, including '3', as a deny list.
     */
    ALL_REGIONS("1", "全部地区可售"),
    ALLOW_REGIONS("2", "部分地区可售"),
    DISALLOW_REGIONS("3", "部分地区不可售");

    private final String val;
    private final String name;

    MalRegionRestriction(String val, String name) {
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
