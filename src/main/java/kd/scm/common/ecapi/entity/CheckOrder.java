/*
 * Holds one reconciliation order by its order id, a String that is null until set.
 */
package kd.scm.common.ecapi.entity;

/**
 * 对账订单
 */
public class CheckOrder {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
