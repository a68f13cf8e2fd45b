/*
 * Confirms receipt for Xfs platform orders. The child-order update is passed to
 * AsyncConfirmXfsOrderServiceImpl, and confirmEcOrder keeps the interface default, which looks up
 * the async service by platform.
 */
package kd.scm.mal.business.order.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.business.order.entity.MalEcOrderConfirmResult;
import kd.scm.mal.business.order.service.MalEcOrderConfirmService;
import kd.scm.mal.common.service.impl.AsyncConfirmXfsOrderServiceImpl;

/**
 * Xfs平台确认收货
 */
public class MalXfsEcOrderConfirmServiceImpl implements MalEcOrderConfirmService {

    @Override
    public MalEcOrderConfirmResult confirmReceived(List<Object> malOrderIds) {
        MalEcOrderConfirmResult result = new MalEcOrderConfirmResult();

        return result;
    }

    @Override
    public void updateMalOrderByChildOrder(String ecOrderId, DynamicObject malOrder) {
        // A new helper is built on each call, so nothing persists between calls here.
        AsyncConfirmXfsOrderServiceImpl asyncConfirmXfsOrderService = new AsyncConfirmXfsOrderServiceImpl();
        asyncConfirmXfsOrderService.updateMalOrderByChildOrder(ecOrderId,malOrder);
    }

}
