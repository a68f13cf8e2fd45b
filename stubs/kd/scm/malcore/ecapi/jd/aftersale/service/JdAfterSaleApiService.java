// Stand-in for the JD after-sale API client: reads after-sale services of the JD stand-in platform.
package kd.scm.malcore.ecapi.jd.aftersale.service;

import java.util.ArrayList;
import java.util.List;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;
import kd.scm.malcore.ecapi.jd.aftersale.bo.AfsServicebyCustomerPin;
import kd.scm.malcore.ecapi.jd.aftersale.bo.AfsServicebyCustomerPinPage;
import kd.scm.malcore.ecapi.jd.aftersale.bo.CompatibleServiceDetailDTO;
import kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceDetailInfoQuery;
import kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceListPageParam;
import kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceListPageQuery;

public class JdAfterSaleApiService {

    /** 订单（父单含其子单）的售后服务单，按页 */
    public AfsServicebyCustomerPinPage getServiceListPage(GetServiceListPageQuery query) {
        GetServiceListPageParam param = query.getParam();
        List<AfsServicebyCustomerPin> res = new ArrayList<>();
        for (AfterSale afs : EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_JD.getVal()).afsOf(String.valueOf(param.getJdOrderId()))) {
            res.add(new AfsServicebyCustomerPin(afs));
        }
        return new AfsServicebyCustomerPinPage(EcPlatformStandIn.page(res, param.getPageIndex(), param.getPageSize()), param.getPageIndex(),
                EcPlatformStandIn.pages(res.size(), param.getPageSize()));
    }

    /** 售后服务单不存在时为null */
    public CompatibleServiceDetailDTO getServiceDetailInfo(GetServiceDetailInfoQuery query) {
        AfterSale afs = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_JD.getVal()).afs(String.valueOf(query.getParam().getAfsServiceId()));
        return afs == null ? null : new CompatibleServiceDetailDTO(afs);
    }
}
