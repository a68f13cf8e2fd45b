// Stand-in for a goods line of an XFS order.
package kd.scm.malcore.ecapi.xfs.order.bo;

import java.math.BigDecimal;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;

public class SkuInfo {
    private final String skuNo, skuName;
    private final int buyNum;
    private final BigDecimal settlePrice;

    public SkuInfo(Line line) {
        this.skuNo = line.sku;
        this.skuName = line.name;
        this.buyNum = line.num;
        this.settlePrice = line.taxPrice;
    }

    public String getSkuNo() { return skuNo; }
    public String getSkuName() { return skuName; }
    public int getBuyNum() { return buyNum; }
    public BigDecimal getSettlePrice() { return settlePrice; }
}
