// Stand-in for the host platform's permission service: permissions are perm_userperm records (user, app, form,
// permission item, org; org 0 means all orgs). The view item is 47150e89000000ac.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    private static final String VIEW = "47150e89000000ac";

    /**
     * Only grant records stored for the user count here, whereas the platform's permission service
     * also gives permissions through the roles assigned to the user.
     */
    private static DynamicObjectCollection grants(long userId, String appId, String formId, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId).and("form", "=", formId).and("permitem", "=", permItemId);
        return QueryServiceHelper.query("perm_userperm", "org", filter.toArray());
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String formId, String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        boolean all = false;
        for (DynamicObject grant : grants(userId, appId, formId, permItemId)) {
            all |= grant.getLong("org") == 0L;
            orgIds.add(grant.getLong("org"));
        }
        return new HasPermOrgResult(all, orgIds);
    }

    public static boolean hasViewPermission(long userId, String appId, String formId) {
        return !grants(userId, appId, formId, VIEW).isEmpty();
    }
}
