package kd.scm.mal.domain.service;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 推荐规则转换服务
 */
@SdkDeprecated
public interface MalDoConverService {
}
