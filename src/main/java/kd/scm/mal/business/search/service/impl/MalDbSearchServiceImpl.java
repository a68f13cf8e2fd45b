/*
 * Runs a product search straight against the database instead of ES. It builds separate filters
 * for mall goods (pbd_mallgoods) and self-operated goods (pmm_prodpool) and queries each with the
 * sort column. Both result lists are merged and sorted in memory, and one page of ids is cut out.
 * Full MalGoods objects are then built for that page and mapped into a MalSearchResult.
 * Aggregation bars are added only for the first page, reusing the filters built at the start.
 */
package kd.scm.mal.business.search.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.business.search.service.impl.db.MalDbSearchAggregator;
import kd.scm.mal.business.search.service.impl.db.MalDbSearchFilterBuilder;
import kd.scm.mal.business.search.service.impl.db.MalDbSearchResultMapper;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalFilterBar;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;

/**
 * 基于 DB 的商城商品搜索
 * - 商城商品：pbd_mallgoods；自营商品：pmm_prodpool
 * - 排序：支持价格与修改时间排序，默认按 modifytime 降序
 */
public class MalDbSearchServiceImpl implements MalSearchService {

    private static final Log logger = LogFactory.getLog(MalDbSearchServiceImpl.class);

    /**
     * filterBuilder 过滤条件构建器
     */
    private final MalDbSearchFilterBuilder filterBuilder;

    /**
     * resultMapper 结果映射器
     */
    private final MalDbSearchResultMapper resultMapper;

    /**
     * aggregator 聚合构建器
     */
    private final MalDbSearchAggregator aggregator;

    /**
     * 构造函数
     * 创建各个组件实例
     */
    public MalDbSearchServiceImpl() {
        // The three helpers are created once per service instance and hold the table-specific
        // filter, mapping and aggregation logic.
        this.filterBuilder = new MalDbSearchFilterBuilder();
        this.resultMapper = new MalDbSearchResultMapper();
        this.aggregator = new MalDbSearchAggregator();
    }

