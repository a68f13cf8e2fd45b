// Stand-in for the JD API client's invoice-submit request.
package kd.scm.malcore.ecapi.jd.invoice.param;

import java.math.BigDecimal;

public class JdSubmitInvoiceParam {
    private String markId, supplierOrder, settlementId, invoiceDate, title, enterpriseTaxpayer, billToer, billToContact,
            invoiceEmail, billToAddress, enterpriseRegAddress, enterpriseRegPhone, enterpriseBankName,
            enterpriseBankAccount, invoiceRemark, token;
    private int invoiceType, bizInvoiceContent, invoiceNum, currentBatch, totalBatch;
    private Integer invoiceOrg, billToProvince, billToCity, billToCounty, billToTown;
    private BigDecimal invoicePrice, totalBatchInvoiceAmount, totalBatchInvoiceNakedAmount, totalBatchInvoiceTaxAmount;

    public String getMarkId() { return markId; }
    public void setMarkId(String markId) { this.markId = markId; }
    public String getSupplierOrder() { return supplierOrder; }
    public void setSupplierOrder(String supplierOrder) { this.supplierOrder = supplierOrder; }
    public void setSettlementId(String settlementId) { this.settlementId = settlementId; }
    public int getInvoiceType() { return invoiceType; }
    public void setInvoiceType(int invoiceType) { this.invoiceType = invoiceType; }
    public void setInvoiceOrg(Integer invoiceOrg) { this.invoiceOrg = invoiceOrg; }
    public void setInvoiceDate(String invoiceDate) { this.invoiceDate = invoiceDate; }
    public void setBizInvoiceContent(int bizInvoiceContent) { this.bizInvoiceContent = bizInvoiceContent; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setEnterpriseTaxpayer(String enterpriseTaxpayer) { this.enterpriseTaxpayer = enterpriseTaxpayer; }
    public void setBillToer(String billToer) { this.billToer = billToer; }
    public void setBillToContact(String billToContact) { this.billToContact = billToContact; }
    public void setInvoiceEmail(String invoiceEmail) { this.invoiceEmail = invoiceEmail; }
    public void setBillToProvince(Integer billToProvince) { this.billToProvince = billToProvince; }
    public void setBillToCity(Integer billToCity) { this.billToCity = billToCity; }
    public void setBillToCounty(Integer billToCounty) { this.billToCounty = billToCounty; }
    public void setBillToTown(Integer billToTown) { this.billToTown = billToTown; }
    public void setBillToAddress(String billToAddress) { this.billToAddress = billToAddress; }
    public void setInvoiceNum(int invoiceNum) { this.invoiceNum = invoiceNum; }
    public void setInvoicePrice(BigDecimal invoicePrice) { this.invoicePrice = invoicePrice; }
    public void setCurrentBatch(int currentBatch) { this.currentBatch = currentBatch; }
    public void setTotalBatch(int totalBatch) { this.totalBatch = totalBatch; }
    public void setTotalBatchInvoiceAmount(BigDecimal totalBatchInvoiceAmount) { this.totalBatchInvoiceAmount = totalBatchInvoiceAmount; }
    public void setTotalBatchInvoiceNakedAmount(BigDecimal totalBatchInvoiceNakedAmount) { this.totalBatchInvoiceNakedAmount = totalBatchInvoiceNakedAmount; }
    public void setTotalBatchInvoiceTaxAmount(BigDecimal totalBatchInvoiceTaxAmount) { this.totalBatchInvoiceTaxAmount = totalBatchInvoiceTaxAmount; }
    public void setEnterpriseRegAddress(String enterpriseRegAddress) { this.enterpriseRegAddress = enterpriseRegAddress; }
    public void setEnterpriseRegPhone(String enterpriseRegPhone) { this.enterpriseRegPhone = enterpriseRegPhone; }
    public void setEnterpriseBankName(String enterpriseBankName) { this.enterpriseBankName = enterpriseBankName; }
    public void setEnterpriseBankAccount(String enterpriseBankAccount) { this.enterpriseBankAccount = enterpriseBankAccount; }
    public void setInvoiceRemark(String invoiceRemark) { this.invoiceRemark = invoiceRemark; }
    public void setToken(String token) { this.token = token; }
}
