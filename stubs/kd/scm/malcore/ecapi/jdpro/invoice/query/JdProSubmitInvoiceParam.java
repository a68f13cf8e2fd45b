// Stand-in for the JD Pro API client's invoice-submit request (same fields as JD's).
package kd.scm.malcore.ecapi.jdpro.invoice.query;

import kd.scm.malcore.ecapi.jd.invoice.param.JdSubmitInvoiceParam;

public class JdProSubmitInvoiceParam extends JdSubmitInvoiceParam {
}
