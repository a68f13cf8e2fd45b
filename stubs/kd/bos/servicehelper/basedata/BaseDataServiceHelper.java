// Stand-in for the host platform's base data helper: a base data record belongs to the org in its "createorg" field,
// and the orgs that use a base data entity are those that created its records.
package kd.bos.servicehelper.basedata;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }

    /**
     * entity and includeSelf are ignored; no base data control policy applies, only createorg in
     * orgIds.
     */
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean includeSelf) {
        return new QFilter("createorg", "in", orgIds);
    }

    /** Rows (id, number, name) of the orgs that created records of the entity. */
    public static DynamicObjectCollection getAllUseOrg(String entity) {
        Set<Object> orgIds = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, "createorg", null)) {
            orgIds.add(row.get("createorg"));
        }
        return QueryServiceHelper.query("bos_org", "id,number,name", new QFilter[] {new QFilter("id", "in", orgIds)});
    }
}
