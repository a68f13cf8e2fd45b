/*
 * Builds the category, brand and supplier filter bars for a database goods search. It queries mall
 * goods (pbd_mallgoods) with the first filter list and self-operated goods (pmm_prodpool) with the
 * second. Each private builder merges the two sources into one id-to-name map, keeps the first
 * non-blank name for each id, and returns null when it finds nothing. The supplier builder also
 * looks up pmm_ecadmit to turn mall goods source values into platform names. No state is kept
 * between calls, so each call runs six or seven queries.
 */
package kd.scm.mal.business.search.service.impl.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.domain.model.search.MalFilterBar;
import kd.scm.mal.domain.model.search.MalFilterItemValue;

/**
 * 平台数据聚合器
 * 负责聚合数据库查询结果中的分类、品牌、供应商信息
 */
public class MalDbSearchAggregator {

    /*
     * 过滤条件ID常量
     * 用于标识分类、品牌、供应商三种过滤条件
     */
    private static final String FILTER_ITEM_CATEGORY_ID = "11"; // 分类过滤条件ID
    /**
     * Each id is passed both as the bar's filter id and as its aggregation id, and is used exactly
     * as written.
     */
    private static final String FILTER_ITEM_BRAND_ID = "21";    // 品牌过滤条件ID
    private static final String FILTER_ITEM_SUPPLIER_ID = "31"; // 供应商过滤条件ID

    /**
     * 构建聚合结果
     * @param mallGoodsFilters 电商商品查询过滤条件
     * @param selfGoodsFilters 自营商品查询过滤条件
     * @return 过滤条件列表（分类、品牌、供应商）
     */
    public List<MalFilterBar> buildAggregation(List<QFilter> mallGoodsFilters, List<QFilter> selfGoodsFilters) {
        // Both filter lists must be non-null, because every builder calls toArray on them. Bars
        // come out in category, brand, supplier order. The list can be empty when no builder finds
        // a named entry.
        List<MalFilterBar> filterBars = new ArrayList<>();

        // 构建分类筛选
        MalFilterBar categoryBar = buildCategoryAggregation(mallGoodsFilters, selfGoodsFilters);
        if (categoryBar != null) {
            filterBars.add(categoryBar);
        }

        // 构建品牌筛选
        MalFilterBar brandBar = buildBrandAggregation(mallGoodsFilters, selfGoodsFilters);
        if (brandBar != null) {
            filterBars.add(brandBar);
        }

        // 构建供应商筛选
        MalFilterBar supplierBar = buildSupplierAggregation(mallGoodsFilters, selfGoodsFilters);
        if (supplierBar != null) {
            filterBars.add(supplierBar);
        }

        return filterBars;
    }

