package kd.scm.mal.common.service.impl;

/**
 * 鑫方盛电商订单异步确认
 */
public class AsyncConfirmXfsOrderServiceImpl extends AbstractAsyncConfirmOrderService {
}
