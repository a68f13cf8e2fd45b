// Stand-in for a goods line of a ZKH order.
package kd.scm.malcore.ecapi.zkh.order.bo;

import java.math.BigDecimal;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;

public class SkuEntity {
    private final String skuId, name;
    private final int num;
    private final BigDecimal price, nakedPrice;

    public SkuEntity(Line line) {
        this.skuId = line.sku;
        this.name = line.name;
        this.num = line.num;
        this.price = line.taxPrice;
        this.nakedPrice = line.nakedPrice();
    }

    public String getSkuId() { return skuId; }
    public String getName() { return name; }
    public int getNum() { return num; }
    public BigDecimal getPrice() { return price; }
    public BigDecimal getNakedPrice() { return nakedPrice; }
}
