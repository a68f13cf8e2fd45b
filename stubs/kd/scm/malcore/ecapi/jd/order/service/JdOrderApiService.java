// Stand-in for the JD order API client: cancels and reads orders of the JD stand-in platform.
package kd.scm.malcore.ecapi.jd.order.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;
import kd.scm.malcore.ecapi.jd.order.bo.CancelJdOrderResult;
import kd.scm.malcore.ecapi.jd.order.bo.SelectJdOrderResult;
import kd.scm.malcore.ecapi.jd.order.query.CancelJdOrderParam;
import kd.scm.malcore.ecapi.jd.order.query.SelectJdOrderQuery;

public class JdOrderApiService {

    public CancelJdOrderResult cancelJdOrder(CancelJdOrderParam param) {
        return new CancelJdOrderResult(EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_JD.getVal()).cancel(param.getJdOrderId()));
    }

    /** 订单不存在时为null */
    public SelectJdOrderResult selectJdCOrder(SelectJdOrderQuery query) {
        Order order = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_JD.getVal()).order(query.getJdOrderId());
        return order == null ? null : new SelectJdOrderResult(order);
    }
}
