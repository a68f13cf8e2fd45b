/*
 * Static lookups of mal_order bills, returning only id and billno, by the source bill IDs or
 * source entry IDs recorded on their entries. The entry-ID lookup also limits results to
 * billstatus A or B. Both lookups return a new empty collection without querying when given an
 * empty set.
 */
package kd.scm.mal.domain.model.order;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.domain.model.MalBillEntity;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Description： 【订单】模型
 */
@SdkDeprecated
public class MalOrder extends MalBillEntity {

    private static final Log log = LogFactory.getLog(MalOrder.class.getName());

    public MalOrder(DynamicObject dyn) {
        super(dyn);
    }

    public MalOrder(Long id) {
        super(id);
    }

    public static DynamicObjectCollection queryMalOrderBySrcBillIds(Set<String> srcBillIds) {
        log.info("queryMalOrderBySrcBillIds.srcBillIds" + srcBillIds);
        // An empty set short-circuits here, so no query with an empty "in" list is ever sent; a
        // null set fails on this call.
        if (srcBillIds.isEmpty()) {
            return new DynamicObjectCollection();
        }

        return QueryServiceHelper.query("mal_order",
                "id,billno",
                new QFilter[]{
                        new QFilter("entryentity.erpsourceid", "in", srcBillIds)
                });

    }

    public static DynamicObjectCollection queryMalOrderBySrcEntryIdsOnOrder(Set<String> srcEntryIds) {
        log.info("queryMalOrderBySrcEntryIdsOnOrder.srcEntryIds" + srcEntryIds);
        if (srcEntryIds.isEmpty()) {
            return new DynamicObjectCollection();
        }

        // Besides matching any entry's erpsourceentryid, the order must have billstatus A or B;
        // orders in other statuses are not returned.
        QFilter filter = new QFilter("entryentity.erpsourceentryid", "in", srcEntryIds)
                .and("billstatus", "in", new String[]{"A", "B"});
        return QueryServiceHelper.query("mal_order",
                "id,billno",
                new QFilter[]{filter});

    }
}
