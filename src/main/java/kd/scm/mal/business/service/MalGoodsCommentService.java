/*
 * Builds the data for a product's comment page from the comment search. queryGoodsComment runs one
 * search limited by page and comment type, and a second one for the same product with no paging or
 * type filter. The unfiltered result's hit count and aggregations feed the statistics and the tag
 * list. The paged result supplies the comment rows, which get creator names masked by privacy
 * setting and avatar and picture paths turned into full URLs. Both searches go through
 * buildFilterFields, which always limits them to the product and to bill status C.
 */
package kd.scm.mal.business.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.common.es.storage.EsSortField;
import kd.scm.mal.business.model.comment.MalCommentAggResult;
import kd.scm.mal.business.model.comment.MalCommentAggValue;
import kd.scm.mal.business.model.comment.MalCommentEsSearchParam;
import kd.scm.mal.business.model.comment.MalCommentEsSearchResult;
import kd.scm.malcore.enums.ProdCommentTypeEnum;

/**
 * 商品点评
 */
public class MalGoodsCommentService {

    /**
     * 查询商品点评数据, 需要前端传入分页数据
     *
     * @param pageNum     页码
     * @param pageSize    页大小
     * @param commentType 点评类型
     */
    public Map<String, Object> queryGoodsComment(Long goodsId, Integer pageNum, Integer pageSize, String commentType) {
        //先根据筛选条件获取分页商品点评数据
        MalCommentEsSearchResult pageResult = doSearch(goodsId, pageNum, pageSize, commentType);
        //根据商品ID获取商品点评数据
        MalCommentEsSearchResult allResult = doSearch(goodsId, null, null, null);
        // The returned map holds statistics, labels, commentList, totals, totalPage, pageNum and
        // pageSize.
        Map<String, Object> data = new HashMap<>();
        // 处理统计数据
        Map<String, Object> statistics = buildStatistics(allResult);
        data.put("statistics", statistics);
        // 处理标签数据
        List<Map<String, Object>> labels = buildLabels(allResult);
        data.put("labels", labels);
        // 处理点评列表
        List<Map<String, Object>> commentList = processCommentList(pageResult);
        data.put("commentList", commentList);
        long totals = pageResult.getTotals();
        // Ceiling division: 25 hits with pageSize 10 gives (25 + 9) / 10 = 3 pages, and 0 hits
        // gives 0. A null or non-positive pageSize reports 1 page.
        int totalPage = pageSize != null && pageSize > 0 ? (int) ((totals + pageSize - 1) / pageSize) : 1;
        data.put("totals", totals);
        data.put("totalPage", totalPage);
        // pageNum and pageSize are echoed as passed, null included, even though in that case the
        // search used EsSearchParam's own defaults.
        data.put("pageNum", pageNum);
        data.put("pageSize", pageSize);
        return data;
    }

    /**
     * Each call builds a fresh parameter and service. A null pageNum or pageSize leaves
     * EsSearchParam's defaults in place, and goodsEsConfigId stays unset, so the search service
     * falls back to its default config.
     */
    private MalCommentEsSearchResult doSearch(Long goodsId, Integer pageNum, Integer pageSize, String commentType) {
        List<EsFilterField> esFilterFields = buildFilterFields(goodsId, commentType);
        MalCommentEsSearchParam malCommentEsSearchParam = new MalCommentEsSearchParam();
        EsSearchParam esSearchParam = new EsSearchParam();
        if (pageNum != null) {
            esSearchParam.setPageNum(pageNum);
        }
        if (pageSize != null) {
            esSearchParam.setPageSize(pageSize);
        }
        esSearchParam.setEsFilterFields(esFilterFields);
        //排序  由创建时间倒排
        EsSortField esSortField = new EsSortField("createtime", false);
        esSearchParam.setEsSortFields(new EsSortField[]{esSortField});
        // 把前端传来的参数放入
        malCommentEsSearchParam.setEsSearchParam(esSearchParam);
        MalCommentEsSearchService malCommentEsSearchService = new MalCommentEsSearchService();
        return malCommentEsSearchService.search(malCommentEsSearchParam);
    }


