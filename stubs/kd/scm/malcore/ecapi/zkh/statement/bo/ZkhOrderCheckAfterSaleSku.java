// Stand-in for an after-sale goods line of a ZKH statement order (refund and count).
package kd.scm.malcore.ecapi.zkh.statement.bo;

import java.math.BigDecimal;

public class ZkhOrderCheckAfterSaleSku extends ZkhOrderCheckSku {

    public ZkhOrderCheckAfterSaleSku(String skuId, String skuName, BigDecimal amount, Integer count) {
        super(skuId, skuName, amount, count);
    }
}
