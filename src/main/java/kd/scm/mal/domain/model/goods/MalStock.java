/*
 * Wraps one StockInfo so that callers read stock through stockStateDesc(). The static batch method
 * hands its goods parameters to MalPrice.perPlatform, which calls MalProductService::getMalStocks
 * and returns a map of stock keyed by goods id.
 */
package kd.scm.mal.domain.model.goods;

import java.util.List;
import java.util.Map;

import kd.scm.common.ecapi.entity.StockInfo;
import kd.scm.mal.business.product.service.MalProductService;
import kd.sdk.annotation.SdkPublic;

/**
 * 商品库存：库存状态描述为可用数量或库存状态文字（自营不限库存时为空串）
 */
@SdkPublic
public class MalStock {

    private final StockInfo stockInfo;

    public MalStock(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }

    public String stockStateDesc() {
        return stockInfo.getStockStateDesc();
    }

    /**
     * 批量取商品库存：按平台分组交各平台的商品服务查询
     *
     * @return key 为商品id；查不到库存的商品不在其中
     */
    public static Map<Long, MalStock> batchInstanceOfGoodsInitParam(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        // The grouping and the map come from MalPrice.perPlatform, which this class shares with
        // price lookups.
        return MalPrice.perPlatform(malMatGoodsInitParams, MalProductService::getMalStocks);
    }
}
