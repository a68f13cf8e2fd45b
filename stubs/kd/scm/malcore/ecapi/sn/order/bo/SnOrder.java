// Stand-in for a Suning order with one item per child order.
package kd.scm.malcore.ecapi.sn.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class SnOrder {
    private final String orderId;
    private final List<OrderItem> orderItemList = new ArrayList<>();

    public SnOrder(EcPlatformStandIn platform, Order order) {
        this.orderId = order.id;
        for (Order unit : EcPlatformStandIn.units(order)) {
            orderItemList.add(new OrderItem(unit.lines.get(0), platform.returned(unit), platform.refunded(unit)));
        }
    }

    public String getOrderId() { return orderId; }
    public List<OrderItem> getOrderItemList() { return orderItemList; }
}
