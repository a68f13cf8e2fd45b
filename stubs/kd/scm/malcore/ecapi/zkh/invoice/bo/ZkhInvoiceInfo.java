// Stand-in for an invoice as the ZKH invoice API returns it (state "2": issued).
package kd.scm.malcore.ecapi.zkh.invoice.bo;

import java.math.BigDecimal;

import kd.scm.common.util.DateUtil;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Invoice;

public class ZkhInvoiceInfo {
    private final String invoiceId, invoiceCode, invoiceDate, invoiceUrl, invoiceTaxRate;
    private final BigDecimal invoiceAmount, invoiceNakedAmount, invoiceTaxAmount;

    public ZkhInvoiceInfo(Invoice invoice) {
        this.invoiceId = invoice.invoiceId;
        this.invoiceCode = invoice.invoiceCode;
        this.invoiceDate = DateUtil.date2str(invoice.date, "yyyy-MM-dd");
        this.invoiceUrl = invoice.fileUrl;
        this.invoiceTaxRate = invoice.taxRate.toPlainString();
        this.invoiceAmount = invoice.amount;
        this.invoiceNakedAmount = invoice.nakedAmount;
        this.invoiceTaxAmount = invoice.taxAmount;
    }

    public String getInvoiceId() { return invoiceId; }
    public String getInvoiceCode() { return invoiceCode; }
    public String getInvoiceDate() { return invoiceDate; }
    public String getInvoiceUrl() { return invoiceUrl; }
    public String getState() { return "2"; }
    public String getInvoiceTaxRate() { return invoiceTaxRate; }
    public BigDecimal getInvoiceAmount() { return invoiceAmount; }
    public BigDecimal getInvoiceNakedAmount() { return invoiceNakedAmount; }
    public BigDecimal getInvoiceTaxAmount() { return invoiceTaxAmount; }
}
