/*
 * Holds the goods id of one line in an inventory query, as a serializable bean with one property.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;

/**
 * 库存查询的商品行
 */
public class GoodsInventoryHandleSku implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long goodsId;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }
}
