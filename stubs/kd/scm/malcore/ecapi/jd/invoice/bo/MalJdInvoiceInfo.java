// Stand-in for an invoice as the JD invoice API returns it (state "2": issued).
package kd.scm.malcore.ecapi.jd.invoice.bo;

import java.math.BigDecimal;
import java.util.Date;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Invoice;

public class MalJdInvoiceInfo {
    private final String markId, invoiceId, invoiceCode, fileUrl;
    private final Date invoiceDate;
    private final BigDecimal invoiceAmount, invoiceNakedAmount, invoiceTaxAmount, invoiceTaxRate;

    public MalJdInvoiceInfo(String markId, Invoice invoice) {
        this.markId = markId;
        this.invoiceId = invoice.invoiceId;
        this.invoiceCode = invoice.invoiceCode;
        this.fileUrl = invoice.fileUrl;
        this.invoiceDate = invoice.date;
        this.invoiceAmount = invoice.amount;
        this.invoiceNakedAmount = invoice.nakedAmount;
        this.invoiceTaxAmount = invoice.taxAmount;
        this.invoiceTaxRate = invoice.taxRate;
    }

    public String getMarkId() { return markId; }
    public String getInvoiceId() { return invoiceId; }
    public String getInvoiceCode() { return invoiceCode; }
    public String getFileUrl() { return fileUrl; }
    public Date getInvoiceDate() { return invoiceDate; }
    public String getInvoiceState() { return "2"; }
    public BigDecimal getInvoiceAmount() { return invoiceAmount; }
    public BigDecimal getInvoiceNakedAmount() { return invoiceNakedAmount; }
    public BigDecimal getInvoiceTaxAmount() { return invoiceTaxAmount; }
    public BigDecimal getInvoiceTaxRate() { return invoiceTaxRate; }
}
