/*
 * Names the mall status code of listed goods pools; MalProdPoolUtil filters pmm_prodpool by SOLD's
 * value.
 */
package kd.scm.malcore.enums;

/**
 * 商品池上下架状态：mallstatus 的取值
 */
public enum MallStatusEnum {
    SOLD("B", "已上架");

    private final String val;
    private final String name;

    MallStatusEnum(String val, String name) {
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
