/*
 * Defines the per-platform product lookup contract for the mall: batch retrieval of goods info,
 * prices and stocks keyed by Long, plus the number of a sync service flow. Implementations must
 * provide those four methods. Similar goods, category lookup and same-kind goods have defaults, so
 * a platform that does not override them gets an empty list, null, or whatever the general goods
 * model returns.
 */
package kd.scm.mal.business.product.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.scm.mal.business.product.entity.MalCategory;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalPrice;
import kd.scm.mal.domain.model.goods.MalSameKindGoods;
import kd.scm.mal.domain.model.goods.MalSimilarGoods;
import kd.scm.mal.domain.model.goods.MalStock;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface MalProductService {

    Map<Long, MalGoodsInfo> getMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock, boolean isDetail);

    Map<Long, MalPrice> getMalPrices(List<MalMatGoodsInitParam> malMatGoodsInitParams);

    Map<Long, MalStock> getMalStocks(List<MalMatGoodsInitParam> malMatGoodsInitParams);

    /**
     * The default returns a new empty mutable list, never null.
     */
    default List<MalSimilarGoods> getMalSimilarGoodsList(MalGoodsInfo malGoodsInfo) {
        return new ArrayList<>();
    }

    String getEcSyncServiceFlowNumber();

    /**
     * 查询平台商品类目信息
     *
     * @param categoryNumber
     */
    default MalCategory queryMalCategory(String categoryNumber) {
        // The default means "no category found", so callers must handle null.
        return null;
    }

    /**
     * 查询同类商品
     *
     * @param productId
     */
    default List<MalSameKindGoods> getSameKindGoods(Long productId, String platform) {
        // Builds a general init parameter for one unit of the product under the current request's
        // org id, then loads the goods model; a null model becomes an empty list instead of null.
        MalGoods malGoods = MalGoods
                .of(MalMatGoodsInitParam.buildGeneralParam(productId, platform, BigDecimal.ONE, null, Long.valueOf(RequestContext.get().getOrgId())), false, true);
        if (malGoods == null) {
            return new ArrayList<>();
        }
        return malGoods.getMalSameKindGoods();
    }
}
