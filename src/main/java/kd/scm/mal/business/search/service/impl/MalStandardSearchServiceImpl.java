/*
 * Sends a mall search to the DB or ES search service picked by a system parameter. When the stock
 * filter is "sale", it then drops result rows whose goods show no stock at the user's division.
 * Stock is looked up in one batch per e-commerce platform, and a batch that fails marks all of its
 * goods as out of stock. getSearchParam also delegates to the chosen service; only when no service
 * is found does it apply the region extension alone.
 */
package kd.scm.mal.business.search.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalStock;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.scm.malcore.util.MalSysParamUtil;

public class MalStandardSearchServiceImpl implements MalSearchService {
    private static final Log logger = LogFactory.getLog(MalStandardSearchServiceImpl.class);
    private static final String EXT_KEY_REGION = "REGION";
    private static final String SEARCH_MODE_ES = "es";
    private static final String SEARCH_MODE_DB = "db";

    @Override
    public MalSearchResult search(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
        MalSearchService malSearchService = getSearchService();
        MalSearchResult malSearchResult = malSearchService.search(malSearchParam, malSearchDyn);

        List<Map<String, Object>> resultData = malSearchResult.getEsResultVo().getResultData();
        String stockFilter = malSearchParam.getStockFilter();

        // 按库存过滤时，只展示有库存的商品
        if (!CollectionUtils.isEmpty(resultData) && malSearchDyn != null && "sale".equals(stockFilter)) {
            // Maps goods id to availability; goods missing from this map are treated as out of
            // stock and removed below.
            Map<Long, Boolean> goodsIdsAndHasStockMap = new HashMap<>(resultData.size());
            MalAdminDivisionInfo malAdminDivisionInfo = malSearchParam.getMalAdminDivisionInfo();
            if (malAdminDivisionInfo == null) {
                malAdminDivisionInfo = MalBusinessFactory.serviceOf(MalReceiptService.class).getUserCurrentAdminDivision();
            }

            // 按电商平台分组查询库存
            Map<String, List<MalMatGoodsInitParam>> platformAndGoodsInitParamMap = new HashMap<>(resultData.size());
            for (Map<String, Object> map : resultData) {
                List<MalMatGoodsInitParam> malMatGoodsInitParams = platformAndGoodsInitParamMap
                        .getOrDefault(String.valueOf(map.get("source")), new ArrayList<>());
                MalMatGoodsInitParam malMatGoodsInitParam = new MalMatGoodsInitParam();
                malMatGoodsInitParam.setPlatform(String.valueOf(map.get("source")));
                malMatGoodsInitParam.setSku(String.valueOf(map.get("number")));
                // A missing or non-numeric goodsid throws NumberFormatException and aborts the
                // whole search.
                malMatGoodsInitParam.setGoodsId(Long.valueOf(String.valueOf(map.get("goodsid"))));
                // Every stock lookup uses the search param's admin division (else the user's current one) as its address.
                malMatGoodsInitParam.setAddressId(String.valueOf(malAdminDivisionInfo.getAdminDivisionId()));
                malMatGoodsInitParams.add(malMatGoodsInitParam);
                platformAndGoodsInitParamMap.put(String.valueOf(map.get("source")), malMatGoodsInitParams);
            }

            for (Map.Entry<String, List<MalMatGoodsInitParam>> entry : platformAndGoodsInitParamMap.entrySet()) {
                List<MalMatGoodsInitParam> malMatGoodsInitParams = entry.getValue();
                // If the batch call throws, this empty map stays empty, so the loop below adds
                // nothing and the false entries stand.
                Map<Long, MalStock> stockMap = new HashMap<>(malMatGoodsInitParams.size());

                try {
                    stockMap = MalStock.batchInstanceOfGoodsInitParam(malMatGoodsInitParams);
                } catch (Exception e) {
                    malMatGoodsInitParams.forEach(malMatGoodsInitParam -> {
                        goodsIdsAndHasStockMap.put(malMatGoodsInitParam.getGoodsId(), false);
                    });
                    logger.info("电商平台："+ EcPlatformEnum.fromVal(entry.getKey()).getName() +
                            "，获取库存失败，error："+ e.getMessage() +"，stackTrace：" + Arrays.toString(e.getStackTrace()));
                }

                for (Map.Entry<Long, MalStock> stockEntry : stockMap.entrySet()) {
                    // A product counts as available when validGoodsStock accepts a quantity of
                    // one.
                    goodsIdsAndHasStockMap.put(stockEntry.getKey(), MalBusinessFactory.serviceOf(MalStockService.class)
                            .validGoodsStock(stockEntry.getValue(), BigDecimal.ONE));
                }
            }

            // Rows are removed from the new search object's entry collection; resultData is left
            // as it was.
            DynamicObject malNewSearchDyn = malSearchResult.getMalNewSearchDyn();
            DynamicObjectCollection searchEntryEntity = malNewSearchDyn.getDynamicObjectCollection("search_entryentity");

            // 移除没有库存的商品数据
            Iterator<DynamicObject> iterator = searchEntryEntity.iterator();
            while (iterator.hasNext()) {
                DynamicObject searchEntryEntityDyn = iterator.next();
                // Each row's searchgoods_pk is matched against goodsid. A row whose goods got no
                // stock entry, including goods a batch returned nothing for, gets null and is
                // removed.
                Boolean hasStock = goodsIdsAndHasStockMap.get(Long.valueOf(String.valueOf(searchEntryEntityDyn.get("searchgoods_pk"))));

                if (hasStock != null && hasStock) {
                    continue;
                }

                iterator.remove();
            }
        }

        return malSearchResult;
    }

    @Override
    public MalEsSearchParam getSearchParam(MalEsSearchParam malEsSearchParam, MalSearchParam malSearchParam) {
        MalSearchService malSearchService = getSearchService();
        if (malSearchService != null) {
            return malSearchService.getSearchParam(malEsSearchParam, malSearchParam);
        }

        // 没有搜索服务时，只追加地区过滤
        MalSearchExtensionService malSearchRegionExtensionService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class, EXT_KEY_REGION);

        if (malSearchRegionExtensionService != null) {
            malSearchRegionExtensionService.beforeSearch(malEsSearchParam, malSearchParam);
        }
        return malEsSearchParam;
    }

    /**
     * "db", in any case, picks the DB service; any other value, null included, picks ES. If
     * nothing is registered under that key, the default unnamed registration is used.
     */
    private MalSearchService getSearchService() {
        String searchMode = MalSysParamUtil.getSearchMode();
        MalSearchService malSearchService;

        if (SEARCH_MODE_DB.equalsIgnoreCase(searchMode)) {
            malSearchService = MalBusinessFactory.serviceOf(MalSearchService.class, SEARCH_MODE_DB);
            logger.info("Using DB search mode");
        } else {
            // 默认使用ES搜索
            malSearchService = MalBusinessFactory.serviceOf(MalSearchService.class, SEARCH_MODE_ES);
            logger.info("Using ES search mode");
        }

        if (malSearchService == null) {
            malSearchService = MalBusinessFactory.serviceOf(MalSearchService.class);
        }
        return malSearchService;
    }
}
