// Stand-in for an invoice as the CG invoice API returns it.
package kd.scm.malcore.ecapi.cg.invoice.bo;

import java.math.BigDecimal;

import kd.scm.common.util.DateUtil;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Invoice;

public class CgInvoiceData {
    private final String invoice_num, invoice_code, invoice_date;
    private final String[] invoice_urls;
    private final BigDecimal invoice_amount, invoice_naked_amount, invoice_tax_amount, invoice_tax_rate;

    public CgInvoiceData(Invoice invoice) {
        this.invoice_num = invoice.invoiceId;
        this.invoice_code = invoice.invoiceCode;
        this.invoice_date = DateUtil.date2str(invoice.date, "yyyy-MM-dd HH:mm:ss");
        this.invoice_urls = new String[]{invoice.fileUrl};
        this.invoice_amount = invoice.amount;
        this.invoice_naked_amount = invoice.nakedAmount;
        this.invoice_tax_amount = invoice.taxAmount;
        this.invoice_tax_rate = invoice.taxRate;
    }

    public String getInvoice_num() { return invoice_num; }
    public String getInvoice_code() { return invoice_code; }
    public String getInvoice_date() { return invoice_date; }
    public String[] getInvoice_urls() { return invoice_urls; }
    public BigDecimal getInvoice_amount() { return invoice_amount; }
    public BigDecimal getInvoice_naked_amount() { return invoice_naked_amount; }
    public BigDecimal getInvoice_tax_amount() { return invoice_tax_amount; }
    public BigDecimal getInvoice_tax_rate() { return invoice_tax_rate; }
}
