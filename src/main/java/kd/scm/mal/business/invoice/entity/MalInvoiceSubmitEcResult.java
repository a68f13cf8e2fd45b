/*
 * Reports the outcome of submitting one invoice source record. It holds the source data id,
 * platform and mark id it concerns, the set of order ids covered, the invoice type and state, and
 * a success flag with error text. It is a plain bean whose setters keep references as given.
 */
package kd.scm.mal.business.invoice.entity;

import java.io.Serializable;
import java.util.Set;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商发票提交结果
 */
@SdkPublic
public class MalInvoiceSubmitEcResult implements Serializable {

    private String sourceDataId;
    private String platform;
    private String markId;
    /**
     * The set is null until set and is stored by reference, so later changes by the caller show
     * here. An id added twice is held only once.
     */
    private Set<String> ecOrderIds;
    private String invoiceType;
    private String invoiceState;
    /**
     * This flag is a primitive, so an unset result reads as failed while errorInfo is still null.
     */
    private boolean success;
    private String errorInfo;

    public String getSourceDataId() {
        return sourceDataId;
    }

    public void setSourceDataId(String sourceDataId) {
        this.sourceDataId = sourceDataId;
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

    public Set<String> getEcOrderIds() {
        return ecOrderIds;
    }

    public void setEcOrderIds(Set<String> ecOrderIds) {
        this.ecOrderIds = ecOrderIds;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(String invoiceState) {
        this.invoiceState = invoiceState;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
