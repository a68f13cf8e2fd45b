// Stand-in for an invoice as the JD Pro invoice API returns it (same fields as JD's).
package kd.scm.malcore.ecapi.jdpro.invoice.bo;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Invoice;
import kd.scm.malcore.ecapi.jd.invoice.bo.MalJdInvoiceInfo;

public class MalJdProInvoiceInfo extends MalJdInvoiceInfo {

    public MalJdProInvoiceInfo(String markId, Invoice invoice) {
        super(markId, invoice);
    }
}
