// Stand-in for the JD Pro after-sale API client's service-list parameters (as JD's).
package kd.scm.malcore.ecapi.jdpro.aftersale.query;

public class GetServiceListPageParam extends kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceListPageParam {
}
