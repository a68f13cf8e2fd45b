/*
 * Builds the lists of QFilter conditions for two goods searches: mall goods in pbd_mallgoods and
 * self-sourced goods in the product pool pmm_prodpool. Each public entry method starts with fixed
 * status conditions. It then adds one condition per search option present in MalSearchParam
 * (keyword, category level, platform source, price range, and category or brand facet selections),
 * skipping any builder that returns null. Supplier-name searches, searches on other fields and the
 * source filter query pmm_ecadmit or pbd_esmapping_property while building, so building the list
 * reads the database. The class keeps no state besides two facet aggregation-ID constants.
 */
package kd.scm.mal.business.search.service.impl.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.domain.model.search.MalFilterItem;
import kd.scm.mal.domain.model.search.MalSearchParam;

/**
 * 商城商品搜索筛选条件构建器
 *
 * <p>封装 DB 层面搜索筛选条件的构建逻辑：
 * <ul>
 *   <li>中台商城商品（pbd_mallgoods）筛选条件构建</li>
 *   <li>自采商品（pmm_prodpool）筛选条件构建</li>
 *   <li>关键字搜索、分类、来源、价格区间、聚合筛选等条件</li>
 * </ul>
 *
 */
public class MalDbSearchFilterBuilder {

    /** 分类筛选项聚合 ID */
    private static final String FILTER_ITEM_CATEGORY_ID = "11";

    /** 品牌筛选项聚合 ID */
    private static final String FILTER_ITEM_BRAND_ID = "21";

    // ==================== 公共入口方法 ====================

    /**
     * 构建中台商城商品（pbd_mallgoods）的搜索筛选条件
     *
     * @param param          搜索参数
     * @param malSearchDyn   搜索 DynamicObject（用于获取搜索字段等）
     * @return 筛选条件列表
     */
    public List<QFilter> buildMallGoodsFilters(MalSearchParam param, DynamicObject malSearchDyn) {
        // Conditions are appended in a fixed order, and the status condition is added
        // unconditionally, so the returned list is never empty.
        List<QFilter> filters = new ArrayList<>();

        // 1. EC 业务状态筛选（商城上架 + 业务启用）
        filters.add(buildEcMallStatusFilter());

        // 2. 关键字搜索筛选
        if (StringUtils.isNotBlank(param.getSearchText())) {
            QFilter searchFilter = buildSearchTextFilter(param, malSearchDyn);
            if (searchFilter != null) {
                filters.add(searchFilter);
            }
        }

        // 3. 分类筛选
        if (StringUtils.isNotBlank(param.getCategoryNumber())) {
            QFilter categoryFilter = buildEcCategoryFilter(param);
            if (categoryFilter != null) {
                filters.add(categoryFilter);
            }
        }

        // 4. 来源筛选（只查询当前租户已启用的非自营平台）
        QFilter sourceFilter = buildSourceFilter(param);
        // buildSourceFilter returns a condition on every path, including when no sources are
        // requested, so this step always adds one entry.
        if (sourceFilter != null) {
            filters.add(sourceFilter);
        }

        // 5. 价格区间筛选
        QFilter priceFilter = buildEcPriceRangeFilter(param);
        // Null comes back only when both price bounds are absent, and then no price condition is
        // added.
        if (priceFilter != null) {
            filters.add(priceFilter);
        }

        // 6. 品牌/分类聚合筛选项
        QFilter filterItemFilter = buildEcFilterItemFilter(param);
        if (filterItemFilter != null) {
            filters.add(filterItemFilter);
        }

        return filters;
    }

