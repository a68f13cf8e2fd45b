// Stand-in for a ZKH statement order: goods lines net of completed returns, and the completed returns.
package kd.scm.malcore.ecapi.zkh.statement.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class ZkhOrderCheckOrder {
    private final String orderId;
    private final List<ZkhOrderCheckSku> skus = new ArrayList<>();
    private final List<ZkhOrderCheckAfterSaleSku> afterSaleSkus = new ArrayList<>();

    public ZkhOrderCheckOrder(EcPlatformStandIn platform, Order order) {
        this.orderId = order.id;
        for (Order unit : EcPlatformStandIn.units(order)) {
            Line line = unit.lines.get(0);
            int count = line.num - platform.returned(unit);
            if (count > 0 && unit.state() != EcPlatformStandIn.CANCELLED) {
                skus.add(new ZkhOrderCheckSku(line.sku, line.name, line.amount().subtract(platform.refunded(unit)), count));
            }
        }
        for (AfterSale afs : platform.afsOf(order.id)) {
            if (afs.state == EcPlatformStandIn.DONE) {
                afterSaleSkus.add(new ZkhOrderCheckAfterSaleSku(afs.sku, afs.name, afs.refund, afs.num));
            }
        }
    }

    public String getOrderId() { return orderId; }
    public List<ZkhOrderCheckSku> getSkus() { return skus; }
    public List<ZkhOrderCheckAfterSaleSku> getAfterSaleSkus() { return afterSaleSkus; }
    public List<ZkhOrderCheckAfterSaleSku> getOnlyRefundSkus() { return new ArrayList<>(); }
    public List<ZkhOrderCheckAfterSaleSku> getRefuseSkus() { return new ArrayList<>(); }
}
