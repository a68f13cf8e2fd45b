// Stand-in for the host platform's bill type helper: the default bill type of a form is the bos_billtype record of
// that form (billformid) marked isdefault, else its first one.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BillTypeApHelper {

    public static Long getDefaultBillTypeId(String formId) {
        DynamicObjectCollection types = QueryServiceHelper.query("bos_billtype", "id", new QFilter("billformid", "=", formId).toArray(), "isdefault desc");
        return types.isEmpty() ? null : types.get(0).getLong("id");
    }
}
