// Stand-in for the receiver part of an XFS invoice application.
package kd.scm.malcore.ecapi.xfs.invoice.bo;

public class ReceiverInfo {
    private String name, phone, provinceCode, cityCode, countyCode, townCode, address;

    public void setName(String name) { this.name = name; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setProvinceCode(String provinceCode) { this.provinceCode = provinceCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public void setCountyCode(String countyCode) { this.countyCode = countyCode; }
    public void setTownCode(String townCode) { this.townCode = townCode; }
    public void setAddress(String address) { this.address = address; }
}
