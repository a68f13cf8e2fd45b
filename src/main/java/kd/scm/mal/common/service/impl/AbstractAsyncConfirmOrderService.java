/*
 * Links mall orders to the records of one e-commerce order. It first reads the platform's order
 * entity to build a map from goods id to order primary key, collecting every matching primary key
 * on the way. confirmEcOrder then loads the mall orders tied to the order number or to those keys,
 * stamps each one, and saves them all together. updateMalOrderByChildOrder does the same stamp and
 * save for a single mall order the caller has already loaded.
 */
package kd.scm.mal.common.service.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.mal.common.service.AsyncConfirmOrderService;

/**
 * 电商订单异步确认：商城订单按电商订单（父单）在商城的子单更新，即表头记电商订单号（ecorderid），
 * 各分录关联其商品所在子单（order，平台电商订单实体的主键；不拆单的平台为父单自身）。各平台只差电商订单实体，取自订单的平台
 */
public abstract class AbstractAsyncConfirmOrderService implements AsyncConfirmOrderService {

    /**
     * 该电商订单的商城订单（表头电商订单号为它，或分录关联其父单、子单）逐张更新并保存；有商城订单且每个分录都对上子单时为true
     */
    @Override
    public boolean confirmEcOrder(String ecOrderId, String platform) {
        // getGoodsIdToChildOrderPkMap fills this set as a side effect, so the call must come
        // before the filter that reads the set is built.
        Set<Long> orderPks = new HashSet<>();
        Map<Long, Long> goodsIdToOrderPkMap = getGoodsIdToChildOrderPkMap(ecOrderId, platform, orderPks);
        QFilter filter = new QFilter("ecorderid", "=", ecOrderId);
        // With no platform rows found, only mall orders whose header order number matches are
        // loaded.
        if (!orderPks.isEmpty()) {
            filter.or(new QFilter("entryentity.order", "in", orderPks));
        }
        // The platform filter is a separate array element, so the query means "same platform AND
        // (order number matches OR an entry points at a collected key)".
        DynamicObject[] malOrderDyns = BusinessDataServiceHelper.load("mal_order", "platform,ecorderid,entryentity.goods,entryentity.order",
                new QFilter[] {filter, new QFilter("platform", "=", platform)});
        // Starts as false when no mall order is found, so an order with no mall orders is reported
        // as unconfirmed.
        boolean confirmed = malOrderDyns.length > 0;
        for (DynamicObject malOrderDyn : malOrderDyns) {
            // The non-short-circuit &= means every mall order is updated even after one returns
            // false.
            confirmed &= update(ecOrderId, malOrderDyn, goodsIdToOrderPkMap);
        }
        // Saves all loaded orders even when confirmed is false. Header numbers and matched entries
        // are therefore stored despite unmatched lines.
        SaveServiceHelper.save(malOrderDyns);
        return confirmed;
    }

    /**
     * 按电商订单的子单更新商城订单并保存；没有对应子单的分录不变
     */
    public void updateMalOrderByChildOrder(String ecOrderId, DynamicObject malOrder) {
        // The key set is not needed here, so a fresh set receives it and is then discarded.
        update(ecOrderId, malOrder, getGoodsIdToChildOrderPkMap(ecOrderId, malOrder.getString("platform"), new HashSet<>()));
        SaveServiceHelper.save(new DynamicObject[] {malOrder});
    }

    private static boolean update(String ecOrderId, DynamicObject malOrder, Map<Long, Long> goodsIdToOrderPkMap) {
        // Always overwrites the header order number, even when no entry matches.
        malOrder.set("ecorderid", ecOrderId);
        boolean allMatched = true;
        for (DynamicObject entry : malOrder.getDynamicObjectCollection("entryentity")) {
            // Entries are matched on goods_id, the goods reference's id. A goods item absent from
            // the map leaves the entry's order unchanged and makes the result false.
            Long orderPk = goodsIdToOrderPkMap.get(entry.getLong("goods_id"));
            allMatched &= orderPk != null;
            if (orderPk != null) {
                entry.set("order", orderPk);
            }
        }
        return allMatched;
    }

    /**
     * 电商订单的商品 -> 子单主键，没有子单的商品取父单（京东、京东Pro订单号在 number、父单号在 jdorderid）；orderPks 收集父单、子单的主键
     */
    private static Map<Long, Long> getGoodsIdToChildOrderPkMap(String ecOrderId, String platform, Set<Long> orderPks) {
        // JD and JD Pro keep the order number in number and the parent number in jdorderid; other
        // platforms use orderid and porderid.
        boolean jd = EcPlatformEnum.ECPLATFORM_JD.getVal().equals(platform) || EcPlatformEnum.ECPLATFORM_JDPRO.getVal().equals(platform);
        String orderIdField = jd ? "number" : "orderid";
        // Matches rows that are the order itself, or rows whose parent is the order, so both the
        // parent and its children come back.
        QFilter filter = new QFilter(jd ? "jdorderid" : "porderid", "=", ecOrderId).or(orderIdField, "=", ecOrderId);
        Map<Long, Long> res = new HashMap<>(), childRes = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(MalNewOrderUtils.getPlatformId(platform),
                "id," + orderIdField + " orderid,entryentity.goods goods", filter.toArray())) {
            (ecOrderId.equals(row.getString("orderid")) ? res : childRes).put(row.getLong("goods"), row.getLong("id"));
            // Every row's key is collected, the parent's included, so mall entries pointing at
            // either the parent or a child are found.
            orderPks.add(row.getLong("id"));
        }
        // Child entries override parent entries for the same goods. For example, goods 7 in parent
        // 100 and child 200 maps 7 to 200, while goods found only in the parent keep the parent's
        // key.
        res.putAll(childRes);
        return res;
    }
}
