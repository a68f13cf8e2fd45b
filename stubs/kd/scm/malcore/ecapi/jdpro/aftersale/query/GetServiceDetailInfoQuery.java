// Stand-in for the JD Pro after-sale API client's service-detail request (as JD's).
package kd.scm.malcore.ecapi.jdpro.aftersale.query;

public class GetServiceDetailInfoQuery extends kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceDetailInfoQuery {
}
