/*
 * Carries one page request for a platform's reconciliation orders. Platform, date range, page
 * number and page size are fixed at construction, and only the order item status can be changed
 * later through its setter.
 */
package kd.scm.common.ecapi.entity;

/**
 * 电商对账订单查询参数：平台、日期范围（yyyy-MM-dd）与分页
 */
public class CheckOrderGroupParam {

    private final String platform;
    private final String startDate;
    private final String endDate;
    private final String pageNo;
    private final String pageSize;
    private String orderItemStatus;

    /**
     * @param conditions 平台各自的其它筛选条件（依次四项，未用的传空串）
     */
    public CheckOrderGroupParam(String platform, String startDate, String endDate, String pageNo, String pageSize,
            String... conditions) {
        // Page number and size are Strings, so the caller formats them, e.g. "1" and "50"; the
        // conditions varargs may be empty.
        this.platform = platform;
        this.startDate = startDate;
        this.endDate = endDate;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public String getPlatform() {
        return platform;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getOrderItemStatus() {
        return orderItemStatus;
    }

    public void setOrderItemStatus(String orderItemStatus) {
        this.orderItemStatus = orderItemStatus;
    }
}
