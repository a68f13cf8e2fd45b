/*
 * Saves one demand-pool plan whose two entries come from one requisition bill, with a box-to-piece
 * conversion for the material. The tests then check MalPlan's queries and instance getters, how
 * joined quantities are updated or reset, and the maximum purchasable quantity. Each test starts
 * from the state set up in plan(), and the later steps inside a test build on the earlier writes.
 */
package kd.scm.mal.domain.model.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.IGetQtyAndJoinQtyService;

public class MalPlanTest extends MalTestCase {

    private long planId;
    private long rcvOrg;

    /** 需求池一单：源单分录 e1 需求 10 箱（1 箱 = 12 个）已关联 3 箱，e2 需求 5 个未关联 */
    @Before
    public void plan() {
        long box = save("bd_measureunits", "name", "箱").getLong("id");
        long piece = save("bd_measureunits", "name", "个").getLong("id");
        long material = save("bd_material", "number", "M1").getLong("id");
        // The conversion 12 / 1 makes one box equal to twelve pieces, which fixes the base
        // quantities asserted later.
        save("bd_measureunitconv", "material", material, "srcunit", box, "desunit", piece, "numerator", new BigDecimal("12"),
                "denominator", BigDecimal.ONE);
        rcvOrg = save("bos_org", "name", "仓库").getLong("id");
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("mal_plan");
        // Each row holds the source entry, unit, required quantity, joined quantity and rate to
        // pieces. For e1 this gives a qty of 7, a reqbaseqty of 120 and a joinbaseqty of 36; for
        // e2, a qty of 5, a reqbaseqty of 5 and a joinbaseqty of 0.
        for (Object[] row : new Object[][] {{"e1", box, 10, 3, 12}, {"e2", piece, 5, 0, 1}}) {
            DynamicObject entry = plan.getDynamicObjectCollection("entryentity").addNew();
            int req = (Integer) row[2];
            int join = (Integer) row[3];
            int rate = (Integer) row[4];
            Object[] values = {"srcentryid", row[0], "unit", row[1], "material", material, "baseunit", piece, "entryreqorg",
                    org.getLong("id"), "entryrcvorg", rcvOrg, "srcbilltype", "pm_requirapplybill", "srcbillid", "100",
                    "reqqty", req, "joinqty", join, "qty", req - join, "reqbaseqty", req * rate, "joinbaseqty", join * rate};
            // Even slots hold field names and odd slots their values.
            for (int i = 0; i < values.length; i += 2) {
                entry.set((String) values[i], values[i + 1]);
            }
        }
        SaveServiceHelper.save(new DynamicObject[] {plan});
        planId = plan.getLong("id");
    }

    private DynamicObject entry(String srcEntryId) {
        return MalPlan.queryMalPlanBySrcEntryIds(Collections.singleton(srcEntryId)).get(0);
    }

    private static void assertQty(String expected, DynamicObject row, String field) {
        assertEquals(field, 0, new BigDecimal(expected).compareTo(row.getBigDecimal("entryentity." + field)));
    }

    @Test
    public void queriesAndModelOfAPlan() {
        // Rows are per entry, so one plan with two entries gives a size of 2, and adding id 1L
        // adds no rows.
        assertEquals(2, MalPlan.queryMalPlanById(planId).size());
        assertEquals(2, MalPlan.queryMalPlanByIds(Arrays.asList(planId, 1L)).size());
        assertEquals("M1", entry("e2").getString("entryentity.material.number"));
        assertEquals(planId, MalPlan.queryMalPlanBySrcEntryId("e1").getLong("id"));
        assertEquals("pm_requirapplybill", MalPlan.getSrcBillTypeBySrcEntryId("e1"));
        // An unknown source entry gives an empty string, not null.
        assertEquals("", MalPlan.getSrcBillTypeBySrcEntryId("none"));

        MalPlan malPlan = MalPlan.instanceOfId(planId);
        assertEquals(Long.valueOf(planId), malPlan.getId());
        assertEquals("100", malPlan.getSrcBillId());
        assertEquals(new HashSet<>(Arrays.asList("e1", "e2")), malPlan.getSrcEntryIds());
        assertEquals(Collections.singleton(org.getLong("id")), malPlan.getEntryReqOrgSetFilterBySrcEntryIds(Collections.singleton("e1")));
        assertEquals(Collections.singleton(rcvOrg), new MalPlan(planId).getEntryRcvOrgSetFilterBySrcEntryIds(Collections.singleton("e1")));
    }

