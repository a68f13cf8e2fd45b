/*
 * The output of a freight query, held as three maps: freight info per supplier id, and two
 * BigDecimal values per goods id.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 获取运费结果
 */
@SdkPublic
public class MalFreightResult implements Serializable {

    /**
     * All three maps start as empty HashMaps, so lookups return null for a missing id rather than
     * throwing. The keys are Long, so a lookup with an int or Integer argument boxes to Integer
     * and never matches; pass a long or a Long.
     */
    private Map<Long, MalFreightInfo> supplierIdToFreightInfoMap = new HashMap<>();
    private Map<Long, BigDecimal> goodsIdToAvgFreightMap = new HashMap<>();
    private Map<Long, BigDecimal> goodsIdToSingleAvgFreightMap = new HashMap<>();

    public Map<Long, MalFreightInfo> getSupplierIdToFreightInfoMap() {
        return supplierIdToFreightInfoMap;
    }

    public void setSupplierIdToFreightInfoMap(Map<Long, MalFreightInfo> supplierIdToFreightInfoMap) {
        this.supplierIdToFreightInfoMap = supplierIdToFreightInfoMap;
    }

    public Map<Long, BigDecimal> getGoodsIdToAvgFreightMap() {
        return goodsIdToAvgFreightMap;
    }

    public void setGoodsIdToAvgFreightMap(Map<Long, BigDecimal> goodsIdToAvgFreightMap) {
        this.goodsIdToAvgFreightMap = goodsIdToAvgFreightMap;
    }

    public Map<Long, BigDecimal> getGoodsIdToSingleAvgFreightMap() {
        return goodsIdToSingleAvgFreightMap;
    }

    public void setGoodsIdToSingleAvgFreightMap(Map<Long, BigDecimal> goodsIdToSingleAvgFreightMap) {
        this.goodsIdToSingleAvgFreightMap = goodsIdToSingleAvgFreightMap;
    }
}
