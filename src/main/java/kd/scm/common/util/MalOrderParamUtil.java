/*
 * Reads the stock-limit switch from the mall system parameters.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城订单系统参数
 */
public class MalOrderParamUtil {

    /**
     * 系统参数：自营商品下单不受库存限制
     */
    public static boolean isSelfInventoryUnlimited() {
        DynamicObject param = QueryServiceHelper.queryOne("mal_sysparam", "selfinvunlimited", new QFilter[0]);
        // A missing parameter row counts as false, so stock limits apply by default.
        return param != null && param.getBoolean("selfinvunlimited");
    }
}
