// Stand-in for the goods of an XFS refund order (unit price and returned count).
package kd.scm.malcore.ecapi.xfs.aftersale.bo;

import java.math.BigDecimal;

import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class AfsOrderProductInfoList {
    private final String skuCode;
    private final BigDecimal settlePrice, refundCount;

    public AfsOrderProductInfoList(AfterSale afs) {
        this.skuCode = afs.sku;
        this.settlePrice = afs.price;
        this.refundCount = BigDecimal.valueOf(afs.num);
    }

    public String getSkuCode() { return skuCode; }
    public BigDecimal getSettlePrice() { return settlePrice; }
    public BigDecimal getRefundCount() { return refundCount; }
}
