// Stand-in for the Suning order API client: reads orders of the Suning stand-in platform.
package kd.scm.malcore.ecapi.sn.order.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.sn.order.bo.SnOrder;

public class SnOrderApiService {

    /** 订单不存在时抛 KDBizException */
    public SnOrder getOrderDetail(String orderId) {
        EcPlatformStandIn platform = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_SUNING.getVal());
        return new SnOrder(platform, platform.existing(orderId));
    }
}
