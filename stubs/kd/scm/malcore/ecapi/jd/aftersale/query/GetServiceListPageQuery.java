// Stand-in for the JD after-sale API client's service-list request.
package kd.scm.malcore.ecapi.jd.aftersale.query;

public class GetServiceListPageQuery {
    private GetServiceListPageParam param;

    public GetServiceListPageParam getParam() { return param; }
    public void setParam(GetServiceListPageParam param) { this.param = param; }
}
