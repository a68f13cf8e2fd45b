// Stand-in for the XFS refund API client: reads after-sale bills of the XFS stand-in platform.
package kd.scm.malcore.ecapi.xfs.aftersale.service;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;
import kd.scm.malcore.ecapi.xfs.aftersale.bo.XfsRefundOrder;

public class XfsRefundOrderApiService {

    /** 售后单不存在时为空表 */
    public List<XfsRefundOrder> queryRefundOrder(String afsBillNo) {
        AfterSale afs = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_XFS.getVal()).afs(afsBillNo);
        List<XfsRefundOrder> res = new ArrayList<>();
        if (afs != null) {
            res.add(new XfsRefundOrder(afs));
        }
        return res;
    }
}
