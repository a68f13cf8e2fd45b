// Stand-in for a refund of a JD Pro after-sale service.
package kd.scm.malcore.ecapi.jdpro.aftersale.bo;

import java.math.BigDecimal;

public class ServiceFinanceDetailInfoDTO extends kd.scm.malcore.ecapi.jd.aftersale.bo.ServiceFinanceDetailInfoDTO {

    public ServiceFinanceDetailInfoDTO(BigDecimal refundPrice) {
        super(refundPrice);
    }
}
