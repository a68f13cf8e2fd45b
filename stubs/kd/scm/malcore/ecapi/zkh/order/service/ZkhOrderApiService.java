// Stand-in for the ZKH order API client: reads orders of the ZKH stand-in platform.
package kd.scm.malcore.ecapi.zkh.order.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.zkh.order.bo.ZkhOrder;

public class ZkhOrderApiService {

    /** 订单不存在时抛 KDBizException */
    public ZkhOrder qrySubOrder(String orderId) {
        return new ZkhOrder(EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_ZKH.getVal()).existing(orderId));
    }
}
