// Stand-in for an XY after-sale service order (expect 10: return; step 10 in progress, 20 refused, 60 done).
package kd.scm.malcore.ecapi.xy.serviceorder.bo;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class XyServiceOrder {
    private final int serviceStep;

    public XyServiceOrder(AfterSale afs) {
        this.serviceStep = afs.state == EcPlatformStandIn.DONE ? 60 : afs.state == EcPlatformStandIn.REFUSED ? 20 : 10;
    }

    public int getCustomerExpect() { return 10; }
    public int getServiceStep() { return serviceStep; }
}
