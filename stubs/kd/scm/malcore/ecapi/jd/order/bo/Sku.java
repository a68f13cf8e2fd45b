// Stand-in for a goods line of a JD order (price incl. tax, naked price and tax per unit; type 0: goods).
package kd.scm.malcore.ecapi.jd.order.bo;

import java.math.BigDecimal;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;

public class Sku {
    private final String skuId, name;
    private final Integer num;
    private final BigDecimal price, nakedPrice, taxPrice;

    public Sku(Line line) {
        this.skuId = line.sku;
        this.name = line.name;
        this.num = line.num;
        this.price = line.taxPrice;
        this.nakedPrice = line.nakedPrice();
        this.taxPrice = line.tax();
    }

    public Integer getType() { return 0; }
    public String getSkuId() { return skuId; }
    public String getName() { return name; }
    public Integer getNum() { return num; }
    public BigDecimal getPrice() { return price; }
    public BigDecimal getNakedPrice() { return nakedPrice; }
    public BigDecimal getTaxPrice() { return taxPrice; }
}
