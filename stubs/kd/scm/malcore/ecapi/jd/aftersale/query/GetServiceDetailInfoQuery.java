// Stand-in for the JD after-sale API client's service-detail request.
package kd.scm.malcore.ecapi.jd.aftersale.query;

public class GetServiceDetailInfoQuery {
    private GetServiceDetailInfoParam param;

    public GetServiceDetailInfoParam getParam() { return param; }
    public void setParam(GetServiceDetailInfoParam param) { this.param = param; }
}
