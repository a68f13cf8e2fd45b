/*
 * Reads ordering settings with single-row queries; the system-parameter reads use no filter and
 * take one row, while the platform currency is filtered by platform.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城下单参数：系统参数 mal_sysparam 与电商准入 pmm_ecadmit 中的设置
 */
public class MalOrderUtil {

    /**
     * 默认币别id；未设置时为空串
     */
    public static String getDefaultCurrency() {
        DynamicObject param = QueryServiceHelper.queryOne("mal_sysparam", "currency", new QFilter[0]);
        long currencyId = param == null ? 0L : param.getLong("currency");
        // Turns an id of 0 into an empty string, so id 12345 gives "12345" while no currency gives
        // "".
        return currencyId == 0L ? "" : String.valueOf(currencyId);
    }

    /**
     * 业务流参数（如 erp_purorder：提交后直接审核商城订单）；未设置时为null
     */
    public static String getBizFlowParam() {
        DynamicObject param = QueryServiceHelper.queryOne("mal_sysparam", "bizflow", new QFilter[0]);
        return param == null ? null : param.getString("bizflow");
    }

    /**
     * 电商平台商品的币别id；平台未设置时为0
     */
    public static Long getEcCurrencyId(String platform) {
        DynamicObject ecAdmit = QueryServiceHelper.queryOne("pmm_ecadmit", "currency", new QFilter("platform", "=", platform).toArray());
        // A platform with no admission row gives 0.
        return ecAdmit == null ? 0L : ecAdmit.getLong("currency");
    }
}
