// Stand-in for a refund of a JD after-sale service.
package kd.scm.malcore.ecapi.jd.aftersale.bo;

import java.math.BigDecimal;

public class ServiceFinanceDetailInfoDTO {
    private final BigDecimal refundPrice;

    public ServiceFinanceDetailInfoDTO(BigDecimal refundPrice) {
        this.refundPrice = refundPrice;
    }

    public BigDecimal getRefundPrice() { return refundPrice; }
}
