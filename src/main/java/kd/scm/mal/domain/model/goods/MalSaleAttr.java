/*
 * One value of a sales attribute together with the sku ids that carry it, built from a
 * SaleAttrInfo. Selection and display sequence start as false and 0 and are set afterwards through
 * setters.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.util.Set;

import kd.scm.common.ecapi.entity.SaleAttrInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 销售属性值及对应的sku
 */
@SdkPublic
public class MalSaleAttr implements Serializable {

    private String saleValue;
    private Set<Object> skuIds;
    private boolean selected;
    private int seq;

    public MalSaleAttr(SaleAttrInfo saleAttrInfo) {
        this.saleValue = saleAttrInfo.getSaleValue();
        // The set is taken by reference, so later changes to the source set show here.
        this.skuIds = saleAttrInfo.getSkuIds();
    }

    public String getSaleValue() {
        return saleValue;
    }

    public Set<Object> getSkuIds() {
        return skuIds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
