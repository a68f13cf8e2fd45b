/*
 * Cancels a batch of platform orders one at a time and condenses the outcomes. For each param it
 * looks up the MalEcOrderCancelInteractionService for that param's platform and calls it. Any
 * exception from the call becomes a failed per-order result, so the remaining orders still run.
 * Each failure lowers a counter that starts at the batch size and adds a line to the error text.
 * The final count then picks one of three localized summary titles.
 */
package kd.scm.mal.business.order.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.order.entity.MalCancelEcOrdersAllResult;
import kd.scm.mal.business.order.entity.MalEcOrderCancelParam;
import kd.scm.mal.business.order.entity.MalEcOrderCancelResult;
import kd.scm.mal.business.order.service.MalEcOrderCancelInteractionService;
import kd.scm.mal.business.order.service.MalEcOrderCancelService;

/**
 * 电商订单批量取消服务实现
 */
public class MalEcOrderCancelServiceImpl implements MalEcOrderCancelService {

    private static final Log log = LogFactory.getLog(MalEcOrderCancelServiceImpl.class);

    @Override
    public MalCancelEcOrdersAllResult cancelEcOrders(List<MalEcOrderCancelParam> malEcOrderCancelParamList) {
        // only order ids are logged, the params carry the platform token
        log.info("MalEcOrderCancelServiceImpl.cancelEcOrder ecOrderIds:" + malEcOrderCancelParamList.stream()
                .map(MalEcOrderCancelParam::getEcOrderId).collect(Collectors.toList()));
        MalCancelEcOrdersAllResult malCancelEcOrdersAllResult = new MalCancelEcOrdersAllResult();
        List<MalEcOrderCancelResult> malEcOrderCancelResults = new ArrayList<>(malEcOrderCancelParamList.size());
        StringBuilder errorMsg = new StringBuilder();
        // Counts down from the batch size, one per failed order: 3 orders with 1 failure end at 2.
        int successNum = malEcOrderCancelParamList.size();
        for (MalEcOrderCancelParam malEcOrderCancelParam : malEcOrderCancelParamList) {
            // The lookup sits outside the try, so anything it throws is not caught here and ends
            // the whole batch call.
            MalEcOrderCancelInteractionService malEcOrderCancelInteractionService = MalBusinessFactory.getServiceThrowable(MalEcOrderCancelInteractionService.class, malEcOrderCancelParam.getPlatForm());
            // Built before the call so that the catch block has an object to fill; on a normal
            // return the platform's own result replaces it.
            MalEcOrderCancelResult malEcOrderCancelResult = new MalEcOrderCancelResult();
            try {
                malEcOrderCancelResult = malEcOrderCancelInteractionService.cancelEcOrder(malEcOrderCancelParam);
            } catch (Exception e) {
                log.info("MalEcOrderCancelServiceImpl.cancelEcOrder.error.getMessage():" + e.getMessage());
                log.info("MalEcOrderCancelServiceImpl.cancelEcOrder.error.getStackTrace():" + Arrays.toString(e.getStackTrace()));
                // Filled from the param because the platform returned nothing, which keeps the
                // order id and platform in the list.
                malEcOrderCancelResult.setEcOrderId(malEcOrderCancelParam.getEcOrderId());
                malEcOrderCancelResult.setPlatform(malEcOrderCancelParam.getPlatForm());
                malEcOrderCancelResult.setSuccess(false);
                malEcOrderCancelResult.setResultMessage(e.getMessage());
            }
            malEcOrderCancelResults.add(malEcOrderCancelResult);
            if (!malEcOrderCancelResult.isSuccess()) {
                successNum--;
                // Appends a line such as "A1：message", using a full-width colon and a trailing
                // newline.
                errorMsg.append(malEcOrderCancelResult.getEcOrderId()).append("：").append(malEcOrderCancelResult.getResultMessage()).append("\n");
            }
        }
        malCancelEcOrdersAllResult.setMalEcOrderCancelResults(malEcOrderCancelResults);
        malCancelEcOrdersAllResult.setErrorMessage(errorMsg.toString());
        malCancelEcOrdersAllResult.setSuccessNum(successNum);
        // An empty list also lands here, because 0 equals 0 and counts as a full failure.
        if (successNum == 0) {
            malCancelEcOrdersAllResult.setCancelResultMessageTitle(ResManager.loadKDString("取消订单失败", "MalEcOrderCancelServiceImpl_0", "scm-mal-business"));
        } else if (successNum < malEcOrderCancelParamList.size()) {
            malCancelEcOrdersAllResult.setCancelResultMessageTitle(ResManager.loadKDString("部分订单取消失败", "MalEcOrderCancelServiceImpl_1", "scm-mal-business"));
        } else {
            malCancelEcOrdersAllResult.setCancelResultMessageTitle(ResManager.loadKDString("订单取消成功", "MalEcOrderCancelServiceImpl_2", "scm-mal-business"));
        }
        log.info("MalEcOrderCancelServiceImpl.cancelEcOrder malEcOrderCancelParamList:" + SerializationUtils.toJsonString(malCancelEcOrdersAllResult));
        return malCancelEcOrdersAllResult;
    }
}
