/*
 * Groups one sale attribute dimension with its name and its SaleAttrInfo entries, each value
 * pointing to the SKUs that carry it; several instances together describe all dimensions of
 * similar SKUs.
 */
package kd.scm.common.ecapi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 相似sku：一个销售属性维度（如颜色）及其各属性值
 */
public class SkuGoodsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so it reads 0 until set.
     */
    private int dim;
    private String saleName;
    private List<SaleAttrInfo> saleAttrList;

    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public List<SaleAttrInfo> getSaleAttrList() {
        return saleAttrList;
    }

    public void setSaleAttrList(List<SaleAttrInfo> saleAttrList) {
        this.saleAttrList = saleAttrList;
    }
}
