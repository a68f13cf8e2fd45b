// Stand-in for the ZKH after-sale API client: reads after-sale bills of the ZKH stand-in platform.
package kd.scm.malcore.ecapi.zkh.serviceorder.service;

import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;
import kd.scm.malcore.ecapi.zkh.serviceorder.bo.ZkhServiceOrder;

public class ZkhServiceOrderApiService {

    /** 售后单不存在时抛 KDBizException */
    public ZkhServiceOrder fetch(String afsBillNo) {
        AfterSale afs = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_ZKH.getVal()).afs(afsBillNo);
        if (afs == null) {
            throw new KDBizException("售后单不存在：" + afsBillNo);
        }
        return new ZkhServiceOrder(afs);
    }
}
