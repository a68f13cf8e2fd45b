// Stand-in for the JD API client's order-query request.
package kd.scm.malcore.ecapi.jd.order.query;

public class SelectJdOrderQuery {
    private String jdOrderId;

    public String getJdOrderId() { return jdOrderId; }
    public void setJdOrderId(String jdOrderId) { this.jdOrderId = jdOrderId; }
}
