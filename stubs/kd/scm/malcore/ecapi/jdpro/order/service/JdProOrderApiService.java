// Stand-in for the JD Pro order API client: cancels and reads orders of the JD Pro stand-in platform.
package kd.scm.malcore.ecapi.jdpro.order.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;
import kd.scm.malcore.ecapi.jdpro.order.bo.CancelJdProOrderResult;
import kd.scm.malcore.ecapi.jdpro.order.bo.SelectJdProOrderResult;
import kd.scm.malcore.ecapi.jdpro.order.query.CancelJdProOrderParam;
import kd.scm.malcore.ecapi.jdpro.order.query.SelectJdProOrderQuery;

public class JdProOrderApiService {

    public CancelJdProOrderResult cancelJdProOrder(CancelJdProOrderParam param) {
        return new CancelJdProOrderResult(EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_JDPRO.getVal()).cancel(param.getJdOrderId()));
    }

    /** 订单不存在时为null */
    public SelectJdProOrderResult selectJdProCOrder(SelectJdProOrderQuery query) {
        Order order = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_JDPRO.getVal()).order(query.getJdOrderId());
        return order == null ? null : new SelectJdProOrderResult(order);
    }
}
