/*
 * Cancels one order on the Jd platform. It maps the shared cancel param onto a CancelJdOrderParam
 * and sends it through the JdOrderApiService from EcApiServiceFactory. It then copies the reply
 * into a MalEcOrderCancelResult. Exceptions are not caught here; the batch cancel service catches
 * them and records a failed result.
 */
package kd.scm.mal.business.order.service.impl;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.business.order.entity.MalEcOrderCancelParam;
import kd.scm.mal.business.order.entity.MalEcOrderCancelResult;
import kd.scm.mal.business.order.service.MalEcOrderCancelInteractionService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.jd.order.bo.CancelJdOrderResult;
import kd.scm.malcore.ecapi.jd.order.query.CancelJdOrderParam;
import kd.scm.malcore.ecapi.jd.order.service.JdOrderApiService;

/**
 * 取消订单接口
 */
public class MalJdEcOrderCancelServiceImpl implements MalEcOrderCancelInteractionService {

    @Override
    public MalEcOrderCancelResult cancelEcOrder(MalEcOrderCancelParam malEcOrderCancelParam) {
        MalEcOrderCancelResult malEcOrderCancelResult = new MalEcOrderCancelResult();
        CancelJdOrderParam cancelJdOrderParam = new CancelJdOrderParam();
        cancelJdOrderParam.setJdOrderId(malEcOrderCancelParam.getEcOrderId());
        // The reason code is fixed, so every cancel sent from this class carries the same code.
        cancelJdOrderParam.setCancelReason("004");//订单取消原因
        cancelJdOrderParam.setToken(malEcOrderCancelParam.getToken());
        JdOrderApiService jdorderApiService = EcApiServiceFactory.serviceOf(JdOrderApiService.class);
        CancelJdOrderResult cancelJdOrderResult = jdorderApiService.cancelJdOrder(cancelJdOrderParam);
        // The platform comes from the enum, not from the param, so the result always reports the
        // Jd value.
        malEcOrderCancelResult.setPlatform(EcPlatformEnum.ECPLATFORM_JD.getVal());//平台类型
        malEcOrderCancelResult.setEcOrderId(malEcOrderCancelParam.getEcOrderId());
        malEcOrderCancelResult.setResult(cancelJdOrderResult.getResult());
        malEcOrderCancelResult.setResultCode(cancelJdOrderResult.getResultCode());
        malEcOrderCancelResult.setResultMessage(cancelJdOrderResult.getResultMessage());
        // The batch service reads this flag to count successes and build its error text.
        malEcOrderCancelResult.setSuccess(cancelJdOrderResult.isSuccess());
        return malEcOrderCancelResult;
    }

}
