// Stand-in for the ZKH statement API client's order-list request (dates yyyy-MM-dd, page from 1).
package kd.scm.malcore.ecapi.zkh.statement.query;

public class OrderListQuery {
    private int page, size, status;
    private String startDate, endDate;

    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public void setStatus(int status) { this.status = status; }
}