    /**
     * 构建自采商品（pmm_prodpool）的搜索筛选条件
     *
     * @param param          搜索参数
     * @param malSearchDyn   搜索 DynamicObject（用于获取搜索字段等）
     * @return 筛选条件列表
     */
    public List<QFilter> buildSelfGoodsFilters(MalSearchParam param, DynamicObject malSearchDyn) {
        // Unlike the mall-goods list there is no platform source step, because the first fixed
        // condition already pins the source to self; product-pool fields are reached through the
        // goods reference.
        List<QFilter> filters = new ArrayList<>();

        // 1. 自营商品基础筛选：来源=自营(1) + 商城状态=上架(B) + 业务状态=启用(1)
        filters.add(new QFilter("goods.source", "=", MalDbSearchConstants.SOURCE_SELF));
        filters.add(new QFilter("mallstatus", "=", MalDbSearchConstants.SELF_MALLSTATUS_ONLINE));
        filters.add(new QFilter("goods.enable", "=", "1"));

        // 2. 关键字搜索筛选
        if (StringUtils.isNotBlank(param.getSearchText())) {
            QFilter searchFilter = buildSelfGoodsSearchFilter(param, malSearchDyn);
            if (searchFilter != null) {
                filters.add(searchFilter);
            }
        }

        // 3. 分类筛选
        if (StringUtils.isNotBlank(param.getCategoryNumber())) {
            QFilter categoryFilter = buildSelfCategoryFilter(param);
            if (categoryFilter != null) {
                filters.add(categoryFilter);
            }
        }

        // 4. 价格区间筛选
        QFilter priceFilter = buildSelfPriceRangeFilter(param);
        if (priceFilter != null) {
            filters.add(priceFilter);
        }

        // 5. 品牌/分类聚合筛选项
        QFilter filterItemFilter = buildSelfFilterItemFilter(param);
        if (filterItemFilter != null) {
            filters.add(filterItemFilter);
        }

        return filters;
    }

    // ==================== 中台商城商品筛选条件构建方法 ====================

    /**
     * 构建 EC 品牌/分类聚合筛选项 QFilter
     * 筛选项可能同时包含分类ID和品牌ID，需要分别处理 OR
     *
     * @param param 搜索参数
     * @return 聚合筛选项 QFilter
     */
    private QFilter buildEcFilterItemFilter(MalSearchParam param) {
        // Facets are grouped by aggregation ID: values within one group are ORed, and the category
        // group is ANDed with the brand group. For items (11,5), (11,6), (21,9) the result is
        // (group.id=5 OR group.id=6) AND brandid.id=9. Items with any other aggregation ID are
        // ignored, and if none match, null is returned.
        List<MalFilterItem> malFilterItemList = param.getMalFilterItemList();
        if (malFilterItemList == null || malFilterItemList.isEmpty()) {
            return null;
        }
        QFilter categoryFilter = null;
        QFilter brandFilter = null;
        for (MalFilterItem malFilterItem : malFilterItemList) {
            // The aggregation ID is turned into a string to compare it with the string constants;
            // a value ID that is not a decimal long makes Long.valueOf throw
            // NumberFormatException.
            String aggId = String.valueOf(malFilterItem.getAggId());
            String filterItemValueId = malFilterItem.getFilterItemValueId();
            if (FILTER_ITEM_CATEGORY_ID.equals(aggId)) {
                if (categoryFilter == null) {
                    categoryFilter = new QFilter("group.id", "=", Long.valueOf(filterItemValueId));
                } else {
                    categoryFilter = categoryFilter.or(new QFilter("group.id", "=", Long.valueOf(filterItemValueId)));
                }
            } else if (FILTER_ITEM_BRAND_ID.equals(aggId)) {
                if (brandFilter == null) {
                    brandFilter = new QFilter("brandid.id", "=", Long.valueOf(filterItemValueId));
                } else {
                    brandFilter = brandFilter.or(new QFilter("brandid.id", "=", Long.valueOf(filterItemValueId)));
                }
            }
        }
        if (categoryFilter != null && brandFilter != null) {
            return categoryFilter.and(brandFilter);
        }
        // With only one group selected, that group's OR chain is returned on its own.
        return categoryFilter != null ? categoryFilter : brandFilter;
    }

