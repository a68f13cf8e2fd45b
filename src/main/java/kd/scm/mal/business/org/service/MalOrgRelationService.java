/*
 * A contract that returns the organisation relation for a department organisation id.
 */
package kd.scm.mal.business.org.service;

import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.sdk.annotation.SdkPublic;

/**
 * 组织关系服务
 */
@SdkPublic
public interface MalOrgRelationService {

    MalOrgRelation getOrgRelationByDptOrgId(Long dptOrgId);
}
