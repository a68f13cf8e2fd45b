// Stand-in for a JD Pro child order as the JD Pro order API returns it.
package kd.scm.malcore.ecapi.jdpro.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class COrder {
    private final Long jdOrderId, pOrder;
    private final Integer state;
    private final List<Sku> sku = new ArrayList<>();

    /** state 1：妥投 */
    public COrder(Order order) {
        this.jdOrderId = Long.valueOf(order.id);
        this.pOrder = order.parentId == null ? 0L : Long.valueOf(order.parentId);
        this.state = order.state() == EcPlatformStandIn.DELIVERED ? 1 : 0;
        order.lines.forEach(line -> sku.add(new Sku(line)));
    }

    public Long getJdOrderId() { return jdOrderId; }
    public Long getpOrder() { return pOrder; }
    public Integer getState() { return state; }
    public List<Sku> getSku() { return sku; }
}
