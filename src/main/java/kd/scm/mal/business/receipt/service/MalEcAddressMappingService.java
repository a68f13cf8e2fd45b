/*
 * Contract that maps a platform and an administrative division id to a MalEcAddressMapping.
 */
package kd.scm.mal.business.receipt.service;

import kd.scm.mal.business.receipt.entity.MalEcAddressMapping;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface MalEcAddressMappingService {

    MalEcAddressMapping map(String platform, String adminDivisionId);
}
