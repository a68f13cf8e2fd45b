// Stand-in for a ZKH order.
package kd.scm.malcore.ecapi.zkh.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class ZkhOrder {
    private final String orderId;
    private final List<SkuEntity> sku = new ArrayList<>();

    public ZkhOrder(Order order) {
        this.orderId = order.id;
        order.lines.forEach(line -> sku.add(new SkuEntity(line)));
    }

    public String getOrderId() { return orderId; }
    public List<SkuEntity> getSku() { return sku; }
}
