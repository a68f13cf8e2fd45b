/*
 * Reads a platform's default invoice type and pay type from its admission record. Each public
 * method queries only the field it needs through getEcAdmit and turns a missing record into a
 * fixed default.
 */
package kd.scm.common.ecapi.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 电商平台参数：电商准入 pmm_ecadmit 上设置的平台默认发票类型（pbd_invoicetype）和付款方式（pbd_paytype）
 */
public class EmalParamsUtil {

    /**
     * 平台默认发票类型的平台编码；未设置时为空串
     */
    public static String getEmalInvoiceNumber(String platform) {
        DynamicObject ecAdmit = getEcAdmit(platform, "invoicetype.emalinvoicenumber");
        // A missing admission and an empty field both end as the empty string, so callers never
        // receive null.
        String number = ecAdmit == null ? null : ecAdmit.getString("invoicetype.emalinvoicenumber");
        return number == null ? "" : number;
    }

    /**
     * 平台默认发票类型id；未设置时为0
     */
    public static Long getInvoiceTypeId(String platform) {
        DynamicObject ecAdmit = getEcAdmit(platform, "invoicetype");
        return ecAdmit == null ? 0L : ecAdmit.getLong("invoicetype");
    }

    /**
     * 平台默认发票类型id的文本；未设置时为 "0"
     */
    public static String getBdInvoiceTypeId(String platform) {
        return String.valueOf(getInvoiceTypeId(platform));
    }

    /**
     * 平台默认付款方式id；未设置时为0
     */
    public static Long getPayTypeId(String platform) {
        DynamicObject ecAdmit = getEcAdmit(platform, "paytype");
        return ecAdmit == null ? 0L : ecAdmit.getLong("paytype");
    }

    /**
     * Filters by platform code only; selectFields may be a dotted path such as
     * invoicetype.emalinvoicenumber, which reads a field of the referenced invoice type.
     */
    private static DynamicObject getEcAdmit(String platform, String selectFields) {
        return QueryServiceHelper.queryOne("pmm_ecadmit", selectFields, new QFilter("platform", "=", platform).toArray());
    }
}
