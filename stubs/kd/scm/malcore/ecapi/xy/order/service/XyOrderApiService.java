// Stand-in for the XY order API client: reads orders of the XY stand-in platform.
package kd.scm.malcore.ecapi.xy.order.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.xy.order.bo.XyOrder;

public class XyOrderApiService {

    /** 订单不存在时抛 KDBizException */
    public XyOrder qrySubOrder(String orderId) {
        return new XyOrder(EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_XY.getVal()).existing(orderId));
    }
}
