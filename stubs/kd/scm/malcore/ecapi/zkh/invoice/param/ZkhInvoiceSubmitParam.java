// Stand-in for the ZKH API client's invoice application.
package kd.scm.malcore.ecapi.zkh.invoice.param;

import java.math.BigDecimal;
import java.util.List;

import kd.scm.malcore.ecapi.zkh.invoice.bo.Region;
import kd.scm.malcore.ecapi.zkh.invoice.bo.SupplierOrder;

public class ZkhInvoiceSubmitParam {
    private String markId, settlementId, title, enterpriseTaxpayer, bank, account, tel, address, billToParty, billToer,
            billToContact, remark, content, invoiceDate, billToAddress;
    private List<SupplierOrder> supplierOrderList;
    private int invoiceType;
    private BigDecimal invoicePrice, invoiceNakedPrice, invoiceTaxPrice;
    private Region billToRegion;

    public String getMarkId() { return markId; }
    public void setMarkId(String markId) { this.markId = markId; }
    public void setSettlementId(String settlementId) { this.settlementId = settlementId; }
    public List<SupplierOrder> getSupplierOrderList() { return supplierOrderList; }
    public void setSupplierOrderList(List<SupplierOrder> supplierOrderList) { this.supplierOrderList = supplierOrderList; }
    public int getInvoiceType() { return invoiceType; }
    public void setInvoiceType(int invoiceType) { this.invoiceType = invoiceType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setEnterpriseTaxpayer(String enterpriseTaxpayer) { this.enterpriseTaxpayer = enterpriseTaxpayer; }
    public void setBank(String bank) { this.bank = bank; }
    public void setAccount(String account) { this.account = account; }
    public void setTel(String tel) { this.tel = tel; }
    public void setAddress(String address) { this.address = address; }
    public void setInvoicePrice(BigDecimal invoicePrice) { this.invoicePrice = invoicePrice; }
    public void setInvoiceNakedPrice(BigDecimal invoiceNakedPrice) { this.invoiceNakedPrice = invoiceNakedPrice; }
    public void setInvoiceTaxPrice(BigDecimal invoiceTaxPrice) { this.invoiceTaxPrice = invoiceTaxPrice; }
    public void setBillToParty(String billToParty) { this.billToParty = billToParty; }
    public void setBillToer(String billToer) { this.billToer = billToer; }
    public void setBillToContact(String billToContact) { this.billToContact = billToContact; }
    public void setBillToRegion(Region billToRegion) { this.billToRegion = billToRegion; }
    public void setRemark(String remark) { this.remark = remark; }
    public void setContent(String content) { this.content = content; }
    public void setInvoiceDate(String invoiceDate) { this.invoiceDate = invoiceDate; }
    public void setBillToAddress(String billToAddress) { this.billToAddress = billToAddress; }
}
