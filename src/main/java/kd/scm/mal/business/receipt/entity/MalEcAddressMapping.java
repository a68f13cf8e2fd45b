/*
 * Serializable holder that pairs a platform string with four mapping ids, one for each address
 * level from province down to town, each reached through a plain getter and setter;
 * MalEcAddressMappingService.map returns one of these for a platform and an administrative
 * division id.
 */
package kd.scm.mal.business.receipt.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MalEcAddressMapping implements Serializable {

    /**
     * Every field starts null, and nothing here checks that the lower-level ids agree with the
     * higher ones.
     */
    private String platform;
    private String mappingProvinceId;
    private String mappingCityId;
    private String mappingCountyId;
    private String mappingTownId;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMappingProvinceId() {
        return mappingProvinceId;
    }

    public void setMappingProvinceId(String mappingProvinceId) {
        this.mappingProvinceId = mappingProvinceId;
    }

    public String getMappingCityId() {
        return mappingCityId;
    }

    public void setMappingCityId(String mappingCityId) {
        this.mappingCityId = mappingCityId;
    }

    public String getMappingCountyId() {
        return mappingCountyId;
    }

    public void setMappingCountyId(String mappingCountyId) {
        this.mappingCountyId = mappingCountyId;
    }

    public String getMappingTownId() {
        return mappingTownId;
    }

    public void setMappingTownId(String mappingTownId) {
        this.mappingTownId = mappingTownId;
    }
}
