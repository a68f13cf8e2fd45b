// Stand-in for a DL order (status "6": delivered, "1" otherwise) with one detail per child order.
package kd.scm.malcore.ecapi.dl.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class DlOrder {
    private final String orderStatus;
    private final List<OrderDetails> orderDetails = new ArrayList<>();

    public DlOrder(EcPlatformStandIn platform, Order order) {
        this.orderStatus = status(order);
        for (Order unit : EcPlatformStandIn.units(order)) {
            orderDetails.add(new OrderDetails(unit.lines.get(0), platform.returned(unit), platform.refunded(unit)));
        }
    }

    public static String status(Order order) {
        return order.state() == EcPlatformStandIn.DELIVERED ? "6" : "1";
    }

    public String getOrderStatus() { return orderStatus; }
    public List<OrderDetails> getOrderDetails() { return orderDetails; }
}
