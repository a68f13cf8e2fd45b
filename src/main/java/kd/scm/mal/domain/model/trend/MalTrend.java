/*
 * Immutable pairing of a goods id with its daily price map. The map passed in is stored as it is,
 * so its ordering is whatever the caller built, and MalPriceTrendService passes a TreeMap.
 */
package kd.scm.mal.domain.model.trend;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * 商品价格趋势
 */
@SdkPublic
public class MalTrend {

    private final Long goodsId;
    private final Map<Date, BigDecimal> prices;

    public MalTrend(Long goodsId, Map<Date, BigDecimal> prices) {
        this.goodsId = goodsId;
        this.prices = prices;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    /**
     * 日期（当天零点）到当天最后的含税单价，按日期升序
     */
    public Map<Date, BigDecimal> getPrices() {
        return prices;
    }
}
