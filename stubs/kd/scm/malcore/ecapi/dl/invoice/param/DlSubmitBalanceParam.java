// Stand-in for the DL API client's invoice (balance) application, keyed by balanceId.
package kd.scm.malcore.ecapi.dl.invoice.param;

import java.math.BigDecimal;

public class DlSubmitBalanceParam {
    private String balanceId, balanceOrderDetail, invoiceContent, invoiceTitle, invoiceTelephone, invoiceBankNo,
            invoiceBankName, invoiceAddress, billToPart, billToer, billToMobile, billToAddress, companyName,
            billToEmial, invoiceRemark, invoiceIdNo, billToProvince, billToCity, billToCounty;
    private int markOrderNum, invoiceType;
    private BigDecimal balanceNakedPrice, balanceTaxPrice, balancePrice;

    public String getBalanceId() { return balanceId; }
    public void setBalanceId(String balanceId) { this.balanceId = balanceId; }
    public String getBalanceOrderDetail() { return balanceOrderDetail; }
    public void setBalanceOrderDetail(String balanceOrderDetail) { this.balanceOrderDetail = balanceOrderDetail; }
    public void setMarkOrderNum(int markOrderNum) { this.markOrderNum = markOrderNum; }
    public void setBalanceNakedPrice(BigDecimal balanceNakedPrice) { this.balanceNakedPrice = balanceNakedPrice; }
    public void setBalanceTaxPrice(BigDecimal balanceTaxPrice) { this.balanceTaxPrice = balanceTaxPrice; }
    public void setBalancePrice(BigDecimal balancePrice) { this.balancePrice = balancePrice; }
    public int getInvoiceType() { return invoiceType; }
    public void setInvoiceType(int invoiceType) { this.invoiceType = invoiceType; }
    public void setInvoiceContent(String invoiceContent) { this.invoiceContent = invoiceContent; }
    public String getInvoiceTitle() { return invoiceTitle; }
    public void setInvoiceTitle(String invoiceTitle) { this.invoiceTitle = invoiceTitle; }
    public void setInvoiceTelephone(String invoiceTelephone) { this.invoiceTelephone = invoiceTelephone; }
    public void setInvoiceBankNo(String invoiceBankNo) { this.invoiceBankNo = invoiceBankNo; }
    public void setInvoiceBankName(String invoiceBankName) { this.invoiceBankName = invoiceBankName; }
    public void setInvoiceAddress(String invoiceAddress) { this.invoiceAddress = invoiceAddress; }
    public void setBillToPart(String billToPart) { this.billToPart = billToPart; }
    public void setBillToer(String billToer) { this.billToer = billToer; }
    public void setBillToMobile(String billToMobile) { this.billToMobile = billToMobile; }
    public void setBillToAddress(String billToAddress) { this.billToAddress = billToAddress; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public void setBillToEmial(String billToEmial) { this.billToEmial = billToEmial; }
    public void setInvoiceRemark(String invoiceRemark) { this.invoiceRemark = invoiceRemark; }
    public void setInvoiceIdNo(String invoiceIdNo) { this.invoiceIdNo = invoiceIdNo; }
    public void setBillToProvince(String billToProvince) { this.billToProvince = billToProvince; }
    public void setBillToCity(String billToCity) { this.billToCity = billToCity; }
    public void setBillToCounty(String billToCounty) { this.billToCounty = billToCounty; }
}
