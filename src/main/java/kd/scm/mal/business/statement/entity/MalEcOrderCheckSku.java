/*
 * Holds one product line of an e-commerce order for reconciliation: its sku id and name, an
 * estimated tax-inclusive unit price, a quantity, several amounts, and an outbound stock quantity
 * and amount. It is a plain serializable bean with no logic, and each value is read and written
 * only through its own getter and setter pair.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 ********************************************************************
 * @desc: ec订单信息，包含商品信息
 ********************************************************************
 */
@SdkPublic
public class MalEcOrderCheckSku implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable after compatible edits;
     * changing it makes earlier serialized copies fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    //skuId
    private String skuId;
    //商品名
    private String skuName;
    //预估含税单价
    private BigDecimal taxPrice;
    //商品数量
    private BigDecimal num;
    //商品含税总额
    private BigDecimal taxAmount;
    /**
     * Starts as null, as do taxAmt and the fields above; only the two outbound fields below start
     * at zero, so any arithmetic on these needs a prior set or a null check.
     */
    private BigDecimal nakedAmount;
    private BigDecimal taxAmt;
    //出库数量
    private BigDecimal saloutStockNum = BigDecimal.ZERO;
    //出库总额
    private BigDecimal saloutStockTaxAmount = BigDecimal.ZERO;
    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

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

    public BigDecimal getNakedAmount() {
        return nakedAmount;
    }

    public void setNakedAmount(BigDecimal nakedAmount) {
        this.nakedAmount = nakedAmount;
    }

    public BigDecimal getTaxAmt() {
        return taxAmt;
    }

    public void setTaxAmt(BigDecimal taxAmt) {
        this.taxAmt = taxAmt;
    }

    public BigDecimal getSaloutStockNum() {
        return saloutStockNum;
    }

    /**
     * Accepts null, which replaces the zero default, so a caller that later accumulates into this
     * value with add() would throw NullPointerException.
     */
    public void setSaloutStockNum(BigDecimal saloutStockNum) {
        this.saloutStockNum = saloutStockNum;
    }

    public BigDecimal getSaloutStockTaxAmount() {
        return saloutStockTaxAmount;
    }

    public void setSaloutStockTaxAmount(BigDecimal saloutStockTaxAmount) {
        this.saloutStockTaxAmount = saloutStockTaxAmount;
    }
}
