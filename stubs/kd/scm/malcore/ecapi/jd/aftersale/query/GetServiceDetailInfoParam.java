// Stand-in for the JD after-sale service-detail parameters.
package kd.scm.malcore.ecapi.jd.aftersale.query;

import java.util.List;

public class GetServiceDetailInfoParam {
    private Long afsServiceId;
    private List<Integer> appendInfoSteps;

    public Long getAfsServiceId() { return afsServiceId; }
    public void setAfsServiceId(Long afsServiceId) { this.afsServiceId = afsServiceId; }
    public void setAppendInfoSteps(List<Integer> appendInfoSteps) { this.appendInfoSteps = appendInfoSteps; }
}
