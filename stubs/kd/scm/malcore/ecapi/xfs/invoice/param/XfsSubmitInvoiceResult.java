// Stand-in for the XFS invoice API's answer to an accepted application (no data).
package kd.scm.malcore.ecapi.xfs.invoice.param;

public class XfsSubmitInvoiceResult {
}
