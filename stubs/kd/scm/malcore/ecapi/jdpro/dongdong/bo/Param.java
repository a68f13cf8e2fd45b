// Stand-in for the JD Pro customer-service chat request's item (buyer pin, and a sku or an order).
package kd.scm.malcore.ecapi.jdpro.dongdong.bo;

public class Param {
    private String cPin, type, platformType, skuId, jdOrderId;

    public String getcPin() { return cPin; }
    public void setcPin(String cPin) { this.cPin = cPin; }
    public void setType(String type) { this.type = type; }
    public void setPlatformType(String platformType) { this.platformType = platformType; }
    public String getSkuId() { return skuId; }
    public void setSkuId(String skuId) { this.skuId = skuId; }
    public String getJdOrderId() { return jdOrderId; }
    public void setJdOrderId(String jdOrderId) { this.jdOrderId = jdOrderId; }
}
