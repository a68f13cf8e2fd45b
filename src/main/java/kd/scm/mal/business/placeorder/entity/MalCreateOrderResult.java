/*
 * Collects the error messages and the created order objects from one order-creation run.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 创建商城订单结果
 */
@SdkPublic
public class MalCreateOrderResult implements Serializable {

    /**
     * errorMsgs starts empty, so callers can add to it directly, but malOrderDynList is null until
     * set and must be checked before iterating.
     */
    private List<String> errorMsgs = new ArrayList<>();
    private List<DynamicObject> malOrderDynList;

    public List<String> getErrorMsgs() {
        return errorMsgs;
    }

    public void setErrorMsgs(List<String> errorMsgs) {
        this.errorMsgs = errorMsgs;
    }

    public List<DynamicObject> getMalOrderDynList() {
        return malOrderDynList;
    }

    public void setMalOrderDynList(List<DynamicObject> malOrderDynList) {
        this.malOrderDynList = malOrderDynList;
    }
}
