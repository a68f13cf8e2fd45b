// Stand-in for an XFS refund order (flag 50: refunded, 60: refused, 10: in progress).
package kd.scm.malcore.ecapi.xfs.aftersale.bo;

import java.util.ArrayList;
import java.util.List;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class XfsRefundOrder {
    private final int flag;
    private final List<AfsOrderProductInfoList> afsOrderProductInfoList = new ArrayList<>();

    public XfsRefundOrder(AfterSale afs) {
        this.flag = afs.state == EcPlatformStandIn.DONE ? 50 : afs.state == EcPlatformStandIn.REFUSED ? 60 : 10;
        afsOrderProductInfoList.add(new AfsOrderProductInfoList(afs));
    }

    public int getFlag() { return flag; }
    public List<AfsOrderProductInfoList> getAfsOrderProductInfoList() { return afsOrderProductInfoList; }
}
