/*
 * Returns the outcome of a customer-service login: the platform, whether it succeeded along with a
 * code and message, and a url.
 */
package kd.scm.mal.business.customerservice.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 联系客服结果
 */
@SdkPublic
public class MalEcCustomerServiceLoginResult implements Serializable {

    private String platform;
    /**
     * A primitive, so a result built without setting it reports failure.
     */
    private boolean success;
    /**
     * Message and code are free strings; nothing here ties them to success.
     */
    private String resultMessage;
    private String resultCode;
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
