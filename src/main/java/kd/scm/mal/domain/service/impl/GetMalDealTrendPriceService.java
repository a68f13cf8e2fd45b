/*
 * Supplies the deal-price rows for a price trend. It queries mall orders that are audited or
 * closed, limited by the current user's order permission on the demand organization, and keeps the
 * entries for the given goods.
 */
package kd.scm.mal.domain.service.impl;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.mal.common.util.MalAuthorityUtils;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.service.IGetMalTrendPriceService;

/**
 * 成交趋势：当前用户可见组织的已审核（含已关闭）商城订单中该商品的含税单价，按审核时间
 */
public class GetMalDealTrendPriceService implements IGetMalTrendPriceService {

    @Override
    public DynamicObjectCollection getTrendPrices(MalGoods malGoods) {
        // The permission filter is built from the current user's id, so the same goods can produce
        // different trends for different users.
        QFilter filter = new QFilter("billstatus", "in", new String[]{BillStatusEnum.AUDIT.getVal(), BillStatusEnum.CLOSED.getVal()})
                .and(MalAuthorityUtils.getMalOrderPermAndBdCtrlFilter(RequestContext.get().getUserId(), "deporg.id", "mal_order"))
                .and("entryentity.goods", "=", malGoods.getId());
        // The aliases pricedate and price are the column names that MalPriceTrendService reads,
        // and sorting by ascending audit date makes the last deal of a day the one that is kept.
        return QueryServiceHelper.query("mal_order", "auditdate pricedate,entryentity.taxprice price", filter.toArray(), "auditdate asc");
    }
}
