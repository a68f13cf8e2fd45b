/*
 * Pairs one sale attribute value with the set of SKU ids that have it; because the class is
 * Serializable, the stored set and its elements must be serializable too.
 */
package kd.scm.common.ecapi.entity;

import java.io.Serializable;
import java.util.Set;

/**
 * 销售属性值及具有该值的sku
 */
public class SaleAttrInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String saleValue;
    private Set<Object> skuIds;

    public String getSaleValue() {
        return saleValue;
    }

    public void setSaleValue(String saleValue) {
        this.saleValue = saleValue;
    }

    public Set<Object> getSkuIds() {
        return skuIds;
    }

    public void setSkuIds(Set<Object> skuIds) {
        this.skuIds = skuIds;
    }
}
