package kd.scm.mal.domain.service;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 获取数量及关联数量服务
 */
@SdkDeprecated
public interface IGetQtyAndJoinQtyService {
}
