// Stand-in for an order of an XFS invoice application.
package kd.scm.malcore.ecapi.xfs.invoice.bo;

import java.math.BigDecimal;

public class OrderInfo {
    private String orderNo;
    private BigDecimal amount;

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
}
