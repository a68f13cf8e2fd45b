/*
 * Serializable line from a receipt, instock or return document, used in statement work. It keeps
 * the bill and line ids, the bill type and date, the material, unit, currency and tax-rate
 * references, and the per-line quantity, prices and amounts. Nothing here derives or checks any
 * figure, so every value is exactly as the producer set it.
 */
package kd.scm.mal.business.statement.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.sdk.annotation.SdkPublic;

/**
 * 收货或入库（含退货）行信息
 */
@SdkPublic
public class MalRecOrInstockInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The bill and line ids here are strings, while the material, unit, currency and tax-rate ids
     * below are boxed Longs. Callers must convert when joining them.
     */
    private String billId;
    private String entryId;
    private String billNo;
    //pur_receipt/pur_receipt_return/pur_instock/pur_return
    private String billType;
    /**
     * The getter returns the stored Date object itself, so changing it from outside changes this
     * line's date.
     */
    private Date date;
    private Long materialId;
    private Long unitId;
    private Long currId;
    /**
     * The tax rate is kept twice, as a reference id and as a numeric value, and nothing checks
     * that they match.
     */
    private Long taxRateId;
    private BigDecimal taxRate;
    /**
     * Price and taxPrice, and amount, tax and taxAmount, are stored independently. This class does
     * not enforce that amount plus tax equals taxAmount, or that qty times price equals amount;
     * for example, 10 times 3.00 still has to be set as 30.00 by the producer.
     */
    private BigDecimal qty;
    private BigDecimal price;
    private BigDecimal taxPrice;
    private BigDecimal amount;
    private BigDecimal tax;
    private BigDecimal taxAmount;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getCurrId() {
        return currId;
    }

    public void setCurrId(Long currId) {
        this.currId = currId;
    }

    public Long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(Long taxRateId) {
        this.taxRateId = taxRateId;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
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
}
