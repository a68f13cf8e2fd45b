package kd.scm.mal.business.org.service;

import kd.sdk.annotation.SdkPublic;

/**
 * 组织切换服务
 */
@SdkPublic
public interface MalOrgSwitchService {
}