    @Test
    public void updateAddsToJoinedQtyAndResetOverwritesIt() {
        Map<String, BigDecimal> qtyMap = new HashMap<>();
        qtyMap.put("e1", new BigDecimal("2"));
        // Adds 2 to e1's joined quantity: 3 + 2 = 5, and qty = 10 − 5 = 5. In pieces both are 5 ×
        // 12 = 60. e2 is left unchanged.
        MalPlan.batchUpdateJoinQtyAndQty(qtyMap);
        DynamicObject e1 = entry("e1");
        assertQty("5", e1, "joinqty");
        assertQty("5", e1, "qty");
        assertQty("60", e1, "joinbaseqty");
        assertQty("60", e1, "baseqty");
        assertQty("0", entry("e2"), "joinqty");

        qtyMap.put("e2", new BigDecimal("4"));
        // A reset overwrites instead of adding. e1 gets joined 2, qty 10 − 2 = 8, joinbaseqty 24
        // and baseqty 96. e2 gets joined 4 and qty 5 − 4 = 1.
        MalPlan.batchResetJoinQty(qtyMap);
        e1 = entry("e1");
        assertQty("2", e1, "joinqty");
        assertQty("8", e1, "qty");
        assertQty("24", e1, "joinbaseqty");
        assertQty("96", e1, "baseqty");
        assertQty("1", entry("e2"), "qty");

        Map<String, Map<String, BigDecimal>> qty = DomainServiceFactory.serviceOf(IGetQtyAndJoinQtyService.class)
                .getQtyAndJoinQty(new HashSet<>(Arrays.asList("e1", "none")));
        assertEquals(Collections.singleton("e1"), qty.keySet());
        assertEquals(0, new BigDecimal("8").compareTo(qty.get("e1").get("qty")));
        assertEquals(0, new BigDecimal("2").compareTo(qty.get("e1").get("joinqty")));

        MalPlan malPlan = MalPlan.instanceOfId(planId);
        // Changes the loaded instance only: e2's joined quantity becomes 4 + 1 = 5. Nothing is
        // stored until batchSave, after which qty is 0.
        malPlan.doUpdateJoinQty(Collections.singletonMap("e2", BigDecimal.ONE));
        MalPlan.batchSave(Collections.singletonList(malPlan));
        assertQty("0", entry("e2"), "qty");
    }

    @Test
    public void maximumPurchaseQty() {
        Map<String, BigDecimal> orderQty = new HashMap<>();
        orderQty.put("e1", new BigDecimal("8"));
        orderQty.put("e2", new BigDecimal("5"));
        // e1 has 7 left, so an order of 8 is reported with its maximum of 7. e2's 5 equals its
        // remainder and is not reported.
        Map<String, BigDecimal> res = MalPlan.validateMaxPurchaseQty(orderQty);
        assertEquals(Collections.singleton("e1"), res.keySet());
        assertEquals(0, new BigDecimal("7").compareTo(res.get("e1")));
        long e2 = entry("e2").getLong("entryentity.id");
        Map<Long, BigDecimal> entryQty = new HashMap<>();
        entryQty.put(entry("e1").getLong("entryentity.id"), new BigDecimal("7"));
        entryQty.put(e2, new BigDecimal("6"));
        // The same check keyed by entry id: e1's 7 fits, while e2's 6 is reported with its maximum
        // of 5.
        assertEquals(Collections.singletonMap(e2, new BigDecimal("5")), MalPlan.validateMaxPurchaseOrderQty(entryQty));

        MalPlan.instanceOfId(planId).validateMaxPurchaseQtyForPurchase(new HashSet<>(Arrays.asList("e1", "e2")));
        // A joined quantity of 4.5 leaves e2 with 0.5, which is below one unit.
        MalPlan.batchUpdateJoinQtyAndQty(Collections.singletonMap("e2", new BigDecimal("4.5")));
        MalPlan.instanceOfId(planId).validateMaxPurchaseQtyForPurchase(Collections.singleton("e1"));
        try {
            // With under 1 left, the check throws a KDBizException whose message names the
            // material number.
            MalPlan.instanceOfId(planId).validateMaxPurchaseQtyForPurchase(Collections.singleton("e2"));
            fail();
        } catch (KDBizException e) {
            assertEquals("物料M1最大可采购量小于1，不能进行商城选购。", e.getMessage());
        }
        assertTrue(MalPlan.validateMaxPurchaseQty(Collections.singletonMap("e1", new BigDecimal("7"))).isEmpty());
    }
}
