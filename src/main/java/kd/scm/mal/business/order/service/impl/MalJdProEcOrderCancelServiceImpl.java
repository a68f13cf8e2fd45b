/*
 * Cancels one order on the JdPro platform, following the same steps as the Jd cancel but with the
 * Pro param, result and API service types. The caller's order id and token are copied in, and the
 * API reply is copied out into a MalEcOrderCancelResult. Exceptions propagate to the batch cancel
 * service, which turns them into failed results.
 */
package kd.scm.mal.business.order.service.impl;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.business.order.entity.MalEcOrderCancelParam;
import kd.scm.mal.business.order.entity.MalEcOrderCancelResult;
import kd.scm.mal.business.order.service.MalEcOrderCancelInteractionService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.jdpro.order.bo.CancelJdProOrderResult;
import kd.scm.malcore.ecapi.jdpro.order.query.CancelJdProOrderParam;
import kd.scm.malcore.ecapi.jdpro.order.service.JdProOrderApiService;

/**
 * 京东Pro取消订单接口
 */
public class MalJdProEcOrderCancelServiceImpl implements MalEcOrderCancelInteractionService {

    @Override
    public MalEcOrderCancelResult cancelEcOrder(MalEcOrderCancelParam malEcOrderCancelParam) {
        MalEcOrderCancelResult malEcOrderCancelResult = new MalEcOrderCancelResult();
        CancelJdProOrderParam cancelJdProOrderParam = new CancelJdProOrderParam();
        cancelJdProOrderParam.setJdOrderId(malEcOrderCancelParam.getEcOrderId());
        // The reason code is fixed, so every cancel sent from this class carries the same code.
        cancelJdProOrderParam.setCancelReason("004");//订单取消原因
        cancelJdProOrderParam.setToken(malEcOrderCancelParam.getToken());
        JdProOrderApiService jdProorderApiService = EcApiServiceFactory.serviceOf(JdProOrderApiService.class);
        CancelJdProOrderResult cancelJdProOrderResult = jdProorderApiService.cancelJdProOrder(cancelJdProOrderParam);
        // Set from the JdPro enum value whatever platform the param carried, so results always
        // report JdPro.
        malEcOrderCancelResult.setPlatform(EcPlatformEnum.ECPLATFORM_JDPRO.getVal());//平台类型
        malEcOrderCancelResult.setEcOrderId(malEcOrderCancelParam.getEcOrderId());
        malEcOrderCancelResult.setResult(cancelJdProOrderResult.getResult());
        malEcOrderCancelResult.setResultCode(cancelJdProOrderResult.getResultCode());
        malEcOrderCancelResult.setResultMessage(cancelJdProOrderResult.getResultMessage());
        // This flag drives the batch service's success count and error text.
        malEcOrderCancelResult.setSuccess(cancelJdProOrderResult.isSuccess());
        return malEcOrderCancelResult;
    }

}
