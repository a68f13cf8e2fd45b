/*
 * One returned line: the goods id, a sub-order id, the quantity, several price and tax figures,
 * and the ecPrice value, each stored as given.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商提交订单结果商品行
 */
@SdkPublic
public class MalEcSubmitOrderResultSku implements Serializable {

    /**
     * goodsId is null until set. It is a Long, so it matches the Long keys of the goods maps in
     * MalFreightResult.
     */
    private Long goodsId;
    private String subOrderId;
    /**
     * qty is a BigDecimal, unlike the int num of MalCgSubmitOrderSku.
     */
    private BigDecimal qty;
    /**
     * taxPrice, taxRate, price, tax and taxAmount are independent fields and the class computes
     * none of them, so a caller changing one must update the others itself. ecPrice is likewise
     * separate.
     */
    private BigDecimal taxPrice;
    private BigDecimal taxRate;
    private BigDecimal price;
    private BigDecimal tax;
    private BigDecimal taxAmount;
    private BigDecimal ecPrice;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getSubOrderId() {
        return subOrderId;
    }

    public void setSubOrderId(String subOrderId) {
        this.subOrderId = subOrderId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getEcPrice() {
        return ecPrice;
    }

    public void setEcPrice(BigDecimal ecPrice) {
        this.ecPrice = ecPrice;
    }
}
