/*
 * Looks up mal_order rows by id and confirms each row's ecorderid through confirmEcOrder with that
 * row's platform. It then folds the outcomes into one MalEcOrderConfirmResult.
 */
package kd.scm.mal.business.order.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.order.entity.MalEcOrderConfirmResult;
import kd.scm.mal.business.order.service.MalEcOrderConfirmService;

/**
 * 电商订单确认服务：商城订单的电商订单（ecorderid）交其平台的异步确认服务确认
 */
public class MalEcOrderConfirmServiceImpl implements MalEcOrderConfirmService {

    /**
     * 找到的商城订单都有电商订单且都确认时成功
     */
    @Override
    public MalEcOrderConfirmResult confirmReceived(List<Object> malOrderIds) {
        // Only ecorderid and platform are read. Ids with no matching row drop out here and do not
        // affect the result.
        DynamicObjectCollection malOrderCol = QueryServiceHelper.query("mal_order", "ecorderid,platform",
                new QFilter("id", "in", malOrderIds).toArray());
        // An empty query result, such as one from an empty id list, starts as false and stays
        // false rather than counting as vacuously true.
        boolean success = !malOrderCol.isEmpty();
        for (DynamicObject malOrder : malOrderCol) {
            String ecOrderId = malOrder.getString("ecorderid");
            // The && skips confirmEcOrder for a blank ecorderid, but &= always evaluates its right
            // side, so orders after a failure are still confirmed. For three rows where the second
            // is blank, the first and third are confirmed and the result is false.
            success &= StringUtils.isNotBlank(ecOrderId) && confirmEcOrder(ecOrderId, malOrder.getString("platform")).isSuccess();
        }
        MalEcOrderConfirmResult result = new MalEcOrderConfirmResult();
        result.setSuccess(success);
        return result;
    }
}
