package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.sdk.annotation.SdkPublic;

/**
 * 常购清单项
 */
@SdkPublic
@ApiModel
public class MalOftenBuyItemVo implements Serializable {

    /**
     * Serializable API model for one entry in a frequently-bought list. It holds identity, display
     * text, supplier and unit ids, and the price and quantity figures. It also carries the same
     * saleability flags as a cart item, but has no org-level flag.
     */
    private Long goodsId;
    private String goodsNumber;
    private String goodsName;
    private String thumbnail;
    private String model;
    /**
     * Free-text source value, passed through unchanged.
     */
    private String source;
    /**
     * The supplier and unit references are boxed Long ids, not loaded objects, so either may be
     * null when unset.
     */
    private Long supplierId;
    private Long unitId;
    /**
     * The tax-inclusive price, quantity and minimum order quantity start as null. Nothing in this
     * class checks that qty meets minOrderQty or computes an amount from them.
     */
    private BigDecimal taxPrice;
    private BigDecimal qty;
    private BigDecimal minOrderQty;
    /**
     * Note, stock description and lead time are plain strings. Lead time in particular is text,
     * not a number of days, so callers cannot do arithmetic on it directly.
     */
    private String note;
    private String stockDesc;
    private String leadtime;
    /**
     * The flags default to false, so an entry built without them reads as out of stock and
     * unsaleable.
     */
    private boolean inStock;
    private boolean mallStatusValid;
    private boolean dimensionsSaleable;

    public Long getGoodsId() {
        // Shows whatever goods id was set.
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

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStockDesc() {
        return stockDesc;
    }

    public void setStockDesc(String stockDesc) {
        this.stockDesc = stockDesc;
    }

    public String getLeadtime() {
        return leadtime;
    }

    public void setLeadtime(String leadtime) {
        this.leadtime = leadtime;
    }

    public boolean isInStock() {
        return inStock;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public boolean isMallStatusValid() {
        return mallStatusValid;
    }

    public void setMallStatusValid(boolean mallStatusValid) {
        this.mallStatusValid = mallStatusValid;
    }

    public boolean isDimensionsSaleable() {
        return dimensionsSaleable;
    }

    public void setDimensionsSaleable(boolean dimensionsSaleable) {
        this.dimensionsSaleable = dimensionsSaleable;
    }
}
