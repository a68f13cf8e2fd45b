// Stand-in for the JD API client's order-cancel request.
package kd.scm.malcore.ecapi.jd.order.query;

public class CancelJdOrderParam {
    private String jdOrderId, cancelReason, token;

    public String getJdOrderId() { return jdOrderId; }
    public void setJdOrderId(String jdOrderId) { this.jdOrderId = jdOrderId; }
    public void setCancelReason(String cancelReason) { this.cancelReason = cancelReason; }
    public void setToken(String token) { this.token = token; }
}