    /**
     * Counts are read only from the aggregations; commentQty is the unfiltered search's hit total
     * cast to int.
     */
    private Map<String, Object> buildStatistics(MalCommentEsSearchResult allResult) {
        Map<String, Object> stats = new HashMap<>();
        int commentQty = (int) allResult.getTotals();
        stats.put("commentQty", commentQty);

        // 从聚合结果中获取各种统计数据
        int positiveQty = 0;
        // Each count stays 0 when its aggregation is absent, for example when the search failed
        // and returned an empty result.
        int moderateQty = 0;
        int negativeQty = 0;
        int pictureQty = 0;
        int followQty = 0;
        List<MalCommentAggResult> aggList = allResult.getMalCommentAggResultList();
        if (aggList != null) {


            for (MalCommentAggResult agg : aggList) {
                if (agg == null) {
                    continue;
                }
                String type = agg.getType();
                List<MalCommentAggValue> values = agg.getMalCommentAggValueList();

                // For the picture aggregation only the first value's qty is used.
                if (ProdCommentTypeEnum.PICTURE.getVal().equals(type)) {
                    // 获取有图的数量
                    if (values != null && !values.isEmpty()) {
                        pictureQty = values.get(0).getQty();
                    }
                } else if (ProdCommentTypeEnum.LEVEL.getVal().equals(type)) {
                    // 获取好评、中评、差评的数量
                    for (MalCommentAggValue v : values) {
                        // Level keys A, B and C are the same keys the positive, moderate and
                        // negative filters in buildFilterFields match. A repeated key overwrites
                        // the earlier count.
                        if ("A".equals(v.getKey())) {
                            positiveQty = v.getQty();
                        } else if ("B".equals(v.getKey())) {
                            moderateQty = v.getQty();
                        } else if ("C".equals(v.getKey())) {
                            negativeQty = v.getQty();
                        }
                    }
                } else if ("commenttype".equals(type)) {
                    // 获取追评的数量
                    for (MalCommentAggValue v : values) {
                        // Key "1" under commenttype is the follow-up count, the same value the
                        // follow filter matches.
                        if ("1".equals(v.getKey())) {
                            followQty = v.getQty();
                        }
                    }
                }
            }
        }

        stats.put("positiveQty", positiveQty);
        stats.put("moderateQty", moderateQty);
        stats.put("negativeQty", negativeQty);
        stats.put("pictureQty", pictureQty);
        stats.put("followQty", followQty);

        // 计算好评率
        int positiveRate = 100; // 默认100%
        if (commentQty > 0) {
            // HALF_UP (4) to two decimals, as a percent: 2 of 3 gives 67, 2 of 7 gives 29. With no
            // comments the rate stays 100.
            positiveRate = BigDecimal.valueOf(positiveQty).divide(BigDecimal.valueOf(commentQty), 2, BigDecimal.ROUND_HALF_UP)
                    .movePointRight(2).intValue();
        }
        // Stored as a whole-number percent, such as 67, not as a fraction.
        stats.put("positiveRate", positiveRate);

        return stats;
    }

