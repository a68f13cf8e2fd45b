package kd.scm.mal.domain.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 获取商品价格趋势服务
 */
@SdkDeprecated
public interface IGetMalTrendPriceService {

    /**
     * 商品的历史价格：每行 pricedate（价格日期）、price（含税单价），按日期升序
     */
    DynamicObjectCollection getTrendPrices(MalGoods malGoods);
}
