package kd.scm.mal.common.service.impl;

/**
 * 西域电商订单异步确认
 */
public class AsyncConfirmXyOrderServiceImpl extends AbstractAsyncConfirmOrderService {
}
