// Stand-in for the DL order API client: reads orders of the DL stand-in platform.
package kd.scm.malcore.ecapi.dl.order.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.dl.order.bo.DlOrder;

public class DlOrderApiService {

    /** 订单不存在时抛 KDBizException */
    public DlOrder qrySubOrder(String orderId) {
        EcPlatformStandIn platform = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_DL.getVal());
        return new DlOrder(platform, platform.existing(orderId));
    }
}
