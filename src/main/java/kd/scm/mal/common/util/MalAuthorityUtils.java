/*
 * Turns a user's permission on an entity in the mal application into a filter on an organization
 * field, using the platform permission service.
 */
package kd.scm.mal.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 商城权限工具
 */
public class MalAuthorityUtils {

    /**
     * Fixed permission item id passed to every permission lookup in this class.
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /**
     * 单据的数据权限过滤：用户有查看权的组织内的单据（组织字段 orgField）；有全部组织权限时返回null（不限制）
     */
    public static QFilter getMalOrderPermAndBdCtrlFilter(String userId, String orgField, String entity) {
        // userId must be a numeric string; Long.parseLong throws NumberFormatException for
        // anything else, including null.
        HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(Long.parseLong(userId), "mal", entity, VIEW_PERM_ITEM);
        // Callers must drop a null result before adding it to a filter array.
        return permOrgResult.hasAllOrgPerm() ? null : new QFilter(orgField, "in", permOrgResult.getHasPermOrgs());
    }
}
