// Stand-in for the JD after-sale service-list parameters (order, page).
package kd.scm.malcore.ecapi.jd.aftersale.query;

public class GetServiceListPageParam {
    private Long jdOrderId;
    private int pageIndex, pageSize;

    public Long getJdOrderId() { return jdOrderId; }
    public void setJdOrderId(Long jdOrderId) { this.jdOrderId = jdOrderId; }
    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
}
