package kd.scm.mal.common.service.impl;

/**
 * 京东电商订单异步确认
 */
public class AsyncConfirmJdOrderServiceImpl extends AbstractAsyncConfirmOrderService {
}
