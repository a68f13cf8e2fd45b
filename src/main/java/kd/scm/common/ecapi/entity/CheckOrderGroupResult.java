/*
 * Holds one page of reconciliation orders with the total page count; totalPage is a String, so a
 * caller paging through results must parse it and handle null.
 */
package kd.scm.common.ecapi.entity;

import java.util.List;

/**
 * 电商对账订单分页结果
 */
public class CheckOrderGroupResult {

    private List<CheckOrder> orders;
    private String totalPage;

    public List<CheckOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<CheckOrder> orders) {
        this.orders = orders;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }
}
