/*
 * Checks the statement-data services against a full EC purchase chain. ecOrder places and delivers
 * an order on EcPlatformStandIn, afterSale returns one A there and saves the matching
 * pbd_eafservicebill, and mall saves the mall-side records keyed to that order. The services'
 * fetch methods turn these records into MalStatementDataEntity lists, which rows flattens into
 * sorted text, while saveOrUpdate results are read back from mal_statement_data through saved. The
 * @Before method must run first, because mall and line read the goods, currency and line-type
 * records it keeps in fields. ecOrder must come before mall, since mall reads the order's id and,
 * for platforms "2" and "9", its first two child orders.
 */
package kd.scm.mal.business.statement.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.statement.entity.MalEcStatementData;
import kd.scm.mal.business.statement.entity.MalLocalStatementData;
import kd.scm.mal.business.statement.entity.MalStatementDataEntity;
import kd.scm.mal.business.statement.entity.MalStatementDataFetchParam;
import kd.scm.mal.business.statement.enums.MalBaseOnEnum;
import kd.scm.mal.business.statement.schedule.MalStatementFetchFromApiTask;
import kd.scm.mal.business.statement.service.MalStatementDataService;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class MalStatementJobsTest extends MalTestCase {

    /** JD, JD Pro, DL, CG, Suning, XFS, XY, ZKH */
    private static final List<String> EC = Arrays.asList("2", "9", "8", "7", "3", "4", "6", "5");
    /** Per platform: A 3 at 10 with 1 returned (received 3, 1 back), B 2 at 20 (stocked in 2, returned 1) */
    private static final String ROWS = "%1$s:A 2/20 2/20 0/0 1 B, %1$s:B 2/40 1/20 1/20 2 0";

    /**
     * Resolved once per test instance under the key "STANDARD"; the self-built test resolves the
     * "ZJ" service on its own.
     */
    private final MalStatementDataService standard = MalBusinessFactory.getServiceThrowable(MalStatementDataService.class, "STANDARD");
    private DynamicObject goodsA;
    private DynamicObject goodsB;
    private DynamicObject curr;
    /**
     * Line types of the mall order's two lines: A gets receiving and B storage, and the expected
     * rows take A's local side from receipts and B's from stock-ins and returns.
     */
    private DynamicObject receiving;
    private DynamicObject storage;

    @Before
    public void goods() {
        goodsA = save("pmm_prodmanage", "number", "A", "name", "商品A");
        goodsB = save("pmm_prodmanage", "number", "B", "name", "商品B");
        // The mall order header points at this currency; amtprecision 2 is the only field set.
        curr = save("bd_currency", "amtprecision", 2);
        receiving = save("bd_linetype", "receiving", true);
        storage = save("bd_linetype", "storage", true);
    }

    /** A delivered order of 3 A at 10 and 2 B at 20 on platform p */
    private static Order ecOrder(String p) {
        EcPlatformStandIn ec = EcPlatformStandIn.of(p);
        ec.goods("A", "商品A", BigDecimal.TEN, BigDecimal.ZERO);
        ec.goods("B", "商品B", BigDecimal.valueOf(20), BigDecimal.ZERO);
        // Insertion order puts A first, and mall() pairs child 0 with goods A and child 1 with
        // goods B.
        Map<String, Integer> nums = new LinkedHashMap<>();
        nums.put("A", 3);
        nums.put("B", 2);
        // The nanoTime suffix keeps order numbers apart when one test places several orders, once
        // per platform in afterSalesAreNettedOnceEach and twice on "4" in the scheduled test.
        Order order = ec.placeOrder("T" + System.nanoTime(), nums);
        ec.deliver(order.id);
        return order;
    }

    /** 1 A returned for 10 on the platform and in the mall's copy of its after-sale bill */
    private static void afterSale(String p, Order order) {
        // The platform's after-sale id becomes the number of the mall's pbd_eafservicebill, and
        // orderid ties that bill to the same order; the entry repeats the quantity 1 as text.
        String afsId = EcPlatformStandIn.of(p).afterSale(order.id, "A", 1, BigDecimal.TEN).id;
        bill("pbd_eafservicebill", "entryentity", new Object[][] {{"sku", "A", "returnqty", "1"}}, "number", afsId, "orderid", order.id);
    }

    /** A record with header field/value pairs and entry rows (field/value pairs) */
    private static DynamicObject bill(String entity, String entry, Object[][] rows, Object... fields) {
        // Header fields come in name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when fields[i + 1] is read past the end.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fields.length; i += 2) {
            obj.set((String) fields[i], fields[i + 1]);
        }
        // Each inner array becomes one new line of the collection named by entry, also as
        // name/value pairs; an empty rows array saves a header only.
        for (Object[] row : rows) {
            DynamicObject line = obj.getDynamicObjectCollection(entry).addNew();
            for (int i = 0; i < row.length; i += 2) {
                line.set((String) row[i], row[i + 1]);
            }
        }
        // Saved before returning, so callers can read the id and entry pks, as mall() does through
        // getLong("id") and entryId.
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /**
     * The mall's side of an EC order: its EC order record(s) (JD, JD Pro: a child per goods), the audited mall order with a
     * receiving line A and a stock-in line B, purchase order lines, a receipt of 3 A and a return receipt of 1 A, a stock-in
     * of 2 B and a return of 1 B, a return request of 1 A (confirmed, "B"); self-built (no order): no EC order records.
     */
    private DynamicObject mall(String p, Order order, Date date) {
        // Entity of the platform's EC order record, looked up from the platform code.
        String entity = MalNewOrderUtils.getPlatformId(p);
        // pks[0] links mall line A and pks[1] links line B to their EC order record; both stay 0
        // for a self-built order passed as null.
        long[] pks = new long[2];
        // Platforms "2" and "9" keep one record per child order: child 0 lists A, child 1 lists B,
        // and both carry the parent id in jdorderid, so the order needs at least two children.
        if (order != null && ("2".equals(p) || "9".equals(p))) {
            for (int i = 0; i < 2; i++) {
                Order child = order.children.get(i);
                pks[i] = bill(entity, "entryentity", new Object[][] {{"goods", (i == 0 ? goodsA : goodsB).getPkValue()}},
                        "number", child.id, "jdorderid", order.id, "invoicestate", "1").getLong("id");
            }
        } else if (order != null) {
            // Other platforms keep a single record listing A then B, so both lines point at the
            // same pk.
            pks[0] = pks[1] = bill(entity, "entryentity", new Object[][] {{"goods", goodsA.getPkValue()}, {"goods", goodsB.getPkValue()}},
                    "orderid", order.id, "porderid", order.id, "invoicestate", "1").getLong("id");
        }
        // Line A is 3 at 10 with taxamount 30 and 3 out of stock; line B is 2 at 20 with taxamount
        // 40 and only 1 out of stock. The header is audited (billstatus C) on date, and mall
        // orders dated two or eight days back are left out of the later date-based fetches.
        DynamicObject mo = bill("mal_order", "entryentity", new Object[][] {line(goodsA, pks[0], 3, 10, 3, receiving), line(goodsB, pks[1], 2, 20, 1, storage)},
                "billno", "MO" + p, "platform", p, "billstatus", "C", "auditdate", date, "curr", curr.getPkValue());
        // Purchase-order entry keys built from the mall order's pk, so two mall orders in one test
        // get different keys; every later document finds its line through poentryid.
        String a = "PA" + mo.getPkValue(), b = "PB" + mo.getPkValue();
        // srcentryid ties key a to mall entry 0 (A) and key b to entry 1 (B), so the row order of
        // the mall order entries matters.
        bill("pur_order", "materialentry", new Object[][] {{"srcentryid", entryId(mo, 0), "poentryid", a}, {"srcentryid", entryId(mo, 1), "poentryid", b}},
                "billstatus", "C");
        // A receipt of 3 A for 30 minus the return receipt of 1 A for 10 nets A's local side to
        // 2/20.
        bill("pur_receipt", "materialentry", new Object[][] {{"poentryid", a, "qty", 3, "taxamount", 30}}, "billstatus", "C", "auditdate", date);
        bill("pur_receipt", "materialentry", new Object[][] {{"poentryid", a, "qty", 1, "taxamount", 10}}, "billstatus", "C", "isreturn", true);
        // A stock-in of 2 B for 40 minus a return of 1 B for 20 nets B's local side to 1/20.
        bill("pur_instock", "materialentry", new Object[][] {{"poentryid", b, "qty", 2, "taxamount", 40}}, "billstatus", "C");
        bill("pur_return", "materialentry", new Object[][] {{"poentryid", b, "qty", 1, "taxamount", 20}}, "billstatus", "C");
        // A confirmed return request for 1 A; only A has one, and only A's expected after-sale
        // status is "B" rather than "0".
        bill("mal_returnreq", "entryentity", new Object[][] {{"poentryid", a, "qty", 1, "taxamount", 10, "goods", goodsA.getPkValue()}},
                "billstatus", "C", "cfmstatus", "B");
        return mo;
    }

    /**
     * Builds one mall-order entry as name/value pairs; taxamount is qty × price, e.g. 3 × 10 = 30,
     * and order is the EC order record's pk, 0 for self-built goods.
     */
    private static Object[] line(DynamicObject goods, long order, int qty, int price, int outQty, DynamicObject lineType) {
        return new Object[] {"goods", goods.getPkValue(), "order", order, "qty", qty, "taxprice", price, "taxamount", qty * price,
                "entrystatus", "A", "linetype", lineType.getPkValue(), "sumoutstockqty", outQty};
    }

    /**
     * Reads the pk of the given row of entryentity, which exists only once the object has been
     * saved.
     */
    private static Object entryId(DynamicObject obj, int row) {
        return obj.getDynamicObjectCollection("entryentity").get(row).getPkValue();
    }

    /**
     * stripTrailingZeros alone would print 20 as 2E+1; toPlainString turns it back into "20", and
     * 20.00 also becomes "20". A null value throws NullPointerException.
     */
    private static String n(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /** "platform:sku ecCount/ecTaxAmount sumQty/sumTaxAmount diffQty/diffTaxAmount checkresult aftersalestatus", sorted */
    private static String rows(List<MalStatementDataEntity> entities) {
        // With no EC side, the sku comes from the local order info's goods number followed by "-";
        // with no local side, the sums print "-", e.g. "7:C - 1/20 -1/-20 2 0".
        List<String> rows = new ArrayList<>();
        for (MalStatementDataEntity e : entities) {
            MalEcStatementData ec = e.getEcStatementData();
            MalLocalStatementData local = e.getLocalStatementData();
            rows.add(e.getPlatform() + ":" + (ec == null ? local.getOrderItemInfo().getGoodsNumber() + " -" : ec.getEcOrderCheckSku().getSkuId() + " "
                    + n(ec.getEcCount()) + "/" + n(ec.getEcTaxAmount())) + " " + (local == null ? "-" : n(local.getSumQty()) + "/" + n(local.getSumTaxAmount()))
                    + " " + n(e.getDiffQty()) + "/" + n(e.getDiffTaxAmount()) + " " + e.getCheckResultEnum().getVal() + " " + e.getAfterSaleStatus());
        }
        // Sorting makes the text independent of the order in which the service returns entities.
        Collections.sort(rows);
        return String.join(", ", rows);
    }

    /** Saved rows: "billno sku ecorderqty-ecreturnqty=eccount sumqty checkresult checkstatus", sorted */
    private static String saved() {
        // No filter is passed, so every statement row saved in the test is listed, across
        // platforms and mall orders.
        List<String> rows = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("mal_statement_data", "billno,skuid,ecorderqty,ecreturnqty,eccount,sumqty,checkresult,checkstatus", null)) {
            // checkresult and checkstatus are joined without a space, so "1A" reads as check
            // result 1 and status A.
            rows.add(row.getString("billno") + " " + row.getString("skuid") + " " + n(row.getBigDecimal("ecorderqty")) + "-" + n(row.getBigDecimal("ecreturnqty"))
                    + "=" + n(row.getBigDecimal("eccount")) + " " + n(row.getBigDecimal("sumqty")) + " " + row.getString("checkresult") + row.getString("checkstatus"));
        }
        Collections.sort(rows);
        return String.join(", ", rows);
    }

    /**
     * Fetch types used here: "1" with EC order ids, "2" with start and end dates, "3" with mall
     * order ids; the basis is always the EC side.
     */
    private static MalStatementDataFetchParam param(String fetchType, String p) {
        MalStatementDataFetchParam param = new MalStatementDataFetchParam();
        param.setFetchType(fetchType);
        param.setPlatform(p);
        param.setBaseOnEnum(MalBaseOnEnum.BASE_ON_EC);
        return param;
    }

    /**
     * Saves an admission record for the platform and a rule pointing at it with cyclenum; the
     * scheduled test pairs 7 with an order 8 days old to show that order is left out.
     */
    private static DynamicObject rule(String p, int cycleNum) {
        return save("mal_statement_rule", "ecadmit", save("pmm_ecadmit", "platform", p).getPkValue(), "cyclenum", cycleNum);
    }

    /**
     * Runs the scheduled task in the current request context with the rule's pk under "trigger";
     * the task's counters are then read back from the rule.
     */
    private static void pull(DynamicObject rule) {
        new MalStatementFetchFromApiTask().execute(RequestContext.get(), Collections.singletonMap("trigger", rule.getPkValue()));
    }

    /**
     * Mirrors mall(): the child ids for "2" and "9", and the order's own id otherwise.
     */
    private static List<String> ecIds(String p, Order order) {
        List<String> ids = new ArrayList<>();
        for (Order child : "2".equals(p) || "9".equals(p) ? order.children : Collections.singletonList(order)) {
            ids.add(child.id);
        }
        return ids;
    }

    /**
     * All platforms' data is built first and then checked, so each fetch has to keep to its own
     * platform while the other platforms' records sit beside it.
     */
    @Test
    public void ecReconciliationOfEveryPlatform() {
        Map<String, Order> orders = new LinkedHashMap<>();
        Map<String, DynamicObject> malOrders = new LinkedHashMap<>();
        Date now = new Date();
        for (String p : EC) {
            orders.put(p, ecOrder(p));
            afterSale(p, orders.get(p));
            malOrders.put(p, mall(p, orders.get(p), now));
        }
        for (String p : EC) {
            // For p = "7" the text is "7:A 2/20 2/20 0/0 1 B, 7:B 2/40 1/20 1/20 2 0". A's EC
            // count is 3 ordered − 1 after-sale = 2 for 20, matching the local 3 received − 1
            // returned. B's EC 2/40 against local 2 stocked in − 1 returned = 1/20 gives diff 1/20
            // and check result 2.
            String expected = String.format(ROWS, p);
            assertEquals(p, expected, rows(standard.fetchByDateRange(now, now, p, MalBaseOnEnum.BASE_ON_EC)));
            // Fetching by EC order ids and by mall order id must give the same rows as the date
            // range.
            MalStatementDataFetchParam byEcOrder = param("1", p);
            byEcOrder.setEcOrderIds(ecIds(p, orders.get(p)));
            assertEquals(p, expected, rows(standard.fetch(byEcOrder)));
            MalStatementDataFetchParam byMallOrder = param("3", p);
            byMallOrder.setMalOrderIds(Collections.singleton(malOrders.get(p).getLong("id")));
            assertEquals(p, expected, rows(standard.fetch(byMallOrder)));
        }
    }

    /**
     * Two after-sales of 1 A plus an extra purchase return of 1 A for 10 leave A at 3 − 2 = 1 for
     * 10 on both sides; counting either after-sale twice would bring the EC side down to 0.
     */
    @Test
    public void afterSalesAreNettedOnceEach() {
        // now is taken once before the loop, and every mall order in the loop is audited on it.
        Date now = new Date();
        for (String p : EC) {
            Order order = ecOrder(p);
            afterSale(p, order);
            afterSale(p, order);
            DynamicObject mo = mall(p, order, now);
            bill("pur_return", "materialentry", new Object[][] {{"poentryid", "PA" + mo.getPkValue(), "qty", 1, "taxamount", 10}}, "billstatus", "C");
            String expected = p + ":A 1/10 1/10 0/0 1 B, " + p + ":B 2/40 1/20 1/20 2 0";
            assertEquals(p, expected, rows(standard.fetchByDateRange(now, now, p, MalBaseOnEnum.BASE_ON_EC)));
            assertEquals(p, expected, rows(standard.fetchByEcOrderIds(ecIds(p, order), p, MalBaseOnEnum.BASE_ON_EC)));
        }
    }

    /**
     * With A listed again in the second child order on platform "7", EC A is 3 + 3 − 1 = 5 for 50
     * against a local 2/20, so diff 3/30 and check result 2.
     */
    @Test
    public void aSkuInTwoCgChildOrdersAddsUp() {
        Order order = ecOrder("7");
        afterSale("7", order);
        order.children.get(1).lines.add(order.children.get(0).lines.get(0)); // the platform lists A again in B's child order
        mall("7", order, new Date());
        Date now = new Date();
        assertEquals("7:A 5/50 2/20 3/30 2 B, 7:B 2/40 1/20 1/20 2 0", rows(standard.fetchByDateRange(now, now, "7", MalBaseOnEnum.BASE_ON_EC)));
    }

    /**
     * The mall's after-sale bill also has a B return line, but the platform's after-sale covers
     * only A. B therefore stays at 2/40, and only A's 3 − 1 = 2 is netted.
     */
    @Test
    public void xfsRefundsCountForTheirOwnSku() {
        Order order = ecOrder("4");
        String afsId = EcPlatformStandIn.of("4").afterSale(order.id, "A", 1, BigDecimal.TEN).id;
        bill("pbd_eafservicebill", "entryentity", new Object[][] {{"sku", "A", "returnqty", "1"}, {"sku", "B", "returnqty", "1"}}, "number", afsId, "orderid", order.id);
        mall("4", order, new Date());
        assertEquals("4:A 2/20 2/20 0/0 1 B, 4:B 2/40 1/20 1/20 2 0", rows(standard.fetchByEcOrderIds(ecIds("4", order), "4", MalBaseOnEnum.BASE_ON_EC)));
    }

    /**
     * Each order of 101 A gets 101 after-sales of 1, so netting all of them leaves 0/0. With no
     * mall records, the local side prints "-" and the after-sale status is null.
     */
    @Test
    public void afterSaleListsOfMoreThanOnePageAreAllNetted() {
        for (String p : Arrays.asList("2", "9")) {
            EcPlatformStandIn ec = EcPlatformStandIn.of(p);
            ec.goods("A", "商品A", BigDecimal.TEN, BigDecimal.ZERO);
            Order order = ec.placeOrder("T" + p, Collections.singletonMap("A", 101));
            ec.deliver(order.id);
            for (int i = 0; i < 101; i++) {
                ec.afterSale(order.id, "A", 1, BigDecimal.TEN);
            }
            assertEquals(p, p + ":A 0/0 - 0/0 1 null", rows(standard.fetchByEcOrderIds(ecIds(p, order), p, MalBaseOnEnum.BASE_ON_EC)));
        }
    }

    /**
     * Moving the mall's line B to goods C splits the match. On the EC basis, B has no local row
     * (diff 2/40); on the local basis, C has no EC row (diff −1/−20); with a null basis, only the
     * matched A remains.
     */
    @Test
    public void linesMergeByPlatformOrderAndSkuAsTheBasisSays() {
        Order order = ecOrder("7");
        afterSale("7", order);
        DynamicObject mo = mall("7", order, new Date());
        DynamicObject goodsC = save("pmm_prodmanage", "number", "C");
        mo.getDynamicObjectCollection("entryentity").get(1).set("goods", goodsC.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {mo});
        List<String> ids = Collections.singletonList(order.id);
        assertEquals("7:A 2/20 2/20 0/0 1 B, 7:B 2/40 - 2/40 2 null", rows(standard.fetchByEcOrderIds(ids, "7", MalBaseOnEnum.BASE_ON_EC)));
        assertEquals("7:A 2/20 2/20 0/0 1 B, 7:C - 1/20 -1/-20 2 0", rows(standard.fetchByEcOrderIds(ids, "7", MalBaseOnEnum.BASE_ON_LOCAL)));
        assertEquals("7:A 2/20 2/20 0/0 1 B", rows(standard.fetchByEcOrderIds(ids, "7", null)));
        Date now = new Date();
        assertEquals("7:A 2/20 2/20 0/0 1 B, 7:C - 1/20 -1/-20 2 0", rows(standard.fetchByDateRange(now, now, "7", MalBaseOnEnum.BASE_ON_LOCAL)));
        assertEquals("7:A 2/20 2/20 0/0 1 B", rows(standard.fetchByDateRange(now, now, "7", null)));
        // the mall's copy of the EC order lists C too; saving the local-based lines twice keeps one row each
        DynamicObject ecRecord = BusinessDataServiceHelper.loadSingle(mo.getDynamicObjectCollection("entryentity").get(1).get("order"), MalNewOrderUtils.getPlatformId("7"));
        ecRecord.getDynamicObjectCollection("entryentity").get(1).set("goods", goodsC.getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {ecRecord});
        // Saving the same local-based fetch twice still leaves one row each for A and C, and C's
        // EC quantities stay 0−0=0.
        standard.saveOrUpdate(standard.fetchByEcOrderIds(ids, "7", MalBaseOnEnum.BASE_ON_LOCAL));
        standard.saveOrUpdate(standard.fetchByEcOrderIds(ids, "7", MalBaseOnEnum.BASE_ON_LOCAL));
        assertEquals("MO7-1 A 3-1=2 2 1A, MO7-2 C 0-0=0 1 2A", saved());
    }

    /**
     * Ids "1", "2" and "1" have no orders on platform "8". The not-found phrase appears twice in
     * one exception, so the repeated "1" is reported once and both failures arrive together.
     */
    @Test
    public void ecOrdersThatFailAreReportedTogether() {
        try {
            standard.fetchByEcOrderIds(Arrays.asList("1", "2", "1"), "8", MalBaseOnEnum.BASE_ON_EC);
            fail();
        } catch (KDBizException e) {
            // split yields one piece more than the phrase's occurrences, hence the − 1.
            assertEquals(2, e.getMessage().split("订单不存在").length - 1);
        }
    }

    /**
     * With the ERP connection set to "eas" and line A's purchase type given checktype "2", A's
     * local side drops to 0/0 (diff 2/20). B's local side becomes −1/−20 (diff 3/60), which is
     * just its return of 1 for 20.
     */
    @Test
    public void receiptsOrStockInsAsTheLineTypeOrTheErpsPurchaseTypeSays() {
        Order order = ecOrder("7");
        afterSale("7", order);
        DynamicObject mo = mall("7", order, new Date());
        save("mal_sysparam", "connecterp", "eas");
        mo.getDynamicObjectCollection("entryentity").get(0).set("purtype", save("pbd_mallextdata", "checktype", "2").getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {mo});
        assertEquals("7:A 2/20 0/0 2/20 2 B, 7:B 2/40 -1/-20 3/60 2 0",
                rows(standard.fetchByEcOrderIds(Collections.singletonList(order.id), "7", MalBaseOnEnum.BASE_ON_EC)));
    }

    /**
     * The first save creates rows A (3−1=2, sum 2, result 1) and B (2−0=2, sum 1, result 2). After
     * A is marked checked (C), another A after-sale and a further stock-in of 1 B are added. A
     * keeps its old values and status C, while B is refreshed to sum 2 (2 + 1 − 1) and result 1.
     */
    @Test
    public void saveCreatesRowsRefreshesUncheckedOnesAndKeepsCheckedOnes() {
        Date now = new Date();
        Order order = ecOrder("6");
        afterSale("6", order);
        DynamicObject mo = mall("6", order, now);
        standard.saveOrUpdate(standard.fetchByDateRange(now, now, "6", MalBaseOnEnum.BASE_ON_EC));
        assertEquals("MO6-1 A 3-1=2 2 1A, MO6-2 B 2-0=2 1 2A", saved());
        DynamicObject rowA = BusinessDataServiceHelper.loadSingle("mal_statement_data", new QFilter("skuid", "=", "A").toArray());
        rowA.set("checkstatus", "C");
        SaveServiceHelper.save(new DynamicObject[] {rowA});
        afterSale("6", order);
        bill("pur_instock", "materialentry", new Object[][] {{"poentryid", "PB" + mo.getPkValue(), "qty", 1, "taxamount", 20}}, "billstatus", "C");
        standard.saveOrUpdate(standard.fetchByDateRange(now, now, "6", MalBaseOnEnum.BASE_ON_EC));
        assertEquals("MO6-1 A 3-1=2 2 1C, MO6-2 B 2-0=2 2 1A", saved());
        // B's row now has three entries, matching its two stock-ins and one return.
        assertEquals(3, QueryServiceHelper.query("mal_statement_data", "entryentity.srcbillno", new QFilter("skuid", "=", "B").toArray()).size());
    }

    /**
     * The mall order dated two days back is left out of today's fetch, so the rows match ROWS for
     * platform "1" once rather than doubled. Once the rule's statementfetchtype is "1", B's count
     * follows its out-of-stock quantity 1 instead of the ordered 2, giving 1/20 with diff 0/0,
     * while A stays at 2/20.
     */
    @Test
    public void selfBuiltReconciliationByOrderOrOutboundQuantity() {
        MalStatementDataService zj = MalBusinessFactory.getServiceThrowable(MalStatementDataService.class, "ZJ");
        Date now = new Date();
        DynamicObject mo = mall("1", null, now);
        mall("1", null, DateUtil.addDays(now, -2));
        MalStatementDataFetchParam byDate = param("2", "1");
        byDate.setStartDate(now);
        byDate.setEndDate(now);
        assertEquals(String.format(ROWS, "1"), rows(zj.fetch(byDate)));
        DynamicObject rule = BusinessDataServiceHelper.loadSingle(2269037133006313472L, "mal_statement_rule");
        rule.set("statementfetchtype", "1");
        SaveServiceHelper.save(new DynamicObject[] {rule});
        MalStatementDataFetchParam byMallOrder = param("3", "1");
        byMallOrder.setMalOrderIds(Collections.singleton(mo.getLong("id")));
        assertEquals("1:A 2/20 2/20 0/0 1 B, 1:B 1/20 1/20 0/0 2 0", rows(zj.fetch(byMallOrder)));
    }

    /**
     * The 8-day-old order on platform "4" falls outside the rule's 7 days, so only one order is
     * pulled and saved, total_count becomes 1, and trigged_time lies within a minute of now.
     */
    @Test
    public void scheduledPullOfTheRulesPlatformForItsLastDays() {
        Order order = ecOrder("4");
        afterSale("4", order);
        mall("4", order, new Date());
        Order old = ecOrder("4");
        old.createTime = DateUtil.addDays(new Date(), -8);
        mall("4", old, old.createTime);
        DynamicObject rule = rule("4", 7);
        pull(rule);
        assertEquals("MO4-1 A 3-1=2 2 1A, MO4-2 B 2-0=2 1 2A", saved());
        rule = BusinessDataServiceHelper.loadSingle(rule.getPkValue(), "mal_statement_rule");
        assertEquals(1, rule.getInt("total_count"));
        assertEquals(new Date().getTime(), rule.getDate("trigged_time").getTime(), 60000);
        // A self-built rule saves nothing until the unifiedstatement parameter is set; the second
        // pull then adds the MO1 rows beside the MO4 rows.
        DynamicObject self = rule("1", 7);
        mall("1", null, new Date());
        pull(self);
        assertEquals(0, BusinessDataServiceHelper.loadSingle(self.getPkValue(), "mal_statement_rule").getInt("total_count"));
        save("mal_sysparam", "unifiedstatement", true);
        pull(self);
        assertEquals("MO1-A A 3-1=2 2 1A, MO1-B B 2-0=2 1 2A, MO4-1 A 3-1=2 2 1A, MO4-2 B 2-0=2 1 2A", saved());
    }
}
