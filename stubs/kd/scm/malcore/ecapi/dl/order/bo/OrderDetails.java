// Stand-in for a goods line of a DL order (amounts incl. tax, tax per unit, completed returns).
package kd.scm.malcore.ecapi.dl.order.bo;

import java.math.BigDecimal;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;

public class OrderDetails {
    private final String pxSku;
    private final int num, returnNum;
    private final BigDecimal price, nakedPrice, taxPrice, itemAmount, returnItemAmount;

    public OrderDetails(Line line, int returnNum, BigDecimal returnItemAmount) {
        this.pxSku = line.sku;
        this.num = line.num;
        this.returnNum = returnNum;
        this.price = line.taxPrice;
        this.nakedPrice = line.nakedPrice();
        this.taxPrice = line.tax();
        this.itemAmount = line.amount();
        this.returnItemAmount = returnItemAmount;
    }

    public String getPxSku() { return pxSku; }
    public int getNum() { return num; }
    public int getReturnNum() { return returnNum; }
    public BigDecimal getPrice() { return price; }
    public BigDecimal getNakedPrice() { return nakedPrice; }
    public BigDecimal getTaxPrice() { return taxPrice; }
    public BigDecimal getItemAmount() { return itemAmount; }
    public BigDecimal getReturnItemAmount() { return returnItemAmount; }
}