    /**
     * 构建分类聚合
     */
    private MalFilterBar buildCategoryAggregation(List<QFilter> mallGoodsFilters, List<QFilter> selfGoodsFilters) {
        // Ids are turned into strings so the long ids from both entities share one key space. For
        // example, mall group 100 "Office" read before self category 100 "Stationery" leaves 100
        // mapped to "Office", because the mall rows are read first and later duplicates are
        // ignored.
        Map<String, String> categoryMap = new HashMap<>();

        // 从pbd_mallgoods查询分类
        String ecSelector = MalDbSearchConstants.FIELD_EC_GROUP_ID + "," + MalDbSearchConstants.FIELD_EC_GROUP_NAME;
        DynamicObjectCollection ecResult = QueryServiceHelper.query(MalDbSearchConstants.ENTITY_MALL_GOODS, ecSelector,
                mallGoodsFilters.toArray(new QFilter[0]));
        for (DynamicObject mallGoodsDyn : ecResult) {
            String id = String.valueOf(mallGoodsDyn.getLong(MalDbSearchConstants.FIELD_EC_GROUP_ID));
            String name = mallGoodsDyn.getString(MalDbSearchConstants.FIELD_EC_GROUP_NAME);
            // A blank name never claims an id, so a later row with the same id and a non-blank
            // name can still fill it in. Repeated ids from many goods collapse to one entry.
            if (!categoryMap.containsKey(id) && StringUtils.isNotBlank(name)) {
                categoryMap.put(id, name);
            }
        }

        // 从pmm_prodpool查询分类
        String selfSelector = MalDbSearchConstants.FIELD_SELF_CATEGORY_ID + "," + MalDbSearchConstants.FIELD_SELF_CATEGORY_NAME;
        // This runs after the mall loop, so for a shared id the self-operated category name is
        // used only when the mall side gave no non-blank name.
        DynamicObjectCollection selfResult = QueryServiceHelper.query(MalDbSearchConstants.ENTITY_SELF_GOODS, selfSelector,
                selfGoodsFilters.toArray(new QFilter[0]));
        for (DynamicObject prodPoolDyn : selfResult) {
            String id = String.valueOf(prodPoolDyn.getLong(MalDbSearchConstants.FIELD_SELF_CATEGORY_ID));
            String name = prodPoolDyn.getString(MalDbSearchConstants.FIELD_SELF_CATEGORY_NAME);
            if (!categoryMap.containsKey(id) && StringUtils.isNotBlank(name)) {
                categoryMap.put(id, name);
            }
        }

        // Returning null instead of an empty bar lets buildAggregation leave out the category
        // section completely.
        if (categoryMap.isEmpty()) {
            return null;
        }

        // HashMap iteration order is unspecified, so the values come out in no guaranteed order.
        // Each value is built with the name first and the id second.
        List<MalFilterItemValue> values = new ArrayList<>(categoryMap.size());
        for (Map.Entry<String, String> entry : categoryMap.entrySet()) {
            values.add(new MalFilterItemValue(entry.getValue(), entry.getKey()));
        }

        // The label is loaded through ResManager by its resource key. The same text serves as both
        // the bar title and the aggregation name.
        String categoryName = ResManager.loadKDString("分类", "MalDbSearchAggregator_0", "scm-mal-business");
        MalFilterBar filterBar = new MalFilterBar(categoryName, FILTER_ITEM_CATEGORY_ID, values);
        filterBar.setAggId(FILTER_ITEM_CATEGORY_ID);
        filterBar.setAggName(categoryName);

        return filterBar;
    }

    /**
     * 构建品牌聚合
     */
    private MalFilterBar buildBrandAggregation(List<QFilter> mallGoodsFilters, List<QFilter> selfGoodsFilters) {
        // This uses the same merge as the category bar: mall brands first, then self-operated
        // brands, keeping the first non-blank name for each id string.
        Map<String, String> brandMap = new HashMap<>();

        // 从pbd_mallgoods查询品牌
        String ecSelector = MalDbSearchConstants.FIELD_EC_BRAND_ID + "," + MalDbSearchConstants.FIELD_EC_BRAND_NAME;
        DynamicObjectCollection ecResult = QueryServiceHelper.query(MalDbSearchConstants.ENTITY_MALL_GOODS, ecSelector,
                mallGoodsFilters.toArray(new QFilter[0]));
        for (DynamicObject mallGoodsDyn : ecResult) {
            String id = String.valueOf(mallGoodsDyn.getLong(MalDbSearchConstants.FIELD_EC_BRAND_ID));
            String name = mallGoodsDyn.getString(MalDbSearchConstants.FIELD_EC_BRAND_NAME);
            if (!brandMap.containsKey(id) && StringUtils.isNotBlank(name)) {
                brandMap.put(id, name);
            }
        }

        // 从pmm_prodpool查询品牌
        String selfSelector = "goods.brand.id" + "," + "goods.brand.name";
        // These self-operated brand paths are literals, so the selector and the getLong and
        // getString keys below must be changed together.
        DynamicObjectCollection selfResult = QueryServiceHelper.query(MalDbSearchConstants.ENTITY_SELF_GOODS, selfSelector,
                selfGoodsFilters.toArray(new QFilter[0]));
        for (DynamicObject prodPoolDyn : selfResult) {
            String id = String.valueOf(prodPoolDyn.getLong("goods.brand.id"));
            String name = prodPoolDyn.getString("goods.brand.name");
            if (!brandMap.containsKey(id) && StringUtils.isNotBlank(name)) {
                brandMap.put(id, name);
            }
        }

        if (brandMap.isEmpty()) {
            return null;
        }

        // As with categories, the brand values carry no guaranteed order.
        List<MalFilterItemValue> values = new ArrayList<>(brandMap.size());
        for (Map.Entry<String, String> entry : brandMap.entrySet()) {
            values.add(new MalFilterItemValue(entry.getValue(), entry.getKey()));
        }

        String brandName = ResManager.loadKDString("品牌", "MalDbSearchAggregator_1", "scm-mal-business");
        MalFilterBar filterBar = new MalFilterBar(brandName, FILTER_ITEM_BRAND_ID, values);
        filterBar.setAggId(FILTER_ITEM_BRAND_ID);
        filterBar.setAggName(brandName);

        return filterBar;
    }

