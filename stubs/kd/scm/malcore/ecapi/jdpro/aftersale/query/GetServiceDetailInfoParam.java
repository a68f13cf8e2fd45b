// Stand-in for the JD Pro after-sale API client's service-detail parameters (as JD's).
package kd.scm.malcore.ecapi.jdpro.aftersale.query;

public class GetServiceDetailInfoParam extends kd.scm.malcore.ecapi.jd.aftersale.query.GetServiceDetailInfoParam {
}
