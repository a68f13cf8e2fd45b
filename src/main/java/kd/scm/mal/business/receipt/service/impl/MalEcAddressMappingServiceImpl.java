/*
 * Turns an administrative-division id into the platform's address codes. AddressUtil resolves the
 * id to an array of codes, and each of the first four array positions fills the province, city,
 * county and town slot of a new mapping. Any level the array does not reach is left null.
 */
package kd.scm.mal.business.receipt.service.impl;

import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.ecapi.util.AddressUtil;
import kd.scm.mal.business.receipt.entity.MalEcAddressMapping;
import kd.scm.mal.business.receipt.service.MalEcAddressMappingService;
import kd.sdk.annotation.SdkPublic;

/**
 * 电商地址映射：行政区划及其上级在平台的地址编码，依次为省、市、区县、街道；各平台共用
 */
@SdkPublic
public class MalEcAddressMappingServiceImpl implements MalEcAddressMappingService {

    @Override
    public MalEcAddressMapping map(String platform, String adminDivisionId) {
        // A blank id skips the lookup and yields an empty array, so every level comes back null. A
        // non-blank id must parse as a long, or Long.valueOf throws NumberFormatException.
        String[] numbers = StringUtils.isBlank(adminDivisionId) ? new String[0] : AddressUtil.getNumberArr(Long.valueOf(adminDivisionId), platform);
        MalEcAddressMapping malEcAddressMapping = new MalEcAddressMapping();
        malEcAddressMapping.setPlatform(platform);
        // Each level is filled only when the array reaches it. For a two-element array, province
        // and city are set and county and town stay null.
        malEcAddressMapping.setMappingProvinceId(numbers.length > 0 ? numbers[0] : null);
        malEcAddressMapping.setMappingCityId(numbers.length > 1 ? numbers[1] : null);
        malEcAddressMapping.setMappingCountyId(numbers.length > 2 ? numbers[2] : null);
        malEcAddressMapping.setMappingTownId(numbers.length > 3 ? numbers[3] : null);
        return malEcAddressMapping;
    }
}
