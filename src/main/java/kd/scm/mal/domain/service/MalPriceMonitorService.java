/*
 * Decides whether the price monitor detail form has at least one tab that is worth showing for a
 * goods item. It reads the mal_pricemonitordetail metadata and collects the tab keys under the
 * control keyed "tabap", minus the caller's invisible keys. It then checks compare results, same
 * goods, quote history and deal records in that fixed order, stopping at the first tab with data.
 * Each check can also be called on its own. The same-goods check writes samekind and similar flags
 * into the goods info as a side effect. The two trend checks use the same keys that
 * DomainServiceFactory registers for trend services.
 */
package kd.scm.mal.domain.service;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.util.MetaDataUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.model.trend.MalTrend;
import kd.scm.malcore.domain.GoodsSameRule;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 價格监控服务
 */
@SdkDeprecated()
public class MalPriceMonitorService {

    /**
     * 判断价格监控页面是否有可显示数据的Tab
     */
    public boolean checkIsShowPriceMonitorForm(MalGoods malGoods, List<String> invisibleTabKeys) {

        // 需要显示的Tab的数据
        boolean isHasData = false;

        // 获取价格监控详情页面元数据
        FormMetadata mal_pricemonitordetail = MetaDataUtil.getFormMetaData("mal_pricemonitordetail");

        // When the form metadata is missing, the method returns false without running any check.
        if (null != mal_pricemonitordetail) {
            List<ControlAp<?>> pricemonitordetailAp = MetaDataUtil.getFormMetaData("mal_pricemonitordetail").getItems();

            Set<String> tabKeySet = new HashSet<>(16);

            for (ControlAp<?> controlAp : pricemonitordetailAp) {
                String key = controlAp.getKey();
                // Only top-level items are scanned, and a tab container is recognised only when
                // its key is exactly "tabap".
                if ("tabap".equals(key)) {
                    TabAp taAp = (TabAp) controlAp;
                    List<ControlAp<?>> items = taAp.getItems();
                    for (ControlAp<?> item : items) {
                        String tabKey = item.getKey();
                        // A tab the caller hides is never checked, even if it would have data, so
                        // hiding every tab always yields false.
                        if (invisibleTabKeys.contains(tabKey)) {
                            continue;
                        }
                        tabKeySet.add(tabKey);
                    }
                }
            }

            // 比价结果
            if (tabKeySet.contains("comparedetail")) {
                // Later checks run only while isHasData is still false. If comparison prices
                // exist, for example, the same-goods query and both trend builds are skipped.
                isHasData = isCompare(malGoods);
            }
            // 同类商品
            if (!isHasData && tabKeySet.contains("samegoods")) {
                isHasData = isSamegoods(malGoods);
            }
            // 报价历史
            if (!isHasData && tabKeySet.contains("historyprice")) {
                isHasData = isShowQuoPriceTab(malGoods);
            }
            // 成交记录
            if (!isHasData && tabKeySet.contains("orgprice")) {
                isHasData = isShowOrderPriceTab(malGoods);
            }

        }

        return isHasData;
    }

    /**
     * 是否显示比价结果
     */
    public boolean isCompare(MalGoods malGoods) {
        // Returns false for null goods, a null price list or an empty price list.
        if (null != malGoods && null != malGoods.getComparePrices() && malGoods.getComparePrices().size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否存在同类商品
     */
    public boolean isSamegoods(MalGoods malGoods) {
        // 查询相同商品规则
        GoodsSameRule goodsSameRule = (GoodsSameRule) DispatchServiceHelper.invokeBizService("scm", "pmm", "IPmmGoodsSameRuleService", "getSameGoodsRuleEsFilterByGoodsId", new Object[]{Long.parseLong(malGoods.getProductId()), malGoods.getProductSource()});
        // The flags are copied onto the goods info before the search, so they are updated even
        // when this method returns false. The product ID is parsed with Long.parseLong, which
        // throws NumberFormatException for a non-numeric ID.
        MalGoodsInfo malGoodsInfo = malGoods.getGoodsInfo();
        malGoodsInfo.setSamekind(goodsSameRule.isSamekind());
        malGoodsInfo.setSimilar(goodsSameRule.isSimilar());
        // 如果属于同类商品，则发起商城查询
        if (goodsSameRule.isSamekind() && null != goodsSameRule.getEsFilterFields() && goodsSameRule.getEsFilterFields().size() != 0 ) {
            MalSearchParam malSearchParam = new MalSearchParam();
            malSearchParam.setCustomEsFilterFields(goodsSameRule.getEsFilterFields());
            malSearchParam.setSort(goodsSameRule.getSort());
            // A single page of up to 10 rows is enough, because only a count above one matters.
            malSearchParam.setPageNum(0);
            malSearchParam.setPageSize(10);
            // 返回值只要大于1，说明查询出了两条或者两条以上数据，并且其中有一条是本身，则至少存在一条同类商品
            MalSearchResult malSearchResult = MalBusinessFactory.serviceOf(kd.scm.mal.business.search.service.MalSearchService.class).search(malSearchParam, null);
            List<Map<String, Object>> resultData = malSearchResult.getResultData();
            // For example, 1 row (only the item itself) gives false, and 2 rows gives true. This
            // relies on the goods matching its own rule's filter.
            if (resultData.size() > 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 是否展示报价历史
     */
    public boolean isShowQuoPriceTab(MalGoods malGoods) {
        MalPriceTrendService malQuotePriceTrend = new MalPriceTrendService("malQuotePriceTrend");
        MalTrend quoTrend = malQuotePriceTrend.createMalTrend(malGoods);
        // Any non-null trend counts as data, regardless of what the trend contains.
        return quoTrend != null;
    }

    /**
     * 是否展示成交记录
     */
    public boolean isShowOrderPriceTab(MalGoods malGoods) {
        // Works like the quote history check but with the deal trend key, so it shows the tab
        // whenever a non-null deal trend is built.
        MalPriceTrendService malDealPriceTrend = new MalPriceTrendService("malDealPriceTrend");
        MalTrend dealPriceTrend = malDealPriceTrend.createMalTrend(malGoods);
        return dealPriceTrend != null;
    }

}
