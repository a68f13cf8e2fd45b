/*
 * Serializable API model for one goods line inside a grouped cart view. It only stores values, and
 * every field is filled by whoever builds it. The group name and value fields repeat the grouping
 * of the CartGroupItemVo that holds this line, and nothing here keeps the two in step.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * 购物车分组商品
 */
@ApiModel
public class CartGroupGoodsVo implements Serializable {

    private String goodsCode;
    private String goodsName;
    private String goodsSpec;
    /**
     * Price, quantity and subtotal are separate BigDecimals that start as null. This class never
     * computes subtotalAmount from unitPrice times quantity, so the producer must set all three
     * consistently. For example, 2.50 times 4 means setting 10.00 explicitly.
     */
    private BigDecimal unitPrice;
    private BigDecimal quantity;
    private BigDecimal subtotalAmount;
    /**
     * Stock status is free text, not a flag; its values are whatever the producer writes.
     */
    private String stockStatus;
    private String supplierName;
    private String categoryName;
    private String materialCode;
    private String brandName;
    /**
     * A string result with no parsing or validation in this class.
     */
    private String compareResult;
    /**
     * Both flags are primitive booleans that default to false. A line built without setting
     * canSelect therefore reads as not selectable, and one built without setting invalid reads as
     * valid.
     */
    private boolean canSelect;
    private boolean invalid;
    /**
     * Copies of the owning group's name and value; changing the group does not update these.
     */
    private String groupName;
    private String groupValue;

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(String goodsSpec) {
        this.goodsSpec = goodsSpec;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSubtotalAmount() {
        return subtotalAmount;
    }

    public void setSubtotalAmount(BigDecimal subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCompareResult() {
        return compareResult;
    }

    public void setCompareResult(String compareResult) {
        this.compareResult = compareResult;
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }
}
