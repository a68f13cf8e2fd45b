// Stand-in for a goods line of a CG order (price incl. tax).
package kd.scm.malcore.ecapi.cg.order.bo;

import java.math.BigDecimal;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;

public class Skus {
    private final String sku, name;
    private final int num;
    private final BigDecimal price;

    public Skus(Line line) {
        this.sku = line.sku;
        this.name = line.name;
        this.num = line.num;
        this.price = line.taxPrice;
    }

    public String getSku() { return sku; }
    public String getName() { return name; }
    public int getNum() { return num; }
    public BigDecimal getPrice() { return price; }
}
