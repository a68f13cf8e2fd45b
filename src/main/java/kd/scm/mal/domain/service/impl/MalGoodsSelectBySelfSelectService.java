/*
 * Picks the goods an operator chose for a mall component. It reads the chosen goods of one
 * mal_componentgoods record in entry sequence order, and when a component key is given it reads
 * only the entries tagged with that key. It then drops duplicates, keeps only the ids that
 * filterGoods from MalGoodsSelectService returns, and cuts the list to the requested limit.
 */
package kd.scm.mal.domain.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.domain.model.goods.MalGoodsSelectStrategyParam;
import kd.scm.mal.domain.service.MalGoodsSelectService;

/**
 * 自选挑货：组件运营信息（componentId）中为该组件（componentKey，空为全部组件）挑选的商品，按挑选顺序，只留有效商品
 */
public class MalGoodsSelectBySelfSelectService implements MalGoodsSelectService {

    @Override
    public List<Long> loadMalGoods(MalGoodsSelectStrategyParam malGoodsSelectStrategyParam) {
        QFilter filter = new QFilter("id", "=", malGoodsSelectStrategyParam.getComponentId());
        if (StringUtils.isNotBlank(malGoodsSelectStrategyParam.getComponentKey())) {
            filter.and("entryentity.componentkey", "=", malGoodsSelectStrategyParam.getComponentKey());
        }
        Set<Long> goodsIds = new LinkedHashSet<>();
        // Sorting by entryentity.seq and collecting into a LinkedHashSet keeps the operator's
        // order, so a goods listed twice stays at its first position.
        for (DynamicObject row : QueryServiceHelper.query("mal_componentgoods", "entryentity.goods goods", filter.toArray(), "entryentity.seq asc")) {
            goodsIds.add(row.getLong("goods"));
        }
        // The filterGoods result is used only as a lookup set, so the sequence order from goodsIds
        // decides the output; a limit of 0 or less means no cut.
        Set<Long> validIds = new LinkedHashSet<>(filterGoods(new ArrayList<>(goodsIds)));
        int limit = malGoodsSelectStrategyParam.getLimit() > 0 ? malGoodsSelectStrategyParam.getLimit() : Integer.MAX_VALUE;
        return goodsIds.stream().filter(validIds::contains).limit(limit).collect(Collectors.toList());
    }
}
