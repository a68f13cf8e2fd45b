// Stand-in for a page of the JD Pro after-sale service list.
package kd.scm.malcore.ecapi.jdpro.aftersale.bo;

import java.util.List;

public class AfsServicebyCustomerPinPage {
    private final List<AfsServicebyCustomerPin> serviceInfoList;
    private final int pageIndex;
    /** 总页数 */
    private final int pageNum;

    public AfsServicebyCustomerPinPage(List<AfsServicebyCustomerPin> serviceInfoList, int pageIndex, int pageNum) {
        this.serviceInfoList = serviceInfoList;
        this.pageIndex = pageIndex;
        this.pageNum = pageNum;
    }

    public List<AfsServicebyCustomerPin> getServiceInfoList() { return serviceInfoList; }
    public int getPageIndex() { return pageIndex; }
    public int getPageNum() { return pageNum; }
}
