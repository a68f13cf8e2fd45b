// Stand-in for the receiver region (names) of a ZKH invoice application.
package kd.scm.malcore.ecapi.zkh.invoice.bo;

public class Region {
    private String province, city, county, town;

    public void setProvince(String province) { this.province = province; }
    public void setCity(String city) { this.city = city; }
    public void setCounty(String county) { this.county = county; }
    public void setTown(String town) { this.town = town; }
}
