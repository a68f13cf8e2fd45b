/*
 * Describes one goods line sent to the Suning platform: the SKU id, quantity and unit price, plus
 * the local goods id. The quantity num is a String, so no numeric check or arithmetic is applied
 * to it here, while unitPrice stays BigDecimal.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 苏宁下单商品，goodsId 不传给电商平台
 */
@SdkPublic
public class MalSnSubmitOrderSku implements Serializable {

    private Long goodsId;
    private String skuId;
    private String num;
    private BigDecimal unitPrice;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }
}
