/*
 * Plain mutable holder for the inputs of an add-compare request: a map of goods id lists keyed by
 * Long, plus the operating user, org and admin division ids, all null until set.
 */
package kd.scm.mal.domain.model.compare;

import java.util.List;
import java.util.Map;

public class MalAddCompareParam {

    /**
     * The setter keeps the caller's map itself, so later changes to that map or its lists show
     * through the getter.
     */
    private Map<Long, List<Long>> goodsMap;
    private Long opUserId;
    private Long orgId;
    private Long adminDivisionId;

    public Map<Long, List<Long>> getGoodsMap() {
        return goodsMap;
    }

    public void setGoodsMap(Map<Long, List<Long>> goodsMap) {
        this.goodsMap = goodsMap;
    }

    public Long getOpUserId() {
        return opUserId;
    }

    public void setOpUserId(Long opUserId) {
        this.opUserId = opUserId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAdminDivisionId() {
        return adminDivisionId;
    }

    public void setAdminDivisionId(Long adminDivisionId) {
        this.adminDivisionId = adminDivisionId;
    }
}
