package kd.scm.mal.business.org.service.impl;

import kd.scm.mal.business.org.service.MalOrgSwitchService;
import kd.sdk.annotation.SdkPublic;

/**
 * 组织切换服务实现：契约没有方法
 */
@SdkPublic
public class MalOrgSwitchServiceImpl implements MalOrgSwitchService {
}
