// Stand-in for an XFS order (state 60: received, 10 otherwise).
package kd.scm.malcore.ecapi.xfs.order.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class XfsOrder {
    private final String orderNo;
    private final int state;
    private final List<SkuInfo> skuInfos = new ArrayList<>();

    public XfsOrder(Order order) {
        this.orderNo = order.id;
        this.state = order.state() == EcPlatformStandIn.DELIVERED ? 60 : 10;
        order.lines.forEach(line -> skuInfos.add(new SkuInfo(line)));
    }

    public String getOrderNo() { return orderNo; }
    public int getState() { return state; }
    public List<SkuInfo> getSkuInfos() { return skuInfos; }
}
