// Stand-in for the JD order API's order-query answer: a child order, or a parent order with its children.
package kd.scm.malcore.ecapi.jd.order.bo;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;
import kd.scm.malcore.ecapi.jd.aftersale.bo.Type;

public class SelectJdOrderResult {
    private final Integer type;
    private final COrder cOrder;
    private final POrder pOrderResult;

    public SelectJdOrderResult(Order order) {
        boolean child = order.parentId != null;
        this.type = (child ? Type.CHILD : Type.PARENT).getVal();
        this.cOrder = child ? new COrder(order) : null;
        this.pOrderResult = child ? null : new POrder(order);
    }

    public Integer getType() { return type; }
    public COrder getcOrder() { return cOrder; }
    public POrder getpOrderResult() { return pOrderResult; }
}
