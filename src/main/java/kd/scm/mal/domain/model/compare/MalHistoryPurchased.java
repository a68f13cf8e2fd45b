/*
 * Counts the mall orders matching a caller-built filter once, at construction, and renders the
 * count as comparison text: a not-purchased text for zero, otherwise a purchased-N-times text.
 */
package kd.scm.mal.domain.model.compare;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 历史购买：符合条件（如近N天内可见的已审核订单含该商品）的商城订单数，显示为比较项的文字
 */
public class MalHistoryPurchased {

    private final int times;

    public MalHistoryPurchased(QFilter malOrderFilter) {
        // Ids go into a set so an order appearing on several rows is counted only once.
        Set<Long> orderIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("mal_order", "id", malOrderFilter.toArray())) {
            orderIds.add(row.getLong("id"));
        }
        this.times = orderIds.size();
    }

    @Override
    public String toString() {
        return times == 0 ? ResManager.loadKDString("未购买", "MalHistoryPurchased_0", "scm-mal-mservice")
                : ResManager.loadKDString("已购买{0}次", "MalHistoryPurchased_1", "scm-mal-mservice", times);
    }
}
