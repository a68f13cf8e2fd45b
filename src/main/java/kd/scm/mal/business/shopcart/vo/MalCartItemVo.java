/*
 * Serializable view of one cart item, as listed under a supplier in MalSupplierToCartItemsVo. It
 * carries identity, display text, saleability flags and the price and quantity figures. It has no
 * logic, so any rule that combines these values lives with whoever fills or reads the object.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.sdk.annotation.SdkPublic;

/**
 * 购物车商品
 */
@SdkPublic
public class MalCartItemVo implements Serializable {

    private Long goodsId;
    private String platform;
    private String goodsName;
    private String goodsNumber;
    private String thumbnail;
    private String stockDesc;
    /**
     * The four saleability flags are primitive booleans that default to false. An item built
     * without setting them therefore reads as unsaleable and out of stock, so a producer must set
     * each one explicitly.
     */
    private boolean mallStatusValid;
    private boolean orgSaleable;
    private boolean dimensionsSaleable;
    /**
     * The inStock flag and the stockDesc text are stored separately, and nothing keeps them in
     * agreement.
     */
    private boolean inStock;
    /**
     * Minimum order quantity, tax-inclusive price and quantity start as null. No check here makes
     * qty at least minOrderQty, and no line total is derived from taxPrice times qty.
     */
    private BigDecimal minOrderQty;
    private BigDecimal taxPrice;
    private BigDecimal qty;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getStockDesc() {
        return stockDesc;
    }

    public void setStockDesc(String stockDesc) {
        this.stockDesc = stockDesc;
    }

    public boolean isMallStatusValid() {
        return mallStatusValid;
    }

    public void setMallStatusValid(boolean mallStatusValid) {
        this.mallStatusValid = mallStatusValid;
    }

    public boolean isOrgSaleable() {
        return orgSaleable;
    }

    public void setOrgSaleable(boolean orgSaleable) {
        this.orgSaleable = orgSaleable;
    }

    public boolean isDimensionsSaleable() {
        return dimensionsSaleable;
    }

    public void setDimensionsSaleable(boolean dimensionsSaleable) {
        this.dimensionsSaleable = dimensionsSaleable;
    }

    public boolean isInStock() {
        return inStock;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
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
}
