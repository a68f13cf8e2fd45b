/*
 * Input for cancelling one order: the order id, the platform code and a token string, with plain
 * accessors.
 */
package kd.scm.mal.business.order.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商订单取消参数
 */
@SdkPublic
public class MalEcOrderCancelParam implements Serializable {

    private String ecOrderId;
    /**
     * The property is named platForm here but platform in MalEcOrderCancelResult, so copying by
     * property name between the two leaves it unset.
     */
    private String platForm;
    private String token;

    public String getEcOrderId() {
        return ecOrderId;
    }

    public void setEcOrderId(String ecOrderId) {
        this.ecOrderId = ecOrderId;
    }

    public String getPlatForm() {
        return platForm;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
