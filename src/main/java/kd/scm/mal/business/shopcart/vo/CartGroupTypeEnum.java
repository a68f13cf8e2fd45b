/*
 * Maps each cart grouping code to two entity field paths joined by an underscore, the first giving
 * the group value and the second its display name.
 */
package kd.scm.mal.business.shopcart.vo;

/**
 * 购物车分组类型枚举
 */
public enum CartGroupTypeEnum {
    SUPPLIER("supplier", "goods.supplier.masterid_goods.supplier.name"),
    CATEGORY("category", "goods.category.id_goods.category.name"),
    MATERIAL("material", "goods.materiel.id_goods.materiel.name"),
    BRAND("brand", "goods.brand.id_goods.brand.name"),
    NONE("none", "0");

    private final String code;
    private final String groupKey;

    CartGroupTypeEnum(String code, String groupKey) {
        this.code = code;
        this.groupKey = groupKey;
    }

    public String getCode() {
        return code;
    }

    public String getGroupKey() {
        return groupKey;
    }

    /**
     * 根据编码获取枚举
     * @param code 分组类型编码
     * @return 分组类型枚举
     */
    public static CartGroupTypeEnum fromCode(String code) {
        // Lookup is exact and case sensitive; null or an unknown code such as "Supplier" returns
        // null, not NONE.
        if (code == null) {
            return null;
        }
        for (CartGroupTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 获取分组字段
     * @return 分组字段
     */
    public String getGroupValueField() {
        // SUPPLIER splits into goods.supplier.masterid and goods.supplier.name; NONE's "0" gives
        // one part, so both field getters return null for it.
        String[] fields = groupKey.split("_");
        return fields.length > 1 ? fields[0] : null;
    }

    /**
     * 获取分组名称
     * @return 分组名称
     */
    public String getGroupNameField() {
        String[] fields = groupKey.split("_");
        return fields.length > 1 ? fields[1] : null;
    }
}
