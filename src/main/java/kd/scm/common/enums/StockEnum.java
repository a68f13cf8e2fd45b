/*
 * Pairs a stock flag, 1 for in stock and 0 for sold out, with the description text shown for an
 * item.
 */
package kd.scm.common.enums;

/**
 * 库存状态：名称即商品库存描述文本
 */
public enum StockEnum {
    SALE("1", "有货"),
    SOLDOUT("0", "无货");

    private final String val;
    private final String name;

    StockEnum(String val, String name) {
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