    /**
     * 构建自采商品品牌/分类聚合筛选项 QFilter
     * 自营搜索中聚合 ID 固定：类目ID=11，品牌ID=21
     * 筛选项可能同时包含分类ID和品牌ID，需要分别处理 OR
     *
     * @param param 搜索参数
     * @return 筛选项 QFilter
     */
    private QFilter buildSelfFilterItemFilter(MalSearchParam param) {
        // Same grouping and combination as the mall-goods version, differing only in field paths:
        // goods.category.id for categories and goods.brand for brands.
        List<MalFilterItem> malFilterItemList = param.getMalFilterItemList();
        if (malFilterItemList == null || malFilterItemList.isEmpty()) {
            return null;
        }
        QFilter categoryFilter = null;
        QFilter brandFilter = null;
        for (MalFilterItem malFilterItem : malFilterItemList) {
            String aggId = String.valueOf(malFilterItem.getAggId());
            String filterItemValueId = malFilterItem.getFilterItemValueId();
            if (FILTER_ITEM_CATEGORY_ID.equals(aggId)) {
                if (categoryFilter == null) {
                    categoryFilter = new QFilter("goods.category.id", "=", Long.valueOf(filterItemValueId));
                } else {
                    categoryFilter = categoryFilter.or(new QFilter("goods.category.id", "=", Long.valueOf(filterItemValueId)));
                }
            } else if (FILTER_ITEM_BRAND_ID.equals(aggId)) {
                if (brandFilter == null) {
                    brandFilter = new QFilter("goods.brand", "=", Long.valueOf(filterItemValueId));
                } else {
                    brandFilter = brandFilter.or(new QFilter("goods.brand", "=", Long.valueOf(filterItemValueId)));
                }
            }
        }
        if (categoryFilter != null && brandFilter != null) {
            return categoryFilter.and(brandFilter);
        }
        return categoryFilter != null ? categoryFilter : brandFilter;
    }

    /**
     * 构建 EC 业务 mallstatus 筛选条件（只查询已上架且正常）
     *
     * @return 业务 mallstatus 筛选条件
     */
    private QFilter buildEcMallStatusFilter() {
        // mallstatus = 1（已上架）
        QFilter mallStatusFilter = new QFilter("statusinfo.mallstatus", "=", MalDbSearchConstants.EC_MALLSTATUS_ONLINE);
        // ecstatus = 1（正常）
        QFilter ecStatusFilter = new QFilter("statusinfo.ecstatus", "=", "1");
        // Both statuses must match, so goods that are listed but not in normal status are
        // excluded.
        return mallStatusFilter.and(ecStatusFilter);
    }

    /**
     * 构建关键字搜索筛选条件（中台EC商品）
     * searchField 格式为 xxx|qcp，默认按 name|number 进行 like 模糊搜索
     *
     * @param param        搜索参数
     * @param malSearchDyn 搜索 DynamicObject
     * @return 关键字搜索筛选条件
     */
    private QFilter buildSearchTextFilter(MalSearchParam param, DynamicObject malSearchDyn) {
        String searchText = param.getSearchText();
        String searchField = param.getSearchField();
        // 如果searchField为空，给默认值：按名称和编号进行like模糊搜索
        if (StringUtils.isBlank(searchField)) {
            // A blank field falls back to goods, which with no operator part gives a like search
            // on name or number.
            searchField = "goods";
        }
        // 解析 searchField 格式：xxx|qcp
        // xxx可以是：goods、suppliername，或者 pbd_mallgoods 中的字段（mappingfield）
        String[] fieldParts = searchField.split("\\|");
        String actualField = fieldParts[0];
        // Only a value of exactly two parts supplies the operator: "goods|=" yields field goods
        // and operator "=", while "goods" or "a|b|c" yields "like".
        String cp = fieldParts.length == 2 ? fieldParts[1] : "like";
        if ("goods".equals(actualField)) {
            // goods：搜索商品名称或编号，默认按名称和编号进行like模糊搜索
            String searchValue = "like".equals(cp) ? "%" + searchText + "%" : searchText;
            return new QFilter("name", cp, searchValue).or(new QFilter("number", cp, searchValue));
        } else if ("suppliername".equals(actualField)) {
            // suppliername：搜索供应商名称，若不是自营则去掉自营的数据
            return buildSupplierNameFilter(searchText, cp);
        } else {
            // pbd_mallgoods 中的字段，需要从映射配置中获取mappingfield字段
            String mappingField = getMappingField(actualField, "pbd_mallgoods");
            // When no mapping row exists, the requested field name is used directly as the QFilter
            // property.
            if (StringUtils.isBlank(mappingField)) {
                mappingField = actualField;
            }
            // 构建搜索条件
            String searchValue = "like".equals(cp) ? "%" + searchText + "%" : searchText;
            return new QFilter(mappingField, cp, searchValue);
        }
    }

