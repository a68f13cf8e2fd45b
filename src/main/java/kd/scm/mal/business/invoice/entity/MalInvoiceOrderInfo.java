/*
 * Serializable pair of an order number and its tax amount, one row of invoice detail;
 * MalEcInvoiceSubmitParam carries a list of these.
 */
package kd.scm.mal.business.invoice.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 发票明细数据
 */
@SdkPublic
public class MalInvoiceOrderInfo implements Serializable{

    private static final long serialVersionUID = 5143397719044908458L;
    private String orderNo;
    private BigDecimal taxAmount;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }
}