    /**
     * 根据检索条件搜索商品
     * 支持商城商品和自营商品的混合排序，支持价格排序和时间排序
     *
     * @param malSearchParam 搜索参数
     * @param malSearchDyn   搜索配置
     * @return 搜索结果 MalSearchResult 对象
     */
    @Override
    public MalSearchResult search(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
        logger.info("MalDbSearchServiceImpl search params: " + malSearchParam);

        // 1. 构建过滤条件（统一处理，避免重复构建）
        List<QFilter> mallGoodsFilters = filterBuilder.buildMallGoodsFilters(malSearchParam, malSearchDyn);
        // Both filter lists are built up front because the queries below and the first-page
        // aggregation both use them.
        List<QFilter> selfGoodsFilters = filterBuilder.buildSelfGoodsFilters(malSearchParam, malSearchDyn);

        // 2. 解析排序条件
        String sort = malSearchParam.getSort();
        String orderBy = parseSort(sort);
        // The sort string both chooses the SQL order and decides whether the in-memory sort value
        // is a price or a modification timestamp.
        boolean isPriceSort = isPriceSort(sort);

        // 3. 查询商城商品（按排序值排序）
        List<GoodsSortInfo> mallGoodsSortInfos = queryMallGoodsWithSort(mallGoodsFilters, orderBy, isPriceSort);

        // 4. 查询自营商品（按排序值排序）
        List<GoodsSortInfo> selfGoodsSortInfos = querySelfGoodsWithSort(selfGoodsFilters, orderBy, isPriceSort);

        // 5. 根据排序条件对两个商品源进行全局排序
        List<GoodsSortInfo> allGoodsSortInfos = new ArrayList<>(mallGoodsSortInfos.size() + selfGoodsSortInfos.size());
        // Mall goods go in first; because List.sort is stable, equal sort values keep mall goods
        // ahead of self goods.
        allGoodsSortInfos.addAll(mallGoodsSortInfos);
        allGoodsSortInfos.addAll(selfGoodsSortInfos);
        sortGoodsList(allGoodsSortInfos, sort);

        // 6. 计算总数
        long totalCount = allGoodsSortInfos.size();

        // 7. 分页处理
        int pageNum = malSearchParam.getPageNum() > 0 ? malSearchParam.getPageNum() : 1;
        int pageSize = malSearchParam.getPageSize() > 0 ? malSearchParam.getPageSize() : 20;
        // Non-positive page values fall back to page 1 and size 20. For example, page 3 of size 20
        // gives offset 40; with 45 matches the page holds items 40 to 44, and with 30 matches it
        // is empty.
        int offset = (pageNum - 1) * pageSize;
        int end = Math.min(offset + pageSize, allGoodsSortInfos.size());

        List<Long> pagedGoodsIds = offset < allGoodsSortInfos.size()
                ? extractIds(allGoodsSortInfos.subList(offset, end))
                : new ArrayList<>();

        // 8. 如果没有结果，返回空结果（但仍需聚合）
        if (pagedGoodsIds.isEmpty()) {
            // An empty page still yields a result object, and on page 1 it still carries the
            // filter bars.
            MalSearchResult emptyResult = resultMapper.buildResult(new LinkedHashMap<>(), pagedGoodsIds, totalCount, malSearchDyn);
            if (pageNum == 1) {
                // 首页时返回聚合信息（复用第1步构建的过滤条件）
                List<MalFilterBar> filterBars = aggregator.buildAggregation(mallGoodsFilters, selfGoodsFilters);
                emptyResult.setMalFilterBars(filterBars);
            }
            return emptyResult;
        }

        // 9. 批量构建商品
        Map<Long, String> goodsId2PlatformMap = MalProductUtil.getGoodsId2PlatformMap(pagedGoodsIds);

        Long orgId = RequestContext.get().getOrgId();

        List<MalMatGoodsInitParam> initParams = new ArrayList<>(pagedGoodsIds.size());
        for (Long goodsId : pagedGoodsIds) {
            String platform = goodsId2PlatformMap.get(goodsId);
            initParams.add(MalMatGoodsInitParam.buildGeneralParam(goodsId, platform, BigDecimal.ONE, null, orgId));
        }
        // Goods are built in one batch for just the paged ids; the id list passed on keeps the
        // sorted page order.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(initParams, false, false);

        // 10. 转换为 MalSearchResult
        MalSearchResult result = resultMapper.buildResult(malGoodsMap, pagedGoodsIds, totalCount, malSearchDyn);

        // 11. 如果是第1页，返回聚合信息（复用第1步构建的过滤条件）
        if (pageNum == 1) {
            List<MalFilterBar> filterBars = aggregator.buildAggregation(mallGoodsFilters, selfGoodsFilters);
            result.setMalFilterBars(filterBars);
        }

        return result;
    }

    // ========== 排序相关方法 ==========

    /**
     * 判断是否是价格排序
     *
     * @param sort 排序字符串
     * @return 是价格排序返回 true，否则返回 false
     */
    private boolean isPriceSort(String sort) {
        if (StringUtils.isBlank(sort)) {
            return false;
        }
        // Only an exact "price_x" form counts. "price_true" is a price sort, while "price" or
        // "price_a_b" is not.
        String[] parts = sort.split("_");
        return parts.length == 2 && "price".equals(parts[0]);
    }

    /**
     * 查询商城商品并获取排序所需字段
     *
     * @param filters    过滤条件
     * @param orderBy    排序字段
     * @param isPriceSort 是否价格排序
     * @return 商品排序信息列表
     */
    private List<GoodsSortInfo> queryMallGoodsWithSort(List<QFilter> filters, String orderBy, boolean isPriceSort) {
        // 确定需要查询的字段
        String selector = "id";
        if (isPriceSort) {
            // The selector becomes "id,priceinfo.price"; any other sort reads the modification
            // time.
            selector += "," + getSortFieldSelector(orderBy, true, true);
        } else {
            selector += ",modifytime";
        }

        // The database already orders rows by orderBy, but the merged list is sorted again in
        // memory anyway.
        DynamicObjectCollection result = QueryServiceHelper.query(
                "pbd_mallgoods",
                selector,
                filters.toArray(new QFilter[0]),
                orderBy
        );

        List<GoodsSortInfo> sortInfos = new ArrayList<>(result.size());
        for (DynamicObject mallGoodsDyn : result) {
            Long goodsId = mallGoodsDyn.getLong("id");
            // The sort value is the price or the timestamp in milliseconds, never null, since
            // missing values become zero.
            BigDecimal sortValue = extractSortValue(mallGoodsDyn, isPriceSort, true);
            sortInfos.add(new GoodsSortInfo(goodsId, sortValue));
        }
        return sortInfos;
    }

