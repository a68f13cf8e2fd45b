/*
 * Confirms receipt for Dl platform orders. The child-order update is passed straight to
 * AsyncConfirmDlOrderServiceImpl, and confirmEcOrder keeps the interface default, which looks up
 * the async service by platform.
 */
package kd.scm.mal.business.order.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.business.order.entity.MalEcOrderConfirmResult;
import kd.scm.mal.business.order.service.MalEcOrderConfirmService;
import kd.scm.mal.common.service.impl.AsyncConfirmDlOrderServiceImpl;

/**
 * Dl平台确认收货服务，目前没有调用对应平台接口
 */
public class MalDlEcOrderConfirmServiceImpl implements MalEcOrderConfirmService {

    @Override
    public MalEcOrderConfirmResult confirmReceived(List<Object> malOrderIds) {
        MalEcOrderConfirmResult result = new MalEcOrderConfirmResult();
        return result;
    }

    @Override
    public void updateMalOrderByChildOrder(String ecOrderId, DynamicObject malOrder) {
        // A fresh helper is created per call; the class keeps no state of its own.
        AsyncConfirmDlOrderServiceImpl asyncConfirmDlOrderService = new AsyncConfirmDlOrderServiceImpl();
        asyncConfirmDlOrderService.updateMalOrderByChildOrder(ecOrderId,malOrder);
    }
}
