/*
 * Looks up default types by id, each through a single-row query that returns 0 rather than null
 * when nothing matches.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 业务类型：单据类型的默认业务类型（bos_billtype.defaultbiztype），业务类型的默认行类型（bd_biztype.defaultlinetype）
 */
public class BizTypeHelper {

    /**
     * 业务类型的默认行类型id；没有时为0
     */
    public static Long getDefaultLineType(Long bizTypeId) {
        // A missing business type row gives 0.
        DynamicObject bizType = QueryServiceHelper.queryOne("bd_biztype", "defaultlinetype", new QFilter("id", "=", bizTypeId).toArray());
        return bizType == null ? 0L : bizType.getLong("defaultlinetype");
    }

    /**
     * 单据 entityNumber 的单据类型 billTypeId 的默认业务类型id；没有时为0
     */
    public static Long getDefaultBizType(String entityNumber, Long billTypeId) {
        // Requiring billformid to match the entity keeps a bill type id that belongs to another
        // form from supplying a default.
        QFilter filter = new QFilter("id", "=", billTypeId).and("billformid", "=", entityNumber);
        DynamicObject billType = QueryServiceHelper.queryOne("bos_billtype", "defaultbiztype", filter.toArray());
        return billType == null ? 0L : billType.getLong("defaultbiztype");
    }
}
