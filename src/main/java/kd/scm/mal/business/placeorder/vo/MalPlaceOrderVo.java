/*
 * Carries the data exchanged when placing an order in the online mall. It holds order entities
 * grouped in two string-keyed maps, a total amount and a shopping-cart flag. Both maps start as
 * LinkedHashMaps, so iteration follows insertion order. The setters store the map object passed in
 * rather than a copy, so the caller and this object share it.
 */
package kd.scm.mal.business.placeorder.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderEntity;
import kd.sdk.annotation.SdkPublic;

/**
 * 在线商城下单交互参数
 *
 */
@ApiModel
@SdkPublic
public class MalPlaceOrderVo implements Serializable {
    /**
     * Keyed by supplier id string; the initial capacity of 16 only sizes the hash table and does
     * not limit the number of entries.
     */
    Map<String, MalPlaceOrderEntity> supplierIdToPlaceOrderEntityMap = new LinkedHashMap<>(16);
    Map<String, MalPlaceOrderEntity> platformToPlaceOrderEntityMap = new LinkedHashMap<>(16);

    /**
     * Starts at zero rather than null, so reading the total before any setter call yields 0;
     * setSumAmount can still store null.
     */
    private BigDecimal sumAmount = BigDecimal.ZERO;
    /**
     * Defaults to false when never set.
     */
    private boolean clearOrderedGoodsInShopCart;

    public Map<String, MalPlaceOrderEntity> getPlatformToPlaceOrderEntityMap() {
        return platformToPlaceOrderEntityMap;
    }

    public void setPlatformToPlaceOrderEntityMap(Map<String, MalPlaceOrderEntity> platformToPlaceOrderEntityMap) {
        this.platformToPlaceOrderEntityMap = platformToPlaceOrderEntityMap;
    }

    public boolean isClearOrderedGoodsInShopCart() {
        return clearOrderedGoodsInShopCart;
    }

    public void setClearOrderedGoodsInShopCart(boolean clearOrderedGoodsInShopCart) {
        this.clearOrderedGoodsInShopCart = clearOrderedGoodsInShopCart;
    }

    public Map<String, MalPlaceOrderEntity> getSupplierIdToPlaceOrderEntityMap() {
        return supplierIdToPlaceOrderEntityMap;
    }

    public void setSupplierIdToPlaceOrderEntityMap(Map<String, MalPlaceOrderEntity> supplierIdToPlaceOrderEntityMap) {
        this.supplierIdToPlaceOrderEntityMap = supplierIdToPlaceOrderEntityMap;
    }

    public BigDecimal getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(BigDecimal sumAmount) {
        this.sumAmount = sumAmount;
    }

    @Override
    public String toString() {
        // Prints only the supplier map and the total; the platform map and the cart flag do not
        // appear in the output.
        return "MalPlaceOrderVo{" +
                "supplierIdToPlaceOrderEntityMap=" + supplierIdToPlaceOrderEntityMap +
                ", sumAmount=" + sumAmount +
                '}';
    }
}
