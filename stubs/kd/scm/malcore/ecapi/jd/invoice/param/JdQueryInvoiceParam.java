// Stand-in for the JD API client's invoice-query request.
package kd.scm.malcore.ecapi.jd.invoice.param;

public class JdQueryInvoiceParam {
    private String markId, token;

    public String getMarkId() { return markId; }
    public void setMarkId(String markId) { this.markId = markId; }
    public void setToken(String token) { this.token = token; }
}
