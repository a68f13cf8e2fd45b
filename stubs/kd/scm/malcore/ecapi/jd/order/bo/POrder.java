// Stand-in for a JD parent order with its child orders.
package kd.scm.malcore.ecapi.jd.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class POrder {
    private final List<COrder> cOrder = new ArrayList<>();

    public POrder(Order order) {
        order.children.forEach(child -> cOrder.add(new COrder(child)));
    }

    public List<COrder> getcOrder() { return cOrder; }
}
