/*
 * Holds only a success flag, which defaults to false; MalEcOrderConfirmServiceImpl sets it once
 * per call.
 */
package kd.scm.mal.business.order.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商订单确认收货结果
 */
@SdkPublic
public class MalEcOrderConfirmResult implements Serializable {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
