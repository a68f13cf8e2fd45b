package kd.scm.mal.common.service.impl;

/**
 * 晨光电商订单异步确认
 */
public class AsyncConfirmCgOrderServiceImpl extends AbstractAsyncConfirmOrderService {
}