    /**
     * 查询自营商品并获取排序所需字段
     * 包含去重逻辑：同一个 goods.id 只保留第一条记录
     *
     * @param filters     过滤条件
     * @param orderBy     排序字段
     * @param isPriceSort 是否价格排序
     * @return 商品排序信息列表（已去重）
     */
    private List<GoodsSortInfo> querySelfGoodsWithSort(List<QFilter> filters, String orderBy, boolean isPriceSort) {
        // 自营表使用不同的字段名，需要映射
        String selfOrderBy = mapSelfGoodsOrderBy(orderBy);
        // Self goods are keyed by their linked goods id, so the product-pool rows resolve to goods
        // ids that the common batch building can use.
        String selector = "goods.id";
        if (isPriceSort) {
            selector += "," + getSortFieldSelector(selfOrderBy, true, false);
        } else {
            selector += ",modifytime";
        }

        DynamicObjectCollection result = QueryServiceHelper.query(
                "pmm_prodpool",
                selector,
                filters.toArray(new QFilter[0]),
                selfOrderBy
        );

        // 用于跟踪已处理的 goods_id，实现去重
        Set<Long> goodsIdSet = new HashSet<>(result.size());
        List<GoodsSortInfo> sortInfos = new ArrayList<>(result.size());

        for (DynamicObject prodPoolDyn : result) {
            Long goodsId = prodPoolDyn.getLong("goods.id");
            // 去重：同一个 goods.id 只保留第一条记录
            if (goodsId == 0L || !goodsIdSet.add(goodsId)) {
                continue;
            }
            BigDecimal sortValue = extractSortValue(prodPoolDyn, isPriceSort, false);
            sortInfos.add(new GoodsSortInfo(goodsId, sortValue));
        }
        return sortInfos;
    }

    /**
     * 获取排序字段选择器（用于 SQL 查询）
     *
     * @param orderBy     排序字段
     * @param isPriceSort 是否价格排序
     * @param isEcGoods   是否是商城商品
     * @return 排序字段选择器字符串
     */
    private String getSortFieldSelector(String orderBy, boolean isPriceSort, boolean isEcGoods) {
        if (isPriceSort) {
            // Mall goods keep their price in priceinfo.price, self goods in taxprice.
            return isEcGoods ? "priceinfo.price" : "taxprice";
        }
        return "modifytime";
    }

    /**
     * 提取排序值
     *
     * @param goodsDyn   查询结果对象
     * @param isPriceSort 是否价格排序
     * @param isEcGoods  是否是商城商品
     * @return 排序值，如果为空返回 BigDecimal.ZERO
     */
    private BigDecimal extractSortValue(DynamicObject goodsDyn, boolean isPriceSort, boolean isEcGoods) {
        if (isPriceSort) {
            String field = isEcGoods ? "priceinfo.price" : "taxprice";
            BigDecimal value = goodsDyn.getBigDecimal(field);
            // A missing price counts as zero, so unpriced goods sort first in ascending order and
            // last in descending order.
            return value != null ? value : BigDecimal.ZERO;
        } else {
            // 时间排序：使用 modifytime 的时间戳作为排序值
            Date modifyTime = goodsDyn.getDate("modifytime");
            if (modifyTime != null) {
                return new BigDecimal(modifyTime.getTime());
            }
            return BigDecimal.ZERO;
        }
    }

