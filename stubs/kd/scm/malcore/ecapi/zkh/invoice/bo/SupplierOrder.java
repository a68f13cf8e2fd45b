// Stand-in for an order of a ZKH invoice application.
package kd.scm.malcore.ecapi.zkh.invoice.bo;

import java.math.BigDecimal;
import java.util.List;

public class SupplierOrder {
    private String orderId;
    private BigDecimal settleAmt;
    private List<Sku> skuInfos;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public BigDecimal getSettleAmt() { return settleAmt; }
    public void setSettleAmt(BigDecimal settleAmt) { this.settleAmt = settleAmt; }
    public List<Sku> getSkuInfos() { return skuInfos; }
    public void setSkuInfos(List<Sku> skuInfos) { this.skuInfos = skuInfos; }
}