    /**
     * 构建供应商名称筛选条件
     * 按供应商名称匹配非自营平台，按匹配到的平台筛选来源
     *
     * @param searchText 搜索文本
     * @param cp         比较符
     * @return 供应商名称筛选条件
     */
    private QFilter buildSupplierNameFilter(String searchText, String cp) {
        // Matching suppliers are turned into platform codes, and goods are then filtered by their
        // source being one of those platforms.
        Set<String> matchedPlatforms = getMatchedPlatformsBySupplierName(searchText, cp, false);
        // An empty match still returns a condition rather than null, because a null would drop the
        // restriction and let goods from every source through.
        if (matchedPlatforms.isEmpty()) {
            // 没有任何匹配的来源，返回一个永远不成立的条件
            return new QFilter("source", "=", "-1");
        }
        return new QFilter("source", "in", matchedPlatforms.toArray());
    }

    /**
     * 根据供应商名称查询匹配的 platform 集合
     * 通过 pmm_ecadmit 的 name 字段和 pmm_ecadmit.malsupplier.name 字段进行匹配
     * 不包含自营平台时追加条件 platform!=SELF
     *
     * @param searchText 搜索文本
     * @param cp         比较符
     * @return 匹配的 platform 集合
     */
    private Set<String> getMatchedPlatformsBySupplierName(String searchText, String cp, boolean includeSelfPlatform) {
        // 构建查询条件：pmm_ecadmit.name 或 pmm_ecadmit.malsupplier.name 包含搜索文本
        String searchValue = "like".equals(cp) ? "%" + searchText + "%" : searchText;
        // The admission record's own name and its linked supplier's name are ORed, so a match on
        // either one yields that record's platform.
        QFilter nameFilter = new QFilter("name", cp, searchValue)
                .or(new QFilter("malsupplier.name", cp, searchValue));
        // 添加基础筛选条件
        QFilter qFilter = nameFilter;
        if (!includeSelfPlatform) {
            // 非自营：需要排除 platform=SELF
            qFilter = qFilter.and(new QFilter("platform", "!=", EcPlatformEnum.ECPLATFORM_SELF.getVal()));
        }
        // 查询匹配的平台
        DynamicObjectCollection ecadmits = QueryServiceHelper.query(
                "pmm_ecadmit", "platform",
                new QFilter[]{qFilter});
        // The set removes duplicates when several admission records share a platform, and blank
        // platform values are skipped.
        Set<String> platforms = new HashSet<>();
        for (DynamicObject ecadmit : ecadmits) {
            String platform = ecadmit.getString("platform");
            if (StringUtils.isNotBlank(platform)) {
                platforms.add(platform);
            }
        }
        return platforms;
    }

    // ==================== 自采商品筛选条件构建方法 ====================

    /**
     * 构建自采商品关键字搜索筛选条件
     *
     * @param param        搜索参数
     * @param malSearchDyn 搜索 DynamicObject
     * @return 关键字搜索筛选条件，若无有效条件返回 null
     */
    private QFilter buildSelfGoodsSearchFilter(MalSearchParam param, DynamicObject malSearchDyn) {
        String searchText = param.getSearchText();
        String searchField = param.getSearchField();

        // 如果searchField为空，给默认值：按名称和编号进行like模糊搜索
        if (StringUtils.isBlank(searchField)) {
            searchField = "goods";
        }

        // 解析 searchField 格式：xxx|qcp
        String[] fieldParts = searchField.split("\\|");
        String actualField = fieldParts[0];
        String cp = fieldParts.length == 2 ? fieldParts[1] : "like";

        // The wildcard value is computed once and shared by the goods and mapped-field branches;
        // the supplier-name branch derives its own value from the raw text.
        String searchValue = "like".equals(cp) ? "%" + searchText + "%" : searchText;

        if ("goods".equals(actualField)) {
            // goods：搜索商品名称或编号，默认按名称和编号进行like模糊搜索
            return new QFilter("goods.name", cp, searchValue)
                    .or(new QFilter("goods.number", cp, searchValue));
        } else if ("suppliername".equals(actualField)) {
            // suppliername：搜索供应商名称，判断是否匹配到自营平台
            return buildSelfSupplierNameFilter(searchText, cp);
        } else {
            // pmm_prodpool 中的字段，需要从映射配置中获取mappingfield字段
            String mappingField = getMappingField(actualField, "pmm_prodpool");
            // When no mapping row exists, the requested field name is used directly on
            // pmm_prodpool.
            if (StringUtils.isBlank(mappingField)) {
                mappingField = actualField;
            }
            return new QFilter(mappingField, cp, searchValue);
        }
    }

