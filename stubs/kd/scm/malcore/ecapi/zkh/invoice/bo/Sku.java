// Stand-in for a goods line of an order in a ZKH invoice application.
package kd.scm.malcore.ecapi.zkh.invoice.bo;

import java.math.BigDecimal;

public class Sku {
    private String skuId;
    private Integer skuNum;
    private BigDecimal sellPrice;

    public String getSkuId() { return skuId; }
    public void setSkuId(String skuId) { this.skuId = skuId; }
    public Integer getSkuNum() { return skuNum; }
    public void setSkuNum(Integer skuNum) { this.skuNum = skuNum; }
    public void setSellPrice(BigDecimal sellPrice) { this.sellPrice = sellPrice; }
}
