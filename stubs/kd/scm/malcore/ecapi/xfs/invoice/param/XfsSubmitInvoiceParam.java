// Stand-in for the XFS API client's invoice application (keyed by chnApplyNo).
package kd.scm.malcore.ecapi.xfs.invoice.param;

import java.math.BigDecimal;
import java.util.List;

import kd.scm.malcore.ecapi.xfs.invoice.bo.InvoiceInfo;
import kd.scm.malcore.ecapi.xfs.invoice.bo.OrderInfo;
import kd.scm.malcore.ecapi.xfs.invoice.bo.ReceiverInfo;

public class XfsSubmitInvoiceParam {
    private String chnApplyNo, invoiceRemark;
    private int currentOrderNum, currentBatch, totalBatch, totalOrderNum;
    private BigDecimal currentBatchAmount, currentBatchNakedAmount, totalBatchAmount, totalBatchNakedAmount;
    private InvoiceInfo invoiceInfo;
    private ReceiverInfo receiverInfo;
    private List<OrderInfo> orderInfos;

    public String getChnApplyNo() { return chnApplyNo; }
    public void setChnApplyNo(String chnApplyNo) { this.chnApplyNo = chnApplyNo; }
    public void setCurrentOrderNum(int currentOrderNum) { this.currentOrderNum = currentOrderNum; }
    public void setCurrentBatch(int currentBatch) { this.currentBatch = currentBatch; }
    public void setCurrentBatchAmount(BigDecimal currentBatchAmount) { this.currentBatchAmount = currentBatchAmount; }
    public void setCurrentBatchNakedAmount(BigDecimal currentBatchNakedAmount) { this.currentBatchNakedAmount = currentBatchNakedAmount; }
    public void setTotalBatch(int totalBatch) { this.totalBatch = totalBatch; }
    public void setTotalOrderNum(int totalOrderNum) { this.totalOrderNum = totalOrderNum; }
    public void setTotalBatchAmount(BigDecimal totalBatchAmount) { this.totalBatchAmount = totalBatchAmount; }
    public void setTotalBatchNakedAmount(BigDecimal totalBatchNakedAmount) { this.totalBatchNakedAmount = totalBatchNakedAmount; }
    public InvoiceInfo getInvoiceInfo() { return invoiceInfo; }
    public void setInvoiceInfo(InvoiceInfo invoiceInfo) { this.invoiceInfo = invoiceInfo; }
    public void setReceiverInfo(ReceiverInfo receiverInfo) { this.receiverInfo = receiverInfo; }
    public void setInvoiceRemark(String invoiceRemark) { this.invoiceRemark = invoiceRemark; }
    public List<OrderInfo> getOrderInfos() { return orderInfos; }
    public void setOrderInfos(List<OrderInfo> orderInfos) { this.orderInfos = orderInfos; }
}
