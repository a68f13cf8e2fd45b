/*
 * Input to the surcharge lookup: a map from goods id to ordered quantity, created empty.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 获取杂费参数
 */
@SdkPublic
public class MalSurchargeParam implements Serializable {

    private Map<Long, BigDecimal> goodsIdToQtyMap = new HashMap<>();

    public Map<Long, BigDecimal> getGoodsIdToQtyMap() {
        return goodsIdToQtyMap;
    }

    public void setGoodsIdToQtyMap(Map<Long, BigDecimal> goodsIdToQtyMap) {
        this.goodsIdToQtyMap = goodsIdToQtyMap;
    }

    /**
     * Uses put, so a second call for the same goods id replaces the earlier quantity instead of
     * adding to it: adding 3 then 5 leaves 5.
     */
    public void addGoodsIdToQty(Long goodsId, BigDecimal qty) {
        goodsIdToQtyMap.put(goodsId, qty);
    }
}