    /**
     * 构建自采商品供应商名称筛选条件
     * 通过 pmm_ecadmit 的 name 字段和 pmm_ecadmit.malsupplier.name 匹配平台（包含自营平台）
     *
     * @param searchText 搜索文本
     * @param cp         比较符
     * @return 自采搜索时的供应商名称筛选条件，若不包含自营平台则返回 id=-1 的不成立条件
     */
    private QFilter buildSelfSupplierNameFilter(String searchText, String cp) {
        // Platforms are looked up with self included; every result here already has the self
        // source, so supplier name can only keep all self goods or none.
        Set<String> matchedPlatforms = getMatchedPlatformsBySupplierName(searchText, cp, true);
        // 如果没有匹配到自营平台，返回一个 id=-1 的条件（不成立条件）
        if (matchedPlatforms.isEmpty() || !matchedPlatforms.contains(EcPlatformEnum.ECPLATFORM_SELF.getVal())) {
            // The caller adds this condition, whereas a null is skipped, so a supplier text that
            // matches no self-platform admission narrows the search instead of leaving it
            // unrestricted.
            return new QFilter("goods.id", "=", -1L);
        }
        // 匹配到自营平台，不需要额外筛选条件，返回 null
        return null;
    }

    /**
     * 获取实体字段的 mappingfield
     * 从 pbd_esmapping_property 中查询指定字段的 mappingfield
     *
     * @param fieldNumber 字段编码
     * @param indexEntity 实体编码
     * @return mappingfield，若查询不到返回 null
     */
    private String getMappingField(String fieldNumber, String indexEntity) {
        // The field number is matched within the given index entity, so the same number can map to
        // different fields for pbd_mallgoods and pmm_prodpool; if several rows match, only the
        // first is used.
        QFilter qFilter = new QFilter("number", "=", fieldNumber)
                .and(new QFilter("indexentity.number", "=", indexEntity));
        DynamicObjectCollection result = QueryServiceHelper.query("pbd_esmapping_property",
                "mappingfield", new QFilter[]{qFilter});
        if (!result.isEmpty()) {
            return result.get(0).getString("mappingfield");
        }
        return null;
    }

    /**
     * 构建中台商城商品（pbd_mallgoods）的分类筛选条件
     * 根据 longnumber 匹配分组
     *
     * @param param 搜索参数
     * @return 分类筛选条件
     */
    private QFilter buildEcCategoryFilter(MalSearchParam param) {
        // Level 3 or above compares longnumber for equality, and lower levels match descendants by
        // prefix. For number 03 at level 1 the condition is group.longnumber like '03.%', which
        // matches 03.01 and 03.01.02 but not 03 itself.
        String categoryNumber = param.getCategoryNumber();
        int level = param.getCategoryLevel();
        // 根据级别应用不同的匹配逻辑
        if (level >= 3) {
            // 三级完整编码：group.longnumber = '03' (精确匹配)
            return new QFilter("group.longnumber", "=", categoryNumber);
        } else {
            // 一二级编码：group.longnumber like '03.%' (模糊匹配)
            return new QFilter("group.longnumber", "like", categoryNumber + ".%");
        }
    }

    /**
     * 构建自采商品（pmm_prodpool）的分类筛选条件
     * 根据 longnumber 匹配
     *
     * @param param 搜索参数
     * @return 分类筛选条件
     */
    private QFilter buildSelfCategoryFilter(MalSearchParam param) {
        // Same level rule as the mall-goods category filter, applied to the category of the
        // product-pool goods.
        String categoryNumber = param.getCategoryNumber();
        int level = param.getCategoryLevel();

        // 根据级别应用不同的匹配逻辑
        if (level >= 3) {
            // 三级完整编码：goods.category.longnumber = '03' (精确匹配)
            return new QFilter("goods.category.longnumber", "=", categoryNumber);
        } else {
            // 一二级编码：goods.category.longnumber like '03.%' (模糊匹配)
            return new QFilter("goods.category.longnumber", "like", categoryNumber + ".%");
        }
    }

