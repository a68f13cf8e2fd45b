/*
 * Declares a freight lookup that turns one freight request into freight information keyed by Long
 * ids.
 */
package kd.scm.mal.business.placeorder.service;

import java.util.Map;

import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface MalGetFreightService {
	
	Map<Long,MalFreightInfo> getFreight(MalFreightParam malFreightParam);
}
