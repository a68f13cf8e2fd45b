// Stand-in for the invoice part of an XFS invoice application.
package kd.scm.malcore.ecapi.xfs.invoice.bo;

public class InvoiceInfo {
    private int invoiceType, content;
    private String invoiceTitle, itins, bank, account, address, phone;

    public int getInvoiceType() { return invoiceType; }
    public void setInvoiceType(int invoiceType) { this.invoiceType = invoiceType; }
    public String getInvoiceTitle() { return invoiceTitle; }
    public void setInvoiceTitle(String invoiceTitle) { this.invoiceTitle = invoiceTitle; }
    public void setContent(int content) { this.content = content; }
    public void setItins(String itins) { this.itins = itins; }
    public void setBank(String bank) { this.bank = bank; }
    public void setAccount(String account) { this.account = account; }
    public void setAddress(String address) { this.address = address; }
    public void setPhone(String phone) { this.phone = phone; }
}
