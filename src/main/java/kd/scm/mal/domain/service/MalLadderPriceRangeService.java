/*
 * Contract for building ladder-price text for goods. It can work on one item at a time, given
 * quantity, stock unit and currency, or in batch as a map from goods ID to text.
 */
package kd.scm.mal.domain.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.scm.mal.domain.model.goods.MalGoods;
import kd.sdk.annotation.SdkDeprecated;

/**
 *@类描述：阶梯价接口
 *@模块：商城领域服务
 */

public interface MalLadderPriceRangeService {

    @SdkDeprecated()
    String getLadderPriceContent(MalGoods goods, BigDecimal combodityQuantity, String stockunit, String currency);

    /**
     *@方法描述：批量获取阶梯价
     *@模块：MAL
     * @param malGoodsList
     *@return Map<Long,String> Long是商品的ID
     */

    Map<Long,String> batchGetLadderPriceContent(List<MalGoods> malGoodsList);
}
