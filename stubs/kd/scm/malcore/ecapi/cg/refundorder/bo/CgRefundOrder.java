// Stand-in for a CG refund order (apply status 1: refunded, 2: refused, 0: in progress).
package kd.scm.malcore.ecapi.cg.refundorder.bo;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class CgRefundOrder {
    private final String apply_status;

    public CgRefundOrder(AfterSale afs) {
        this.apply_status = afs.state == EcPlatformStandIn.DONE ? "1" : afs.state == EcPlatformStandIn.REFUSED ? "2" : "0";
    }

    public String getApply_status() { return apply_status; }
}