    /**
     * Gathers tag ids and counts from the LABEL aggregation and orders them by count, highest
     * first. Returns at most 16 tags that are found in pmm_commentlabel, each with id, name,
     * labelType and qty.
     */
    private List<Map<String, Object>> buildLabels(MalCommentEsSearchResult allResult) {
        // 使用LinkedHashMap保持插入顺序
        Map<Long, Integer> labelsQty = new LinkedHashMap<>();

        List<MalCommentAggResult> aggList = allResult.getMalCommentAggResultList();
        if (aggList != null) {
            for (MalCommentAggResult agg : aggList) {
                if (agg == null) {
                    continue;
                }
                String type = agg.getType();

                if (ProdCommentTypeEnum.LABEL.getVal().equals(type)) {
                    // 获取标签数据
                    for (MalCommentAggValue v : agg.getMalCommentAggValueList()) {
                        // Aggregation keys are tag ids in text form. A repeated id keeps its first
                        // position but takes the last count.
                        labelsQty.put(Long.valueOf(v.getKey()), v.getQty());
                    }
                }
            }
        }
        // Returning here means the label query below never runs with an empty in-filter.
        if (labelsQty.isEmpty()) {
            return new ArrayList<>();
        }
        //按照value倒序重新排序, 并保持排序后的顺序
        labelsQty = labelsQty.entrySet().stream()
                .sorted(Collections.reverseOrder(Map.Entry.comparingByValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> newValue, LinkedHashMap::new));
        // 记录标签的名称和标签类型
        Map<Long, Map<String, String>> labelInfoMap = new HashMap<>(labelsQty.size());
        // The re-sort above is a stable stream sort, so tags with equal counts keep their
        // aggregation order, and the LinkedHashMap supplier preserves that order. Its keys then
        // drive one batched query for names and label types, and try-with-resources closes the
        // DataSet afterwards.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("MalGoodsCommentService", "pmm_commentlabel", "id,name,labeltype",
                new QFilter[]{new QFilter("id", "in", labelsQty.keySet())}, "id")) {
            // 先遍历查询的结果记录所有标签的名称
            dataSet.forEach(row -> {
                Map<String, String> info = new HashMap<>();
                info.put("name", row.getString("name"));
                info.put("labelType", row.getString("labeltype"));
                labelInfoMap.put(row.getLong("id"), info);
            });
        }
        // 按数量倒序获取满足条件的
        List<Map<String, Object>> labelList = new ArrayList<>();
        int count = 0;
        // Tags missing from the lookup are skipped without counting. So 20 aggregated ids with 3
        // not found still fill all 16 slots from the remaining 17.
        for (Map.Entry<Long, Integer> entry : labelsQty.entrySet()) {
            // 最多获取16个标签
            if (count >= 16) {
                break;
            }
            Map<String, String> info = labelInfoMap.get(entry.getKey());
            if (info != null) {
                Map<String, Object> label = new HashMap<>();
                label.put("id", entry.getKey());
                label.put("name", info.get("name"));
                label.put("labelType", info.get("labelType"));
                label.put("qty", entry.getValue());
                labelList.add(label);
                count++;
            }
        }
        return labelList;
    }

    /**
     * Works on the paged rows only. Creator ids are gathered first, so names and avatars are each
     * fetched in one batch; then every row is copied and enriched.
     */
    private List<Map<String, Object>> processCommentList(MalCommentEsSearchResult pageResult) {
        List<Map<String, Object>> commentSearchResultList = pageResult.getCommentSearchResultList();
        if (commentSearchResultList == null || commentSearchResultList.isEmpty()) {
            return new ArrayList<>();
        }
        // 获取所有需要查询的用户ID
        List<Long> userIds = new ArrayList<>();
        for (Map<String, Object> comment : commentSearchResultList) {
            Object creatorId = comment.get("creatorid");
            if (creatorId != null) {
                // creatorid is parsed through its string form, so it is accepted whether it
                // arrives as a number or as text.
                userIds.add(Long.valueOf(String.valueOf(creatorId)));
            }
        }
        // 查询用户名称
        Map<Long, String> userNameMap = new HashMap<>();
        // Skipped when no row has a creator, so neither the user query nor the avatar call runs
        // with an empty id list.
        if (!userIds.isEmpty()) {
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("MalGoodsCommentService", "bos_user", "id,name",
                    new QFilter[]{new QFilter("id", "in", userIds)}, "id")) {

                dataSet.forEach(row -> userNameMap.put(row.getLong("id"), row.getString("name")));
            }
        }
        // 查询用户头像
        Map<Long, String> userAvatarMap = new HashMap<>();
        if (!userIds.isEmpty()) {
            // The helper's map replaces the empty one; ids it lacks fall back to an empty avatar
            // path below.
            userAvatarMap = UserServiceHelper.getUserAvatarPath(userIds, true);
        }
        //处理用户名隐私性,以及封装头像地址,图片地址
        List<Map<String, Object>> processedList = new ArrayList<>(commentSearchResultList.size());
        for (Map<String, Object> comment : commentSearchResultList) {
            // Copying leaves the search result's own row maps unchanged. Rows without creatorid
            // are passed through as plain copies.
            Map<String, Object> processed = new HashMap<>(comment);
            Object creatorIdObj = comment.get("creatorid");
            if (creatorIdObj == null) {
                processedList.add(processed);
                continue;
            }
            Long creatorId = Long.valueOf(String.valueOf(creatorIdObj));
            // 处理用户名隐私性
            String userName = userNameMap.getOrDefault(creatorId, "");
            String privacyProtectWay = (String) comment.get("privacyprotectway");
            processed.put("creatorname", applyPrivacyProtect(userName, privacyProtectWay));
            // 设置用户头像地址
            String avatarPath = userAvatarMap.getOrDefault(creatorId, "");
            // A path that does not contain "http" is treated as relative and expanded by
            // UrlService; a blank path stays empty.
            if (StringUtils.isNotBlank(avatarPath) && !avatarPath.contains("http") && !avatarPath.contains("https")) {
                avatarPath = UrlService.getImageFullUrl(avatarPath);
            }
            processed.put("creatoravatar", avatarPath);
            // 处理文件地址字段
            Object pictureUrl = comment.get("pictureurl");
            // A non-blank pictureurl is trimmed and, when relative, expanded. Missing or blank
            // values stay as the search returned them.
            if (pictureUrl != null && StringUtils.isNotBlank(pictureUrl)) {
                String picStr = ((String) pictureUrl).trim();
                // 假如本身就是完整的http地址就不处理
                if (!picStr.contains("http") && !picStr.contains("https")) {
                    picStr = UrlService.getImageFullUrl(picStr);
                }
                processed.put("pictureurl", picStr);
            }
            processedList.add(processed);
        }
        return processedList;
    }

    /**
     * Way C turns any name into ***. Way B keeps the first character and masks each of the others,
     * so Alice becomes A****, and a one-character name becomes *. Any other way, null included,
     * returns the name unchanged. Blank names are returned before any masking.
     */
    private String applyPrivacyProtect(String name, String privacyProtectWay) {
        if (StringUtils.isBlank(name)) {
            return name;
        }
        //完全匿名
        if ("C".equals(privacyProtectWay)) {
            return "***";
        } else if ("B".equals(privacyProtectWay)) {
            // 部分匿名 保留首字, 其余用*替代
            if (name.length() < 2) {
                return "*";
            }
            StringBuilder sb = new StringBuilder(name);
            for (int i = 1; i < sb.length(); i++) {
                sb.replace(i, i + 1, "*");
            }
            return sb.toString();
        }
        // 其他情况返回原名
        return name;
    }

    /**
     * 封装es过滤条件
     *
     * @param goodsId     商品ID
     * @param commentType 筛选类型
     */
    private List<EsFilterField> buildFilterFields(Long goodsId, String commentType) {
        // The first entry always requires the product id and bill status C; at most one more entry
        // is added, depending on commentType.
        List<EsFilterField> esFilterFields = new ArrayList<>();
        // 商品ID
        EsFilterField defaultFilter = new EsFilterField("goodsid", "=", new Object[]{goodsId});
        defaultFilter.and(new EsFilterField("billstatus", "=", new Object[]{"C"}));
        esFilterFields.add(defaultFilter);
        // A null commentType, or a value not listed below, adds no filter, so the search covers
        // every comment of the product.
        if (commentType != null) {
            switch (commentType) {
                // 好评
                case "positive":
                    // Rating filters match entry rows whose module type is LEVEL and whose content
                    // is A, B or C, the same keys buildStatistics counts.
                    EsFilterField positiveFilter = new EsFilterField("entryentity", "entryentity.entrymoduletypenumber", "=", new Object[]{ProdCommentTypeEnum.LEVEL.getVal()});
                    positiveFilter.and(new EsFilterField("entryentity", "entryentity.entrycontent", "=", new Object[]{"A"}));
                    esFilterFields.add(positiveFilter);
                    break;
                // 中评
                case "moderate":
                    EsFilterField moderateFilter = new EsFilterField("entryentity", "entryentity.entrymoduletypenumber", "=", new Object[]{ProdCommentTypeEnum.LEVEL.getVal()});
                    moderateFilter.and(new EsFilterField("entryentity", "entryentity.entrycontent", "=", new Object[]{"B"}));
                    esFilterFields.add(moderateFilter);
                    break;
                // 差评
                case "negative":
                    EsFilterField negativeFilter = new EsFilterField("entryentity", "entryentity.entrymoduletypenumber", "=", new Object[]{ProdCommentTypeEnum.LEVEL.getVal()});
                    negativeFilter.and(new EsFilterField("entryentity", "entryentity.entrycontent", "=", new Object[]{"C"}));
                    esFilterFields.add(negativeFilter);
                    break;
                case "picture":
                    // 有图
                    EsFilterField pictureFilter = new EsFilterField("pictureurl", "!=", new Object[]{""});
                    esFilterFields.add(pictureFilter);
                    break;
                // Follow-up comments are those whose commenttype is "1", the key buildStatistics
                // counts as followQty.
                case "follow":
                    // 追评
                    EsFilterField followFilter = new EsFilterField("commenttype", "=", new Object[]{"1"});
                    esFilterFields.add(followFilter);
                    break;
                default:
                    break;
            }
        }
        return esFilterFields;
    }
}
