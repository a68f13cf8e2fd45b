/*
 * The outcome of cancelling one order, echoing the order id and platform along with a result code
 * and message.
 */
package kd.scm.mal.business.order.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商订单取消结果
 */
@SdkPublic
public class MalEcOrderCancelResult implements Serializable {

    private String ecOrderId;
    private String platform;
    /**
     * success is a primitive that defaults to false, while result is a Boolean that stays null
     * until set. Unboxing an unset result into a boolean throws NullPointerException, so check
     * result for null first.
     */
    private boolean success;
    private Boolean result;
    /**
     * resultCode and resultMessage are free strings, and the class does not tie them to either
     * flag.
     */
    private String resultCode;
    private String resultMessage;

    public String getEcOrderId() {
        return ecOrderId;
    }

    public void setEcOrderId(String ecOrderId) {
        this.ecOrderId = ecOrderId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
