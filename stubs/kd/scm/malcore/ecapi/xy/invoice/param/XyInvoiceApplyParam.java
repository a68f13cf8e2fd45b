// Stand-in for the XY API client's invoice application.
package kd.scm.malcore.ecapi.xy.invoice.param;

import java.math.BigDecimal;

public class XyInvoiceApplyParam {
    private String markId, settlementId, invoiceDate, title, enterpriseTaxpayer, billToer, billToContact, billToAddress,
            billToParty, address, tel, bank, account;
    private String[] supplierOrder;
    private int invoiceType, billToProvince, billToCity, billToCounty, billToTown;
    private BigDecimal invoicePrice;

    public String getMarkId() { return markId; }
    public void setMarkId(String markId) { this.markId = markId; }
    public String[] getSupplierOrder() { return supplierOrder; }
    public void setSupplierOrder(String[] supplierOrder) { this.supplierOrder = supplierOrder; }
    public void setSettlementId(String settlementId) { this.settlementId = settlementId; }
    public int getInvoiceType() { return invoiceType; }
    public void setInvoiceType(int invoiceType) { this.invoiceType = invoiceType; }
    public void setInvoiceDate(String invoiceDate) { this.invoiceDate = invoiceDate; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setEnterpriseTaxpayer(String enterpriseTaxpayer) { this.enterpriseTaxpayer = enterpriseTaxpayer; }
    public void setBillToer(String billToer) { this.billToer = billToer; }
    public void setBillToContact(String billToContact) { this.billToContact = billToContact; }
    public void setBillToAddress(String billToAddress) { this.billToAddress = billToAddress; }
    public void setBillToParty(String billToParty) { this.billToParty = billToParty; }
    public void setInvoicePrice(BigDecimal invoicePrice) { this.invoicePrice = invoicePrice; }
    public void setAddress(String address) { this.address = address; }
    public void setTel(String tel) { this.tel = tel; }
    public void setBank(String bank) { this.bank = bank; }
    public void setAccount(String account) { this.account = account; }
    public void setBillToProvince(int billToProvince) { this.billToProvince = billToProvince; }
    public void setBillToCity(int billToCity) { this.billToCity = billToCity; }
    public void setBillToCounty(int billToCounty) { this.billToCounty = billToCounty; }
    public void setBillToTown(int billToTown) { this.billToTown = billToTown; }
}
