// Stand-in for a JD after-sale service as the service list returns it.
package kd.scm.malcore.ecapi.jd.aftersale.bo;

import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.AfterSale;

public class AfsServicebyCustomerPin {
    private final Long afsServiceId, orderId;
    private final String wareId, wareName;
    private final Integer afsServiceStep;

    /** 客户期望 10：退货；环节 10 处理中，20 审核不通过，70 完成 */
    public AfsServicebyCustomerPin(AfterSale afs) {
        this.afsServiceId = Long.valueOf(afs.id);
        this.orderId = Long.valueOf(afs.orderId);
        this.wareId = afs.sku;
        this.wareName = afs.name;
        this.afsServiceStep = afs.state == EcPlatformStandIn.DONE ? 70 : afs.state == EcPlatformStandIn.REFUSED ? 20 : 10;
    }

    public Long getAfsServiceId() { return afsServiceId; }
    public Long getOrderId() { return orderId; }
    public String getWareId() { return wareId; }
    public String getWareName() { return wareName; }
    public Integer getCustomerExpect() { return 10; }
    public Integer getAfsServiceStep() { return afsServiceStep; }
}
