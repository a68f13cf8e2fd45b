// Stand-in for the XFS order API client: reads orders of the XFS stand-in platform.
package kd.scm.malcore.ecapi.xfs.order.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.xfs.order.bo.XfsOrder;

public class XfsOrderApiService {

    /** 订单不存在时抛 KDBizException */
    public XfsOrder queryOrder(String orderId) {
        return new XfsOrder(EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_XFS.getVal()).existing(orderId));
    }
}
