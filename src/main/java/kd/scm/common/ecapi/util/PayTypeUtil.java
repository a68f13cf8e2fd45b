/*
 * Looks up a pay type's code on a platform, returning the empty string when the id is null or no
 * pay type matches.
 */
package kd.scm.common.ecapi.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 付款方式
 */
public class PayTypeUtil {

    /**
     * 付款方式在该平台的编码（提交订单时传给平台）；付款方式不存在或不属于该平台时为空串
     */
    public static String getNumberByPayTypeId(Long payTypeId, String platform) {
        if (payTypeId == null) {
            return "";
        }
        // Both id and platform must match, so a pay type that belongs to another platform also
        // gives the empty string.
        QFilter filter = new QFilter("id", "=", payTypeId).and("platform", "=", platform);
        DynamicObject payType = QueryServiceHelper.queryOne("pbd_paytype", "number", filter.toArray());
        return payType == null ? "" : payType.getString("number");
    }
}
