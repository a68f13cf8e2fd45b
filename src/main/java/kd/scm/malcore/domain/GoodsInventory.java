/*
 * Carries one goods' inventory result: its id, whether stock is unlimited, and the available
 * quantity, as a serializable bean.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品库存（商品管理库存服务的查询结果）：unlimited 为不限库存
 */
public class GoodsInventory implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long goodsId;
    /**
     * This is a primitive that defaults to false, so a fresh object reads as limited stock while
     * availableQty is still null.
     */
    private boolean unlimited;
    private BigDecimal availableQty;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }

    public BigDecimal getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(BigDecimal availableQty) {
        this.availableQty = availableQty;
    }
}
