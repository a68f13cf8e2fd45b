/*
 * Holds the prices of one platform SKU, keyed by skuId, as independent BigDecimal fields with no
 * computation between them.
 */
package kd.scm.common.ecapi.entity;

import java.math.BigDecimal;

/**
 * 电商商品价格：含税价、不含税价、电商价（市场价）、税率（百分数）
 */
public class PriceInfo {

    private String skuId;
    private BigDecimal taxPrice;
    private BigDecimal price;
    private BigDecimal ecPrice;
    /**
     * With taxRate 13 and taxPrice 3.39, a consistent tax-free price is 3.39 / 1.13 = 3.00;
     * nothing here checks that the fields agree, and any of them may be null.
     */
    private BigDecimal taxRate;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getEcPrice() {
        return ecPrice;
    }

    public void setEcPrice(BigDecimal ecPrice) {
        this.ecPrice = ecPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
