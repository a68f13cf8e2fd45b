/*
 * One order line with a goods id, a sku string, an integer count and a unit price.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * CG下单商品，goodsId 不传给电商平台
 */
@SdkPublic
public class MalCgSubmitOrderSku implements Serializable {

    private Long goodsId;
    private String sku;
    /**
     * num is an int that reads 0 until set, while quantities elsewhere, such as
     * MalEcSubmitOrderResultSku.qty, are BigDecimal, so converting between them goes through
     * BigDecimal.valueOf.
     */
    private int num;
    private BigDecimal price;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
