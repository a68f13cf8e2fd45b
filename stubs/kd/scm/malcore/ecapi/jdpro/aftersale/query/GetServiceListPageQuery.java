// Stand-in for the JD Pro after-sale API client's service-list request (as JD's).
package kd.scm.malcore.ecapi.jdpro.aftersale.query;

public class GetServiceListPageQuery extends kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceListPageQuery {
}
