package kd.scm.mal.common.service.impl;

/**
 * 苏宁电商订单异步确认
 */
public class AsyncConfirmSnOrderServiceImpl extends AbstractAsyncConfirmOrderService {
}
