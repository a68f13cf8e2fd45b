// Stand-in for the JD Pro API client's invoice-query request (same fields as JD's).
package kd.scm.malcore.ecapi.jdpro.invoice.query;

import kd.scm.malcore.ecapi.jd.invoice.param.JdQueryInvoiceParam;

public class JdProQueryInvoiceParam extends JdQueryInvoiceParam {
}
