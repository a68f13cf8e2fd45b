// Stand-in for a page of the JD Pro after-sale service list.
package kd.scm.malcore.ecapi.jdpro.aftersale.bo;

import java.util.List;

public class AfsServicebyCustomerPinPage {
    private final List<AfsServicebyCustomerPin> serviceInfoList;
    private final int pageIndex;

    public AfsServicebyCustomerPinPage(List<AfsServicebyCustomerPin> serviceInfoList, int pageIndex) {
        this.serviceInfoList = serviceInfoList;
        this.pageIndex = pageIndex;
    }

    public List<AfsServicebyCustomerPin> getServiceInfoList() { return serviceInfoList; }
    public int getPageIndex() { return pageIndex; }
}
