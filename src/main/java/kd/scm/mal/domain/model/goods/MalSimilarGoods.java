/*
 * Models one sales-attribute dimension of a product, such as one colour or size axis, with the
 * list of attribute values that can be chosen on it. The two-argument constructor builds it from
 * an external SkuGoodsInfo, wraps each SaleAttrInfo in a MalSaleAttr and marks the value whose
 * SKUs include the current product. seq and saleGroupName are not set by that constructor and are
 * left for callers to fill in through the setters.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.scm.common.ecapi.entity.SaleAttrInfo;
import kd.scm.common.ecapi.entity.SkuGoodsInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 相似商品（一个销售属性维度及其属性值）
 */
@SdkPublic
public class MalSimilarGoods implements Serializable {

    /**
     * Copied from SkuGoodsInfo.getDim() by the converting constructor.
     */
    private int dim;
    private int seq;
    private String saleName;
    private String saleGroupName;
    /**
     * Holds the product number when one attribute value contains it, and stays null when none
     * does.
     */
    private String selectedSku;
    private List<MalSaleAttr> malSaleAttrs = new ArrayList<>();

    public MalSimilarGoods() {
    }

    public MalSimilarGoods(String productNumber, SkuGoodsInfo skuGoodsInfo) {
        this.dim = skuGoodsInfo.getDim();
        this.saleName = skuGoodsInfo.getSaleName();
        for (SaleAttrInfo saleAttrInfo : skuGoodsInfo.getSaleAttrList()) {
            MalSaleAttr malSaleAttr = new MalSaleAttr(saleAttrInfo);
            // SKU ids are compared to the product number as strings, so a skuId of 1002 matches a
            // productNumber of "1002".
            if (malSaleAttr.getSkuIds().stream().anyMatch(skuId -> String.valueOf(skuId).equals(productNumber))) {
                malSaleAttr.setSelected(true);
                // When several values match, each one is marked selected, and selectedSku gets the
                // same product number every time.
                selectedSku = productNumber;
            }
            malSaleAttrs.add(malSaleAttr);
        }
    }

    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public String getSaleGroupName() {
        return saleGroupName;
    }

    public void setSaleGroupName(String saleGroupName) {
        this.saleGroupName = saleGroupName;
    }

    public String getSelectedSku() {
        return selectedSku;
    }

    public void setSelectedSku(String selectedSku) {
        this.selectedSku = selectedSku;
    }

    public List<MalSaleAttr> getMalSaleAttrs() {
        return malSaleAttrs;
    }

    public void setMalSaleAttrs(List<MalSaleAttr> malSaleAttrs) {
        this.malSaleAttrs = malSaleAttrs;
    }
}
