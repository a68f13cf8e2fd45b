/*
 * Contract for cancelling many platform orders in one call, returning per-order outcomes, a
 * success count and a summary title.
 */
package kd.scm.mal.business.order.service;

import java.util.List;

import kd.scm.mal.business.order.entity.MalCancelEcOrdersAllResult;
import kd.scm.mal.business.order.entity.MalEcOrderCancelParam;
import kd.sdk.annotation.SdkPublic;

/**
 * 电商订单批量取消服务
 */
@SdkPublic
public interface MalEcOrderCancelService {

    MalCancelEcOrdersAllResult cancelEcOrders(List<MalEcOrderCancelParam> malEcOrderCancelParamList);

}
