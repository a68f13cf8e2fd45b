// Stand-in for a ZKH after-sale service order (type 1: return; state 1 in progress, 3 refused, 5 done).
package kd.scm.malcore.ecapi.zkh.serviceorder.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class ZkhServiceOrder {
    private final String state;
    private final List<ZKHServiceOrderDetailDTO> detail = new ArrayList<>();

    public ZkhServiceOrder(AfterSale afs) {
        this.state = afs.state == EcPlatformStandIn.DONE ? "5" : afs.state == EcPlatformStandIn.REFUSED ? "3" : "1";
        detail.add(new ZKHServiceOrderDetailDTO(afs));
    }

    public String getServiceType() { return "1"; }
    public String getState() { return state; }
    public List<ZKHServiceOrderDetailDTO> getDetail() { return detail; }
}
