// Stand-in for a child order of a CG parent order (logistics state 1: delivered).
package kd.scm.malcore.ecapi.cg.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class C_Orders {
    private final int logistics_state;
    private final List<Skus> skus = new ArrayList<>();

    public C_Orders(Order order) {
        this.logistics_state = order.state() == EcPlatformStandIn.DELIVERED ? 1 : 0;
        order.lines.forEach(line -> skus.add(new Skus(line)));
    }

    public int getLogistics_state() { return logistics_state; }
    public List<Skus> getSkus() { return skus; }
}
