/*
 * Builds one MalTrend for a goods item. It looks up the IGetMalTrendPriceService registered under
 * the given key, reads the pricedate and price rows it returns, and folds them into one price per
 * day. Each instance is bound to one key for its whole life.
 */
package kd.scm.mal.domain.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.DateUtil;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.trend.MalTrend;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 商品价格趋势：按key（malQuotePriceTrend 报价、malDealPriceTrend 成交）取历史价格，汇成每天一个价格
 */
@SdkDeprecated
public class MalPriceTrendService {

    private final String trendKey;

    public MalPriceTrendService(String trendKey) {
        this.trendKey = trendKey;
    }

    /**
     * 商品的价格趋势；没有历史价格或没有该key的服务时为null
     */
    public MalTrend createMalTrend(MalGoods malGoods) {
        // The service is looked up before the null check on malGoods, so an unknown key and a null
        // goods both return null.
        IGetMalTrendPriceService service = DomainServiceFactory.serviceOf(IGetMalTrendPriceService.class, trendKey);
        if (service == null || malGoods == null) {
            return null;
        }
        // A TreeMap keeps the days in ascending order no matter how the rows arrive.
        Map<Date, BigDecimal> prices = new TreeMap<>();
        for (DynamicObject row : service.getTrendPrices(malGoods)) {
            // Rows without a date are skipped. Rows that fall on the same day overwrite each
            // other, so with rows sorted by ascending time the last one wins, e.g. 09:00 at 10 and
            // 15:00 at 12 on one day give 12.
            if (row.getDate("pricedate") != null) {
                prices.put(DateUtil.getDayStart(row.getDate("pricedate")), row.getBigDecimal("price"));
            }
        }
        return prices.isEmpty() ? null : new MalTrend(malGoods.getId(), prices);
    }
}
