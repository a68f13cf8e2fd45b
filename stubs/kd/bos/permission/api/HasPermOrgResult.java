// Stand-in for the host platform's permitted-org result: all orgs, or the listed ones.
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {
    private final boolean allOrgs;
    private final List<Long> orgIds;

    public HasPermOrgResult(boolean allOrgs, List<Long> orgIds) {
        this.allOrgs = allOrgs;
        this.orgIds = orgIds;
    }

    public boolean hasAllOrgPerm() {
        return allOrgs;
    }

    public List<Long> getHasPermOrgs() {
        return orgIds;
    }
}
