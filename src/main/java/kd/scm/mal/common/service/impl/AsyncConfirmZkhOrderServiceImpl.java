package kd.scm.mal.common.service.impl;

/**
 * 震坤行电商订单异步确认
 */
public class AsyncConfirmZkhOrderServiceImpl extends AbstractAsyncConfirmOrderService {
}