    /**
     * 构建供应商聚合
     */
    private MalFilterBar buildSupplierAggregation(List<QFilter> mallGoodsFilters, List<QFilter> selfGoodsFilters) {
        // This map holds two kinds of key: platform values from mall goods source, and stringified
        // supplier ids from self-operated goods. Because platforms are added first, a supplier id
        // string equal to an existing platform value is skipped.
        Map<String, String> supplierMap = new HashMap<>();

        // 从pbd_mallgoods的source字段获取平台ID列表
        Set<String> ecPlatforms = new HashSet<>();
        // Only the source field is read. The set drops blank and repeated values, so each platform
        // is looked up once.
        DynamicObjectCollection ecSourceResult = QueryServiceHelper.query(MalDbSearchConstants.ENTITY_MALL_GOODS, 
                MalDbSearchConstants.FIELD_EC_SOURCE, mallGoodsFilters.toArray(new QFilter[0]));
        for (DynamicObject mallGoodsDyn : ecSourceResult) {
            String platform = mallGoodsDyn.getString(MalDbSearchConstants.FIELD_EC_SOURCE);
            if (StringUtils.isNotBlank(platform)) {
                ecPlatforms.add(platform);
            }
        }

        // 根据平台ID查询pmm_ecadmit获取平台名称
        if (!ecPlatforms.isEmpty()) {
            // The lookup runs only when the set is non-empty, so an in-condition with an empty
            // array is never built. A platform with no pmm_ecadmit row, or only blank names, gets
            // no entry.
            QFilter platformFilter = new QFilter(MalDbSearchConstants.FIELD_ECADMIT_PLATFORM, "in", ecPlatforms.toArray());
            DynamicObjectCollection ecadmitResult = QueryServiceHelper.query(MalDbSearchConstants.ENTITY_ECADMIT, 
                    MalDbSearchConstants.FIELD_ECADMIT_PLATFORM + "," + MalDbSearchConstants.FIELD_ECADMIT_NAME, 
                    new QFilter[]{platformFilter});
            for (DynamicObject ecadmitDyn : ecadmitResult) {
                String platform = ecadmitDyn.getString(MalDbSearchConstants.FIELD_ECADMIT_PLATFORM);
                String name = ecadmitDyn.getString(MalDbSearchConstants.FIELD_ECADMIT_NAME);
                // When several admission rows share a platform, the first non-blank name returned
                // is kept.
                if (!supplierMap.containsKey(platform) && StringUtils.isNotBlank(name)) {
                    supplierMap.put(platform, name);
                }
            }
        }

        // 从pmm_prodpool查询供应商
        String selfSelector = "goods.supplier.id" + "," + MalDbSearchConstants.FIELD_SELF_SUPPLIER_NAME;
        // The supplier id path is a literal while the name path is a constant, so both must keep
        // pointing at the same supplier reference.
        DynamicObjectCollection selfResult = QueryServiceHelper.query(MalDbSearchConstants.ENTITY_SELF_GOODS, selfSelector,
                selfGoodsFilters.toArray(new QFilter[0]));
        for (DynamicObject prodPoolDyn : selfResult) {
            String id = String.valueOf(prodPoolDyn.getLong("goods.supplier.id"));
            String name = prodPoolDyn.getString(MalDbSearchConstants.FIELD_SELF_SUPPLIER_NAME);
            if (!supplierMap.containsKey(id) && StringUtils.isNotBlank(name)) {
                supplierMap.put(id, name);
            }
        }

        // Null is returned only when neither platforms nor self-operated suppliers produced a
        // named entry.
        if (supplierMap.isEmpty()) {
            return null;
        }

        List<MalFilterItemValue> values = new ArrayList<>(supplierMap.size());
        for (Map.Entry<String, String> entry : supplierMap.entrySet()) {
            values.add(new MalFilterItemValue(entry.getValue(), entry.getKey()));
        }

        // Like the other bars, the localized label is used as both title and aggregation name.
        String supplierName = ResManager.loadKDString("供应商", "MalDbSearchAggregator_2", "scm-mal-business");
        MalFilterBar filterBar = new MalFilterBar(supplierName, FILTER_ITEM_SUPPLIER_ID, values);
        filterBar.setAggId(FILTER_ITEM_SUPPLIER_ID);
        filterBar.setAggName(supplierName);

        return filterBar;
    }
}
