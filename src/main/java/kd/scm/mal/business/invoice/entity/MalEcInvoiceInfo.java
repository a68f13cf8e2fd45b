/*
 * Carries one invoice lookup result between layers as a serializable bean. It holds a success flag
 * with a result code and message, the platform and mark id it belongs to, two separate state
 * strings, the invoice identifiers and file URL, the invoice date and four BigDecimal amounts.
 * Every accessor stores or returns its field as given, with no checks, copies or derived values,
 * so callers may fill and read it in any order.
 */
package kd.scm.mal.business.invoice.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商发票信息
 */
@SdkPublic
public class MalEcInvoiceInfo implements Serializable {

    /**
     * This flag is a primitive, so an instance whose setter was never called reads as not
     * successful while resultCode and resultMessage are still null.
     */
    private boolean success;
    private String resultMessage;
    private String resultCode;
    private String platform;
    private String markId;
    /**
     * invoiceState and ecInvoiceState are independent fields and nothing maps one onto the other,
     * so a caller that changes one must set the other itself if both are read.
     */
    private String invoiceState;
    private String ecInvoiceState;
    private String invoiceId;
    private String invoiceCode;
    private String invoiceFileUrl;
    /**
     * The Date is kept by reference, so mutating the object passed to setInvoiceDate or returned
     * by getInvoiceDate changes this record too.
     */
    private Date invoiceDate;
    /**
     * The four amounts start null and are set separately, and none is computed from the others.
     * BigDecimal.equals counts scale, so 1.0 differs from 1.00; compare amounts with compareTo.
     */
    private BigDecimal invoiceNakedAmount;
    private BigDecimal invoiceAmount;
    private BigDecimal invoiceTaxAmount;
    private BigDecimal invoiceTaxRate;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(String invoiceState) {
        this.invoiceState = invoiceState;
    }

    public String getEcInvoiceState() {
        return ecInvoiceState;
    }

    public void setEcInvoiceState(String ecInvoiceState) {
        this.ecInvoiceState = ecInvoiceState;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceFileUrl() {
        return invoiceFileUrl;
    }

    public void setInvoiceFileUrl(String invoiceFileUrl) {
        this.invoiceFileUrl = invoiceFileUrl;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public BigDecimal getInvoiceNakedAmount() {
        return invoiceNakedAmount;
    }

    public void setInvoiceNakedAmount(BigDecimal invoiceNakedAmount) {
        this.invoiceNakedAmount = invoiceNakedAmount;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getInvoiceTaxAmount() {
        return invoiceTaxAmount;
    }

    public void setInvoiceTaxAmount(BigDecimal invoiceTaxAmount) {
        this.invoiceTaxAmount = invoiceTaxAmount;
    }

    public BigDecimal getInvoiceTaxRate() {
        return invoiceTaxRate;
    }

    public void setInvoiceTaxRate(BigDecimal invoiceTaxRate) {
        this.invoiceTaxRate = invoiceTaxRate;
    }
}
