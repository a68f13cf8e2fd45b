// Stand-in for a page of the ZKH statement order list.
package kd.scm.malcore.ecapi.zkh.statement.bo;

import java.util.List;

public class OrderListResult {
    private final List<ZkhOrderCheckOrder> orders;
    private final int totalPage;

    public OrderListResult(List<ZkhOrderCheckOrder> orders, int totalPage) {
        this.orders = orders;
        this.totalPage = totalPage;
    }

    public List<ZkhOrderCheckOrder> getOrders() { return orders; }
    public int getTotalPage() { return totalPage; }
}
