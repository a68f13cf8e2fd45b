/*
 * One goods entry fed to the freight query through MalFreightParam: the goods id and number,
 * platform, pay type, quantity, fee price and supplier. The class has no toString, so
 * MalFreightParam.toString shows each entry as its class name and hash.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 计算运费的商品
 */
@SdkPublic
public class MalFeeGoods implements Serializable {

    /**
     * goodsId and supplierId are Long wrappers that match the Long keys of MalFreightResult's
     * maps, and they stay null until set. A HashMap lookup with an Integer key misses, because
     * Long.equals rejects other types.
     */
    private Long goodsId;
    private String goodsNumber;
    private String platform;
    private String payType;
    /**
     * qty and feePrice start null, so arithmetic on an entry that was never filled throws
     * NullPointerException.
     */
    private BigDecimal qty;
    private BigDecimal feePrice;
    private Long supplierId;
    private String supplierName;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getFeePrice() {
        return feePrice;
    }

    public void setFeePrice(BigDecimal feePrice) {
        this.feePrice = feePrice;
    }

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
}
