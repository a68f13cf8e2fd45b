/*
 * Contract for cancelling one order on a single platform; the batch cancel service picks an
 * implementation from each order's platform value.
 */
package kd.scm.mal.business.order.service;

import kd.scm.mal.business.order.entity.MalEcOrderCancelParam;
import kd.scm.mal.business.order.entity.MalEcOrderCancelResult;
import kd.sdk.annotation.SdkPublic;

/**
 * 电商平台取消订单接口，由各平台的实现类实现
 */
@SdkPublic
public interface MalEcOrderCancelInteractionService {

    MalEcOrderCancelResult cancelEcOrder(MalEcOrderCancelParam malEcOrderCancelParam);

}
