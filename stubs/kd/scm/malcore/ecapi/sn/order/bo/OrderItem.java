// Stand-in for a Suning order item (a child order's goods line, with its completed returns).
package kd.scm.malcore.ecapi.sn.order.bo;

import java.math.BigDecimal;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;

public class OrderItem {
    private final String commdtyCode, commdtyName;
    private final BigDecimal skuNum, unitPrice, skuAmt, returnGoodsNum, refundMoney;

    public OrderItem(Line line, int returned, BigDecimal refunded) {
        this.commdtyCode = line.sku;
        this.commdtyName = line.name;
        this.skuNum = BigDecimal.valueOf(line.num);
        this.unitPrice = line.taxPrice;
        this.skuAmt = line.amount();
        this.returnGoodsNum = BigDecimal.valueOf(returned);
        this.refundMoney = refunded;
    }

    public String getCommdtyCode() { return commdtyCode; }
    public String getCommdtyName() { return commdtyName; }
    public BigDecimal getSkuNum() { return skuNum; }
    public BigDecimal getUnitPrice() { return unitPrice; }
    public BigDecimal getSkuAmt() { return skuAmt; }
    public BigDecimal getReturnGoodsNum() { return returnGoodsNum; }
    public BigDecimal getRefundMoney() { return refundMoney; }
}
