/*
 * The reply to an order submission: the order id, freight, tax figures, amount, invoice type and
 * one line per goods.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商提交订单结果
 */
@SdkPublic
public class MalEcSubmitOrderResult implements Serializable {

    private String ecOrderId;
    /**
     * All amounts are null until set, so a caller building a total must treat null as missing. The
     * class holds tax and taxAmount side by side without relating them to each other or summing
     * the lines into them.
     */
    private BigDecimal freight;
    private BigDecimal taxAmount;
    private BigDecimal tax;
    private BigDecimal amount;
    private String invoiceType;
    /**
     * The list starts empty, so lines can be added through the getter.
     * setMalEcSubmitOrderResultSkuList replaces it with the caller's list, which may be null.
     */
    private List<MalEcSubmitOrderResultSku> malEcSubmitOrderResultSkuList = new ArrayList<>();

    public String getEcOrderId() {
        return ecOrderId;
    }

    public void setEcOrderId(String ecOrderId) {
        this.ecOrderId = ecOrderId;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public List<MalEcSubmitOrderResultSku> getMalEcSubmitOrderResultSkuList() {
        return malEcSubmitOrderResultSkuList;
    }

    public void setMalEcSubmitOrderResultSkuList(List<MalEcSubmitOrderResultSku> malEcSubmitOrderResultSkuList) {
        this.malEcSubmitOrderResultSkuList = malEcSubmitOrderResultSkuList;
    }
}
