/*
 * Supplies the quote-price rows for a price trend, and the source depends on the goods platform.
 * Goods from a non-self platform read their price-change records. Self-built goods read the
 * goods-pool rows that the chosen organization can see. Both queries sort by ascending modify time
 * and use the pricedate and price aliases.
 */
package kd.scm.mal.domain.service.impl;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.service.IGetMalTrendPriceService;

/**
 * 报价趋势：自建商品取当前组织可见的商品池报价，电商商品取电商价格记录，均按修改时间
 */
public class GetMalQuoteTrendPriceService implements IGetMalTrendPriceService {

    @Override
    public DynamicObjectCollection getTrendPrices(MalGoods malGoods) {
        // Every platform value other than ECPLATFORM_SELF takes this branch and ignores the
        // organization.
        if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
            return QueryServiceHelper.query("pbd_mallgoods_price", "modifytime pricedate,price",
                    new QFilter("mallgoods", "=", malGoods.getId()).toArray(), "modifytime asc");
        }
        // A null or zero organization on the goods falls back to the request's current
        // organization.
        long orgId = malGoods.getOrgId() == null || malGoods.getOrgId() == 0L ? RequestContext.get().getOrgId() : malGoods.getOrgId();
        // A pool row matches when it is visible to all, or when it is not visible to all and one
        // of its entries lists this organization.
        QFilter filter = new QFilter("goods", "=", malGoods.getId()).and(new QFilter("isgoodvisible", "=", Boolean.TRUE)
                .or(new QFilter("isgoodvisible", "=", Boolean.FALSE).and("entryentity.orgname", "=", orgId)));
        return QueryServiceHelper.query("pmm_prodpool", "modifytime pricedate,taxprice price", filter.toArray(), "modifytime asc");
    }
}
