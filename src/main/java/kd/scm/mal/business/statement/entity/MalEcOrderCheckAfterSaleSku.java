/*
 * Serializable totals for one after-sale SKU on an e-commerce order check. It holds the SKU id and
 * name and the after-sale quantity and tax-inclusive amount.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * ec售后商品信息
 */
@SdkPublic
public class MalEcOrderCheckAfterSaleSku implements Serializable {

    private static final long serialVersionUID = 1L;
    //skuId
    private String skuId;
    //商品名
    private String skuName;
    //售后数量
    private BigDecimal num = BigDecimal.ZERO;
    //售后含税总额
    private BigDecimal taxAmount = BigDecimal.ZERO;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }
}
