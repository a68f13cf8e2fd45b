// Stand-in for the ZKH statement API client: the ZKH stand-in platform's orders placed in a date range.
package kd.scm.malcore.ecapi.zkh.statement.service;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;
import kd.scm.malcore.ecapi.zkh.statement.bo.OrderListResult;
import kd.scm.malcore.ecapi.zkh.statement.bo.ZkhOrderCheckOrder;
import kd.scm.malcore.ecapi.zkh.statement.query.OrderListQuery;

public class ZkhStatementApiService {

    public OrderListResult orderList(OrderListQuery query) {
        EcPlatformStandIn platform = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_ZKH.getVal());
        List<Order> all = platform.ordersBetween(query.getStartDate(), query.getEndDate());
        List<ZkhOrderCheckOrder> orders = new ArrayList<>();
        for (Order order : EcPlatformStandIn.page(all, query.getPage(), query.getSize())) {
            orders.add(new ZkhOrderCheckOrder(platform, order));
        }
        return new OrderListResult(orders, EcPlatformStandIn.pages(all.size(), query.getSize()));
    }
}
