/*
 * Holds the mailing address for an e-commerce invoice as four levels, province, city, county and
 * town, each with a code and a name.
 */
package kd.scm.mal.business.invoice.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商发票收票地址
 */
@SdkPublic
public class EcInvoiceAddress implements Serializable {

    /**
     * Codes and names are set separately and never checked against each other, so each pair
     * matches only if the caller sets both.
     */
    private String provinceCode;
    private String cityCode;
    private String countyCode;
    /**
     * Town is the finest level; like the others it stays null until set.
     */
    private String townCode;
    /**
     * Display names for the four codes above, in the same order.
     */
    private String provinceName;
    private String cityName;
    private String countyName;
    private String townName;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getTownCode() {
        return townCode;
    }

    public void setTownCode(String townCode) {
        this.townCode = townCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }
}
