// Stand-in for the CG order API client: reads orders of the CG stand-in platform.
package kd.scm.malcore.ecapi.cg.order.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.cg.order.bo.CgOrder;

public class CgOrderApiService {

    /** 订单不存在时抛 KDBizException */
    public CgOrder qrySubOrder(String orderId) {
        return new CgOrder(EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_CG.getVal()).existing(orderId));
    }
}