    /**
     * 对商品列表进行排序
     *
     * @param goodsList 商品列表
     * @param sort      排序字符串（如 price_true, price_false, modifytime_true, modifytime_false）
     */
    private void sortGoodsList(List<GoodsSortInfo> goodsList, String sort) {
        if (StringUtils.isBlank(sort)) {
            // 默认按修改时间降序
            goodsList.sort(Comparator.comparing(GoodsSortInfo::getSortValue, Comparator.reverseOrder()));
            return;
        }

        String[] parts = sort.split("_");
        if (parts.length != 2) {
            // 默认按修改时间降序
            goodsList.sort(Comparator.comparing(GoodsSortInfo::getSortValue, Comparator.reverseOrder()));
            return;
        }

        // Only "true" means ascending; any other second part, for example "false" or "x", gives
        // descending. The direction is taken from the sort string even when its field is unknown.
        boolean asc = "true".equals(parts[1]);

        if (asc) {
            // 升序：从小到大，null 值排在最后
            goodsList.sort(Comparator.comparing(GoodsSortInfo::getSortValue, Comparator.nullsLast(Comparator.naturalOrder())));
        } else {
            // 降序：从大到小，null 值排在最后
            goodsList.sort(Comparator.comparing(GoodsSortInfo::getSortValue, Comparator.nullsLast(Comparator.reverseOrder())));
        }
    }

    /**
     * 从排序信息列表中提取商品ID列表
     *
     * @param sortInfos 商品排序信息列表
     * @return 商品ID列表
     */
    private List<Long> extractIds(List<GoodsSortInfo> sortInfos) {
        List<Long> ids = new ArrayList<>(sortInfos.size());
        for (GoodsSortInfo info : sortInfos) {
            ids.add(info.getGoodsId());
        }
        return ids;
    }

    // ========== 辅助方法 ==========

    /**
     * 解析排序参数为数据库排序字符串
     * 支持的排序格式：
     * - price_true: 价格升序
     * - price_false: 价格降序
     * - modifytime_true: 修改时间升序
     * - modifytime_false: 修改时间降序
     *
     * @param sort 排序参数
     * @return 数据库排序字符串（如 "priceinfo.price asc" 或 "modifytime desc"）
     */
    private String parseSort(String sort) {
        // Blank, malformed or unknown sort strings all fall back to newest modification first. For
        // example, "price_false" gives "priceinfo.price desc".
        if (StringUtils.isBlank(sort)) {
            return "modifytime desc";
        }

        String[] parts = sort.split("_");
        if (parts.length != 2) {
            return "modifytime desc";
        }

        String field = parts[0];
        boolean asc = "true".equals(parts[1]);
        String direction = asc ? "asc" : "desc";

        switch (field) {
            case "price":
                return "priceinfo.price " + direction;
            case "modifytime":
                return "modifytime " + direction;
            default:
                return "modifytime desc";
        }
    }

    /**
     * 映射自营商品的排序字段
     * 自营表（pmm_prodpool）和商城表（pbd_mallgoods）字段名不同，需要转换
     *
     * @param orderBy 原始排序字段（使用商城表字段名）
     * @return 自营表的排序字段
     */
    private String mapSelfGoodsOrderBy(String orderBy) {
        // Only the price column differs between the tables. For example, "priceinfo.price asc"
        // becomes "taxprice asc", and a modifytime order passes through.
        if (orderBy.startsWith("priceinfo.price")) {
            return orderBy.replace("priceinfo.price", "taxprice");
        }
        return orderBy;
    }

    /**
     * 获取商城参数对应 ES 参数
     * 当前直接返回，不做修改
     *
     * @param esSearchParam 搜索参数
     * @param malSearchParam 商城搜索参数
     * @return ES 搜索参数
     */
    @Override
    public MalEsSearchParam getSearchParam(MalEsSearchParam esSearchParam, MalSearchParam malSearchParam) {
        // The database search has no ES query, so the parameters are returned unchanged.
        return esSearchParam;
    }

    /**
     * 商品排序信息内部类
     * 用于存储商品ID及其排序值
     */
    private static class GoodsSortInfo {
        /** 商品ID */
        private final Long goodsId;
        /** 排序值（价格或时间戳） */
        private final BigDecimal sortValue;

        /**
         * 构造函数
         *
         * @param goodsId  商品ID
         * @param sortValue 排序值
         */
        public GoodsSortInfo(Long goodsId, BigDecimal sortValue) {
            this.goodsId = goodsId;
            this.sortValue = sortValue;
        }

        /**
         * 获取商品ID
         *
         * @return 商品ID
         */
        public Long getGoodsId() {
            return goodsId;
        }

        /**
         * 获取排序值
         *
         * @return 排序值
         */
        public BigDecimal getSortValue() {
            return sortValue;
        }
    }
}
