// Stand-in for an invoice as the DL invoice API returns it (state "2": issued).
package kd.scm.malcore.ecapi.dl.invoice.bo;

import java.math.BigDecimal;
import java.util.Date;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Invoice;

public class DlBalanceData {
    private final String balanceId, invoiceId, invoiceCode;
    private final String[] eInvoiceUrls;
    private final Date invoiceDate;
    private final BigDecimal invoiceAmount, invoiceNakedAmount, invoiceTaxAmount, invoiceTaxRate;

    public DlBalanceData(String balanceId, Invoice invoice) {
        this.balanceId = balanceId;
        this.invoiceId = invoice.invoiceId;
        this.invoiceCode = invoice.invoiceCode;
        this.eInvoiceUrls = new String[]{invoice.fileUrl};
        this.invoiceDate = invoice.date;
        this.invoiceAmount = invoice.amount;
        this.invoiceNakedAmount = invoice.nakedAmount;
        this.invoiceTaxAmount = invoice.taxAmount;
        this.invoiceTaxRate = invoice.taxRate;
    }

    public String getBalanceId() { return balanceId; }
    public String getInvoiceId() { return invoiceId; }
    public String getInvoiceCode() { return invoiceCode; }
    public String[] getEInvoiceUrls() { return eInvoiceUrls; }
    public Date getInvoiceDate() { return invoiceDate; }
    /**
     * Always "2" in this stub, whatever the invoice's state on DL.
     */
    public String getState() { return "2"; }
    public BigDecimal getInvoiceAmount() { return invoiceAmount; }
    public BigDecimal getInvoiceNakedAmount() { return invoiceNakedAmount; }
    public BigDecimal getInvoiceTaxAmount() { return invoiceTaxAmount; }
    public BigDecimal getInvoiceTaxRate() { return invoiceTaxRate; }
}
