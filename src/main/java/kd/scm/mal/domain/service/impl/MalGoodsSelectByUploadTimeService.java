/*
 * Picks recently created goods. It queries both goods entities for records created within the last
 * timeRange days, optionally narrowed by source and by a category subtree. The rows are merged
 * newest first, ids found in both entities are removed, only the ids filterGoods accepts are kept,
 * and at most limit ids are returned. GOODS_ENTITIES drives the loop, pairing each entity with the
 * name of its category field.
 */
package kd.scm.mal.domain.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.mal.domain.model.goods.MalGoodsSelectStrategyParam;
import kd.scm.mal.domain.service.MalGoodsSelectService;

/**
 * 按上架时间挑货：时间范围内新建的电商商品与自建商品（可按来源、分类及其下级过滤），最新的在前，只留有效商品
 */
public class MalGoodsSelectByUploadTimeService implements MalGoodsSelectService {

    /**
     * 商品实体及其分类字段
     */
    private static final String[][] GOODS_ENTITIES = {{"pbd_mallgoods", "group"}, {"pbd_goods", "category"}};

    @Override
    public List<Long> loadMalGoods(MalGoodsSelectStrategyParam malGoodsSelectStrategyParam) {
        // The window is counted back from TimeServiceHelper.now(), so timeRange 7 keeps records
        // whose createtime is at or after now minus 7 days.
        Date startTime = KDDateUtils.addDays(TimeServiceHelper.now(), -malGoodsSelectStrategyParam.getTimeRange());
        String categoryLongNumber = malGoodsSelectStrategyParam.getCategoryLongNumber();
        List<DynamicObject> rows = new ArrayList<>();
        for (String[] goodsEntity : GOODS_ENTITIES) {
            QFilter filter = new QFilter("createtime", ">=", startTime);
            if (StringUtils.isNotEmpty(malGoodsSelectStrategyParam.getSource())) {
                filter.and("source", "=", malGoodsSelectStrategyParam.getSource());
            }
            if (StringUtils.isNotEmpty(categoryLongNumber)) {
                // Matching the long number exactly or as a prefix followed by a dot takes the
                // category and all its descendants: '01.02' matches '01.02' and '01.02.05' but not
                // '01.020'.
                filter.and(new QFilter(goodsEntity[1] + ".longnumber", "=", categoryLongNumber)
                        .or(goodsEntity[1] + ".longnumber", "like", categoryLongNumber + ".%"));
            }
            rows.addAll(QueryServiceHelper.query(goodsEntity[0], "id,createtime", filter.toArray()));
        }
        // The sort is newest first and stable, so with equal createtime the pbd_mallgoods rows
        // stay ahead of the pbd_goods rows, because they were added first.
        rows.sort((a, b) -> b.getDate("createtime").compareTo(a.getDate("createtime")));
        // 电商商品同步到商品管理后两处id相同，按id去重
        Set<Long> goodsIds = new LinkedHashSet<>();
        rows.forEach(row -> goodsIds.add(row.getLong("id")));
        Set<Long> validIds = new HashSet<>(filterGoods(new ArrayList<>(goodsIds)));
        int limit = malGoodsSelectStrategyParam.getLimit() > 0 ? malGoodsSelectStrategyParam.getLimit() : Integer.MAX_VALUE;
        return goodsIds.stream().filter(validIds::contains).limit(limit).collect(Collectors.toList());
    }
}
