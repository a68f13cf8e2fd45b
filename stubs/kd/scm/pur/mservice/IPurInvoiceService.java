// Stand-in for the pur app's invoice service: applies EC invoice-state messages to its purchase invoices (pur_invoice).
package kd.scm.pur.mservice;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IPurInvoiceService {

    /**
     * Per message {markId: {source, status, msg, markId}}: the invoices of that mark id and platform get the invoice
     * state mapped from the platform's status (pbd_emalstatus, status type "3"; kept when unmapped) and the message.
     */
    public void updateEcInvoice(Map<String, Map<String, String>> paramMap) {
        for (Map.Entry<String, Map<String, String>> entry : paramMap.entrySet()) {
            String source = entry.getValue().get("source");
            DynamicObject status = QueryServiceHelper.queryOne("pbd_emalstatus", "number", new QFilter("statustypenumber", "=", "3")
                    .and("emaltype", "=", source).and("emalstatusnumber", "=", entry.getValue().get("status")).toArray());
            DynamicObject[] invoices = BusinessDataServiceHelper.load("pur_invoice", "ecinvoicestate,ecinvoiceresult",
                    new QFilter("markid", "=", entry.getKey()).and("platform", "=", source).toArray());
            for (DynamicObject invoice : invoices) {
                if (status != null) {
                    invoice.set("ecinvoicestate", status.getString("number"));
                }
                invoice.set("ecinvoiceresult", entry.getValue().get("msg"));
            }
            SaveServiceHelper.save(invoices);
        }
    }
}