    /**
     * 构建来源筛选条件
     * 只查询当前租户下已启用的非自营平台
     *
     * @param param 搜索参数
     * @return 来源筛选条件
     */
    private QFilter buildSourceFilter(MalSearchParam param) {
        // 获取当前租户下已启用的非自营平台集合
        Set<String> enabledPlats = getEnabledStandardPlats();

        // 如果传入的 sources 为空，则查询当前租户下所有符合条件的平台
        String sources = param.getSources();
        // Even with no sources requested, the result still restricts to enabled platforms rather
        // than returning null.
        if (StringUtils.isBlank(sources)) {
            if (enabledPlats.isEmpty()) {
                // 没有符合条件的平台，返回一个永远不成立的条件
                return new QFilter("source", "=", "-1");
            }
            return new QFilter("source", "in", enabledPlats.toArray());
        }

        // 过滤传入的 sources，只保留在 enabledPlats 中的
        List<String> sourceList = new ArrayList<>();
        // Sources is a comma-separated list, and blank entries and platforms not enabled for this
        // tenant are dropped. For "a,,b" with enabled platforms {a, c}, the condition becomes
        // source in [a].
        for (String source : sources.split(",")) {
            if (StringUtils.isNotBlank(source) && enabledPlats.contains(source)) {
                sourceList.add(source);
            }
        }

        // 如果过滤后 sourceList 为空，则构建一个永远不成立的条件
        if (sourceList.isEmpty()) {
            return new QFilter("source", "=", "-1");
        }
        return new QFilter("source", "in", sourceList.toArray());
    }

    /**
     * 获取当前租户下已启用的非自营平台集合
     * 条件：enable=是，openstatus=2，租户ID=当前租户，platform≠自营
     *
     * @return platForm 集合
     */
    private Set<String> getEnabledStandardPlats() {
        // All four conditions must hold, and the tenant ID is taken from the current request
        // context.
        QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE)
                .and(new QFilter("openstatus", "=", "2"))
                .and(new QFilter("tenantid", "=", RequestContext.getOrCreate().getTenantId()))
                .and(new QFilter("platform", "!=", EcPlatformEnum.ECPLATFORM_SELF.getVal()));
        DynamicObjectCollection ecadmits = QueryServiceHelper.query(
                "pmm_ecadmit",
                "platform",
                new QFilter[]{qFilter});
        // The set avoids duplicate platforms when a tenant has several matching admission records.
        Set<String> platForms = new HashSet<>();
        for (DynamicObject ecadmit : ecadmits) {
            platForms.add(ecadmit.getString("platform"));
        }
        return platForms;
    }

    /**
     * 构建 EC 价格区间筛选
     *
     * @param param 搜索参数
     * @return 价格区间筛选条件
     */
    private QFilter buildEcPriceRangeFilter(MalSearchParam param) {
        BigDecimal startPrice = param.getStartPrice();
        BigDecimal endPrice = param.getEndPrice();
        // Missing bounds are filled in: no start becomes 0, and no end or an end of 0 becomes
        // 9999999999. For start 100 and no end the condition is 100 <= priceinfo.price <=
        // 9999999999; for no start and end 50 it is 0 to 50. Both bounds are inclusive.
        if (startPrice == null && endPrice == null) {
            return null;
        }
        if (startPrice == null) {
            startPrice = BigDecimal.ZERO;
        }
        if (endPrice == null || endPrice.compareTo(BigDecimal.ZERO) == 0) {
            endPrice = new BigDecimal("9999999999");
        }
        return new QFilter("priceinfo.price", ">=", startPrice)
                .and(new QFilter("priceinfo.price", "<=", endPrice));
    }

    /**
     * 构建自采商品价格区间筛选条件
     *
     * @param param 搜索参数
     * @return 自采商品价格区间筛选条件，若无有效条件返回 null
     */
    private QFilter buildSelfPriceRangeFilter(MalSearchParam param) {
        BigDecimal startPrice = param.getStartPrice();
        BigDecimal endPrice = param.getEndPrice();
        // Same bound rules as the mall-goods price filter, applied to the product pool's taxprice.
        if (startPrice == null && endPrice == null) {
            return null;
        }
        if (startPrice == null) {
            startPrice = BigDecimal.ZERO;
        }
        if (endPrice == null || endPrice.compareTo(BigDecimal.ZERO) == 0) {
            endPrice = new BigDecimal("9999999999");
        }
        return new QFilter("taxprice", ">=", startPrice)
                .and(new QFilter("taxprice", "<=", endPrice));
    }
}
