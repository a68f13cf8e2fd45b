/*
 * Serializable grouping of cart items under one supplier on one platform. It carries the supplier
 * id and name, the platform code and its display name, and the items belonging to that pair.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 购物车供应商及其商品
 */
@SdkPublic
public class MalSupplierToCartItemsVo implements Serializable {

    private Long supplierId;
    private String supplierName;
    private String platform;
    private String platformName;
    /**
     * Starts as an empty list, so a supplier with no items yields an empty list, not null. The
     * getter returns the live list, so builders usually append items through it.
     */
    private List<MalCartItemVo> malCartItemVoList = new ArrayList<>();

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public List<MalCartItemVo> getMalCartItemVoList() {
        return malCartItemVoList;
    }

    public void setMalCartItemVoList(List<MalCartItemVo> malCartItemVoList) {
        this.malCartItemVoList = malCartItemVoList;
    }
}
