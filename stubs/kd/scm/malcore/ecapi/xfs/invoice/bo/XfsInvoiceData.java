// Stand-in for an invoice as the XFS invoice API returns it.
package kd.scm.malcore.ecapi.xfs.invoice.bo;

import java.math.BigDecimal;

import kd.scm.common.util.DateUtil;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Invoice;

public class XfsInvoiceData {
    private final String invoiceId, invoiceCode, invoiceDate, invoiceFileUrl;
    private final BigDecimal invoiceAmount, invoiceNakedAmount, invoiceTaxAmount, invoiceTaxRate;

    public XfsInvoiceData(Invoice invoice) {
        this.invoiceId = invoice.invoiceId;
        this.invoiceCode = invoice.invoiceCode;
        this.invoiceDate = DateUtil.date2str(invoice.date, "yyyy-MM-dd HH:mm:ss");
        this.invoiceFileUrl = invoice.fileUrl;
        this.invoiceAmount = invoice.amount;
        this.invoiceNakedAmount = invoice.nakedAmount;
        this.invoiceTaxAmount = invoice.taxAmount;
        this.invoiceTaxRate = invoice.taxRate;
    }

    public String getInvoiceId() { return invoiceId; }
    public String getInvoiceCode() { return invoiceCode; }
    public String getInvoiceDate() { return invoiceDate; }
    public String getInvoiceFileUrl() { return invoiceFileUrl; }
    public BigDecimal getInvoiceAmount() { return invoiceAmount; }
    public BigDecimal getInvoiceNakedAmount() { return invoiceNakedAmount; }
    public BigDecimal getInvoiceTaxAmount() { return invoiceTaxAmount; }
    public BigDecimal getInvoiceTaxRate() { return invoiceTaxRate; }
}
