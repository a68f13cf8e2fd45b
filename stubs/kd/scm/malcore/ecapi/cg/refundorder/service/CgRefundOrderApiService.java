// Stand-in for the CG refund API client: reads after-sale bills of the CG stand-in platform.
package kd.scm.malcore.ecapi.cg.refundorder.service;

import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;
import kd.scm.malcore.ecapi.cg.refundorder.bo.CgRefundOrder;

public class CgRefundOrderApiService {

    /** 售后单不存在或不属于该订单（及其子单）时抛 KDBizException */
    public CgRefundOrder fetch(String afsBillNo, String orderId) {
        AfterSale afs = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_CG.getVal()).afs(afsBillNo);
        if (afs == null || !afs.orderId.equals(orderId) && !afs.parentId.equals(orderId)) {
            throw new KDBizException("订单" + orderId + "无售后单：" + afsBillNo);
        }
        return new CgRefundOrder(afs);
    }
}
