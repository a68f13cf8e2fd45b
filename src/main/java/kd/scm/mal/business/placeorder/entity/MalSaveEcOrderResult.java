/*
 * Returns the saved parent order together with its child orders from splitting, keyed by split
 * key. Both fields start null and the setters store the given references as they are, so a caller
 * must set the map before reading from it.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 保存电商订单结果（父单及拆单后的子单）
 */
@SdkPublic
public class MalSaveEcOrderResult implements Serializable {

    private DynamicObject parentEcOrder;
    private Map<String, DynamicObject> splitKeyAndChildEcOrder;

    public DynamicObject getParentEcOrder() {
        return parentEcOrder;
    }

    public void setParentEcOrder(DynamicObject parentEcOrder) {
        this.parentEcOrder = parentEcOrder;
    }

    public Map<String, DynamicObject> getSplitKeyAndChildEcOrder() {
        return splitKeyAndChildEcOrder;
    }

    public void setSplitKeyAndChildEcOrder(Map<String, DynamicObject> splitKeyAndChildEcOrder) {
        this.splitKeyAndChildEcOrder = splitKeyAndChildEcOrder;
    }
}
