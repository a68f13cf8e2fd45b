// Stand-in for an XY order (state 1: signed for, 0 otherwise).
package kd.scm.malcore.ecapi.xy.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class XyOrder {
    private final String orderId;
    private final int state;
    private final List<SkuEntity> sku = new ArrayList<>();

    public XyOrder(Order order) {
        this.orderId = order.id;
        this.state = order.state() == EcPlatformStandIn.DELIVERED ? 1 : 0;
        order.lines.forEach(line -> sku.add(new SkuEntity(line)));
    }

    public String getOrderId() { return orderId; }
    public int getState() { return state; }
    public List<SkuEntity> getSku() { return sku; }
}
