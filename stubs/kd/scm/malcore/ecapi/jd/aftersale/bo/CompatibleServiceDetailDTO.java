// Stand-in for the detail of a JD after-sale service (its refunds).
package kd.scm.malcore.ecapi.jd.aftersale.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class CompatibleServiceDetailDTO {
    private final List<ServiceFinanceDetailInfoDTO> serviceFinanceDetailInfoDTOs = new ArrayList<>();

    /** 完成的售后有一笔退款 */
    public CompatibleServiceDetailDTO(AfterSale afs) {
        if (afs.state == EcPlatformStandIn.DONE) {
            serviceFinanceDetailInfoDTOs.add(new ServiceFinanceDetailInfoDTO(afs.refund));
        }
    }

    public List<ServiceFinanceDetailInfoDTO> getServiceFinanceDetailInfoDTOs() { return serviceFinanceDetailInfoDTOs; }
}
