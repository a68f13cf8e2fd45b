/*
 * Output of the surcharge lookup, with two maps created empty so callers can add at once: per
 * goods id, the MalSurchargeInfo with its unit and row amounts, and per supplier id, the sum of
 * that supplier's row totals. For example, goods of supplier 5 with rows 10 and 4 give a supplier
 * entry of 14.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 获取杂费结果
 */
@SdkPublic
public class MalSurchargeResult implements Serializable {

    private Map<Long, BigDecimal> supplierIdToExtAmountMap = new HashMap<>();
    private Map<Long, MalSurchargeInfo> goodsIdToSurchargeInfo = new HashMap<>();

    public Map<Long, BigDecimal> getSupplierIdToExtAmountMap() {
        return supplierIdToExtAmountMap;
    }

    public void setSupplierIdToExtAmountMap(Map<Long, BigDecimal> supplierIdToExtAmountMap) {
        this.supplierIdToExtAmountMap = supplierIdToExtAmountMap;
    }

    public Map<Long, MalSurchargeInfo> getGoodsIdToSurchargeInfo() {
        return goodsIdToSurchargeInfo;
    }

    public void setGoodsIdToSurchargeInfo(Map<Long, MalSurchargeInfo> goodsIdToSurchargeInfo) {
        this.goodsIdToSurchargeInfo = goodsIdToSurchargeInfo;
    }
}
