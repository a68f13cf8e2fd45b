/*
 * Serializable cart view holding a receipt address, the cart items grouped per supplier, and the
 * selected items with their total quantity and amount.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.sdk.annotation.SdkPublic;

/**
 * 购物车VO类
 */
@SdkPublic
public class MalCartVo implements Serializable{

    /**
     * 收货地址对象
     */
    MalReceipt malReceipt;

    /**
     * 购物车供应商
     */
    List<MalSupplierToCartItemsVo> malSupplierToCartItemsVoList = new ArrayList<>();

    /**
     * 购物车选中商品
     */
    List<MalCartItemVo> selectedCartItemVoList = new ArrayList<>();

    /**
     * 购物车选中商品总数量
     */
    private BigDecimal selectedTotalQty;

    /**
     * 购物车选中商品总金额
     */
    private BigDecimal selectedTotalAmount;

    public MalReceipt getMalReceipt() {
        return malReceipt;
    }

    /**
     * The receipt field is package-private, like the two lists, so classes in this package can
     * also read and set it directly.
     */
    public void setMalReceipt(MalReceipt malReceipt) {
        this.malReceipt = malReceipt;
    }

    /**
     * Both lists start as empty ArrayLists, so these getters return an empty list unless a setter
     * stored null; the field itself is returned, so callers that add to it change this object.
     */
    public List<MalSupplierToCartItemsVo> getMalSupplierToCartItemsVoList() {
        return malSupplierToCartItemsVoList;
    }

    public void setMalSupplierToCartItemsVoList(List<MalSupplierToCartItemsVo> malSupplierToCartItemsVoList) {
        this.malSupplierToCartItemsVoList = malSupplierToCartItemsVoList;
    }

    public List<MalCartItemVo> getSelectedCartItemVoList() {
        return selectedCartItemVoList;
    }

    public void setSelectedCartItemVoList(List<MalCartItemVo> selectedCartItemVoList) {
        this.selectedCartItemVoList = selectedCartItemVoList;
    }

    /**
     * The two totals have no default and stay null until set, unlike the lists.
     */
    public BigDecimal getSelectedTotalQty() {
        return selectedTotalQty;
    }

    public void setSelectedTotalQty(BigDecimal selectedTotalQty) {
        this.selectedTotalQty = selectedTotalQty;
    }

    public BigDecimal getSelectedTotalAmount() {
        return selectedTotalAmount;
    }

    public void setSelectedTotalAmount(BigDecimal selectedTotalAmount) {
        this.selectedTotalAmount = selectedTotalAmount;
    }
}
