// Stand-in for a goods line of a ZKH statement order (amount and count).
package kd.scm.malcore.ecapi.zkh.statement.bo;

import java.math.BigDecimal;

public class ZkhOrderCheckSku {
    private final String skuId, skuName;
    private final BigDecimal amount;
    private final Integer count;

    public ZkhOrderCheckSku(String skuId, String skuName, BigDecimal amount, Integer count) {
        this.skuId = skuId;
        this.skuName = skuName;
        this.amount = amount;
        this.count = count;
    }

    public String getSkuId() { return skuId; }
    public String getSkuName() { return skuName; }
    public BigDecimal getAmount() { return amount; }
    public Integer getCount() { return count; }
}
