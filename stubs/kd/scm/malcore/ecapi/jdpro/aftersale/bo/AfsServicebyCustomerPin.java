// Stand-in for a JD Pro after-sale service as the service list returns it (as JD's).
package kd.scm.malcore.ecapi.jdpro.aftersale.bo;

import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class AfsServicebyCustomerPin extends kd.scm.malcore.ecapi.jd.aftersale.bo.AfsServicebyCustomerPin {

    public AfsServicebyCustomerPin(AfterSale afs) {
        super(afs);
    }
}
