package kd.scm.mal.common.service.impl;

/**
 * 得力电商订单异步确认
 */
public class AsyncConfirmDlOrderServiceImpl extends AbstractAsyncConfirmOrderService {
}
