/*
 * Contract for confirming receipt of platform orders. By default confirmEcOrder hands one order to
 * the AsyncConfirmOrderService found for its platform. updateMalOrderByChildOrder is an empty hook
 * that each platform implementation here overrides.
 */
package kd.scm.mal.business.order.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.business.order.entity.MalEcOrderConfirmResult;
import kd.scm.mal.common.service.AsyncConfirmOrderService;
import kd.scm.mal.common.service.AsyncConfirmOrderServiceFactory;

/**
 * 电商订单确认收货服务
 */
public interface MalEcOrderConfirmService {

    MalEcOrderConfirmResult confirmReceived(List<Object> malOrderIds);

    default MalEcOrderConfirmResult confirmEcOrder(String ecOrderId, String platform) {
        AsyncConfirmOrderService asyncConfirmOrderService = AsyncConfirmOrderServiceFactory
                .getAsyncConfirmOrderService(platform);
        MalEcOrderConfirmResult result = new MalEcOrderConfirmResult();
        // When the factory finds no service for the platform, the result is marked failed instead
        // of throwing.
        if (asyncConfirmOrderService != null) {
            result.setSuccess(asyncConfirmOrderService.confirmEcOrder(ecOrderId, platform));
        } else {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Does nothing unless overridden, so malOrder is left untouched.
     */
    default void updateMalOrderByChildOrder(String ecOrderId, DynamicObject malOrder) {
    }
}
