/*
 * Totals the remaining and joined quantities for each requested source entry id. The totals come
 * from the plan entries that MalPlan.queryMalPlanBySrcEntryIds returns, giving a map from source
 * entry id to a map with keys 'qty' and 'joinqty'.
 */
package kd.scm.mal.domain.service.impl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.domain.model.plan.MalPlan;
import kd.scm.mal.domain.service.IGetQtyAndJoinQtyService;

/**
 * 采购申请等源单进入需求池后的数量：按源单分录ID汇总需求池分录的剩余数量与已关联（已下单）数量
 */
public class PmGetQtyAndJoinQtyService implements IGetQtyAndJoinQtyService {

    @Override
    public Map<String, Map<String, BigDecimal>> getQtyAndJoinQty(Set<String> srcEntryIds) {
        Map<String, Map<String, BigDecimal>> res = new HashMap<>(srcEntryIds.size() << 1);
        for (DynamicObject row : MalPlan.queryMalPlanBySrcEntryIds(srcEntryIds)) {
            String srcEntryId = row.getString("entryentity.srcentryid");
            // Rows for ids outside the request are ignored, and requested ids without rows are
            // absent from the result. For example, two rows for E1 with qty 3 and 2 and joinqty 1
            // and 0 give qty 5 and joinqty 1.
            if (srcEntryIds.contains(srcEntryId)) {
                Map<String, BigDecimal> qtyMap = res.computeIfAbsent(srcEntryId, k -> new HashMap<>(4));
                qtyMap.merge("qty", row.getBigDecimal("entryentity.qty"), BigDecimal::add);
                qtyMap.merge("joinqty", row.getBigDecimal("entryentity.joinqty"), BigDecimal::add);
            }
        }
        return res;
    }
}
