/*
 * Reads the ERP type setting from the mall system parameters.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 接口配置
 */
public class ApiConfigUtil {

    /**
     * 对接的ERP类型（如 eas、k3cloud）；未设置时为null
     */
    public static String getConnectErp() {
        // An empty filter array takes a single parameter row; no row at all means the setting is
        // unset.
        DynamicObject param = QueryServiceHelper.queryOne("mal_sysparam", "connecterp", new QFilter[0]);
        return param == null ? null : param.getString("connecterp");
    }
}
