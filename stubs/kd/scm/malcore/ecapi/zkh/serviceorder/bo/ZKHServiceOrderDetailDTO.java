// Stand-in for a goods line of a ZKH after-sale service order (unit price and count).
package kd.scm.malcore.ecapi.zkh.serviceorder.bo;

import java.math.BigDecimal;

import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class ZKHServiceOrderDetailDTO {
    private final String skuId;
    private final int num;
    private final BigDecimal price;

    public ZKHServiceOrderDetailDTO(AfterSale afs) {
        this.skuId = afs.sku;
        this.num = afs.num;
        this.price = afs.price;
    }

    public String getSkuId() { return skuId; }
    public int getNum() { return num; }
    public BigDecimal getPrice() { return price; }
}
