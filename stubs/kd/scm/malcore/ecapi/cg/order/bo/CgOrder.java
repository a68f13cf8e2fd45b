// Stand-in for a CG order (type 1: parent with its child orders; 2: child order).
package kd.scm.malcore.ecapi.cg.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class CgOrder extends C_Orders {
    private final String order_id;
    private final int order_type;
    private final List<C_Orders> c_orders = new ArrayList<>();

    public CgOrder(Order order) {
        super(order);
        this.order_id = order.id;
        this.order_type = order.parentId == null ? 1 : 2;
        order.children.forEach(child -> c_orders.add(new C_Orders(child)));
    }

    public String getOrder_id() { return order_id; }
    public int getOrder_type() { return order_type; }
    public List<C_Orders> getC_orders() { return c_orders; }
}
