// Stand-in for the XY after-sale API client: reads after-sale bills of the XY stand-in platform.
package kd.scm.malcore.ecapi.xy.serviceorder.service;

import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;
import kd.scm.malcore.ecapi.xy.serviceorder.bo.XyServiceOrder;

public class XyServiceOrderApiService {

    /** 售后单不存在时抛 KDBizException */
    public XyServiceOrder fetch(String afsBillNo) {
        AfterSale afs = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_XY.getVal()).afs(afsBillNo);
        if (afs == null) {
            throw new KDBizException("售后单不存在：" + afsBillNo);
        }
        return new XyServiceOrder(afs);
    }
}
