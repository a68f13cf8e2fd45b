/*
 * Saves mall orders with a given status and ERP source lines, then checks the MalOrder queries by
 * source bill id and by source entry id against the bill numbers they return.
 */
package kd.scm.mal.domain.model.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;

public class MalOrderTest extends MalTestCase {

    /**
     * The bill number joins the source bill and the status, so orders in one test stay distinct
     * while that pair differs. Each source entry id becomes one line carrying the same source bill
     * id.
     */
    private static String order(String status, String srcBillId, String... srcEntryIds) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("mal_order");
        order.set("billno", "MO-" + srcBillId + status);
        order.set("billstatus", status);
        for (String entryId : srcEntryIds) {
            DynamicObject line = order.getDynamicObjectCollection("entryentity").addNew();
            line.set("erpsourceid", srcBillId);
            line.set("erpsourceentryid", entryId);
        }
        SaveServiceHelper.save(new DynamicObject[] {order});
        return order.getString("billno");
    }

    private static Set<String> billnos(Iterable<DynamicObject> rows) {
        // The TreeSet merges repeated bill numbers, since an order with several matching lines can
        // appear in more than one row.
        Set<String> res = new TreeSet<>();
        rows.forEach(row -> res.add(row.getString("billno")));
        return res;
    }

    @Test
    public void findsMallOrdersByErpSourceBillAndOpenOrdersByEntry() {
        String draft = order("A", "P1", "E1", "E2"), audited = order("C", "P1", "E3"), other = order("B", "P2", "E4");
        // P1 matches the draft's two lines and the audited order's line. After merging, two bill
        // numbers remain, and the P2 order is excluded.
        assertEquals(new TreeSet<>(Arrays.asList(draft, audited)), billnos(MalOrder.queryMalOrderBySrcBillIds(Collections.singleton("P1"))));
        // E3 belongs to the audited order (status C), which is not returned. E1 and E4 hit the
        // orders with status A and B.
        assertEquals(new TreeSet<>(Arrays.asList(draft, other)),
                billnos(MalOrder.queryMalOrderBySrcEntryIdsOnOrder(new HashSet<>(Arrays.asList("E1", "E3", "E4")))));
        assertTrue(MalOrder.queryMalOrderBySrcBillIds(Collections.emptySet()).isEmpty());
    }
}
