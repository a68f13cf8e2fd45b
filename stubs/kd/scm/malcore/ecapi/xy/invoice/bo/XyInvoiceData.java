// Stand-in for an invoice as the XY invoice API returns it.
package kd.scm.malcore.ecapi.xy.invoice.bo;

import java.math.BigDecimal;

import kd.scm.common.util.DateUtil;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Invoice;

public class XyInvoiceData {
    private final String invoiceId, invoiceCode, invoiceDate, fileUrl, invoiceTaxRate;
    private final BigDecimal invoiceAmount, invoiceNakedAmount, invoiceTaxAmount;

    public XyInvoiceData(Invoice invoice) {
        this.invoiceId = invoice.invoiceId;
        this.invoiceCode = invoice.invoiceCode;
        this.invoiceDate = DateUtil.date2str(invoice.date, "yyyy-MM-dd HH:mm:ss");
        this.fileUrl = invoice.fileUrl;
        this.invoiceTaxRate = invoice.taxRate.toPlainString();
        this.invoiceAmount = invoice.amount;
        this.invoiceNakedAmount = invoice.nakedAmount;
        this.invoiceTaxAmount = invoice.taxAmount;
    }

    public String getInvoiceId() { return invoiceId; }
    public String getInvoiceCode() { return invoiceCode; }
    public String getInvoiceDate() { return invoiceDate; }
    public String getFileUrl() { return fileUrl; }
    public String getInvoiceTaxRate() { return invoiceTaxRate; }
    public BigDecimal getInvoiceAmount() { return invoiceAmount; }
    public BigDecimal getInvoiceNakedAmount() { return invoiceNakedAmount; }
    public BigDecimal getInvoiceTaxAmount() { return invoiceTaxAmount; }
}
