/*
 * Pairs an organization id with an administrative division info as one mutable value. It has no
 * logic and does not override equals or hashCode, so two instances with the same values count as
 * different keys in a set or map.
 */
package kd.scm.mal.domain.model.goods;

import kd.scm.malcore.domain.MalAdminDivisionInfo;

/**
 * 商品销售维度信息
 * 
 */
public class MalGoodsSaleDimension {

    private Long orgId; // 组织业务单元id

    private MalAdminDivisionInfo malAdminDivisionInfo; // 行政区划信息

    /**
     * Either argument may be null; nothing is checked.
     */
    public MalGoodsSaleDimension(Long orgId, MalAdminDivisionInfo malAdminDivisionInfo) {
        this.orgId = orgId;
        this.malAdminDivisionInfo = malAdminDivisionInfo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public MalAdminDivisionInfo getMalAdminDivisionInfo() {
        return malAdminDivisionInfo;
    }

    public void setMalAdminDivisionInfo(MalAdminDivisionInfo malAdminDivisionInfo) {
        this.malAdminDivisionInfo = malAdminDivisionInfo;
    }

}
