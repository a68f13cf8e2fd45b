/*
 * Contract for confirming one e-commerce order on a given platform, returning whether the
 * confirmation succeeded.
 */
package kd.scm.mal.common.service;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商订单异步确认收货服务
 */
@SdkPublic
public interface AsyncConfirmOrderService {

    boolean confirmEcOrder(String ecOrderId, String platform);
}
