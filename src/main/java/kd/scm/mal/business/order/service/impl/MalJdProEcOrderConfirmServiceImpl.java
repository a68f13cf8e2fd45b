/*
 * Confirms receipt for JdPro orders. It reuses the same AsyncConfirmJdOrderServiceImpl as
 * MalJdEcOrderConfirmServiceImpl, so both platforms share one child-order update routine.
 */
package kd.scm.mal.business.order.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.business.order.entity.MalEcOrderConfirmResult;
import kd.scm.mal.business.order.service.MalEcOrderConfirmService;
import kd.scm.mal.common.service.impl.AsyncConfirmJdOrderServiceImpl;

/**
 * 京东Pro确认收货
 */
public class MalJdProEcOrderConfirmServiceImpl implements MalEcOrderConfirmService {

    @Override
    public MalEcOrderConfirmResult confirmReceived(List<Object> malOrderIds) {
        MalEcOrderConfirmResult result = new MalEcOrderConfirmResult();
        return result;
    }

    @Override
    public void updateMalOrderByChildOrder(String ecOrderId, DynamicObject malOrder) {
        // A new helper is built on each call; the class keeps no state of its own.
        AsyncConfirmJdOrderServiceImpl jdOrderService = new AsyncConfirmJdOrderServiceImpl();
        jdOrderService.updateMalOrderByChildOrder(ecOrderId, malOrder);
    }

}
