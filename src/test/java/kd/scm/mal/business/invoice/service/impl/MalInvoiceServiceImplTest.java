/*
 * Tests invoice application submit, invoice query and message-driven state updates across the
 * seven platform codes in PLATFORMS. Orders are placed on EcPlatformStandIn.of(code), and each
 * application is a plain map with the keys submitInvoiceByPurInvoiceInfo reads. Results come back
 * keyed by the long parsed from sourceDataId, which the tests set to the platform code so each
 * result can be matched to its platform. submitPerPlatform fills orderIds, and later steps reuse
 * those ids to reapply or query, so it must run first within a test. Queries and updates work on
 * pur_invoice rows saved here and on state mappings saved in pbd_emalstatus.
 */
package kd.scm.mal.business.invoice.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceInfo;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceQueryParam;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceSubmitParam;
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.mal.business.invoice.service.MalInvoiceService;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.zkh.invoice.bo.Sku;
import kd.scm.malcore.ecapi.zkh.invoice.bo.SupplierOrder;
import kd.scm.malcore.ecapi.zkh.invoice.param.ZkhInvoiceSubmitParam;

public class MalInvoiceServiceImplTest extends MalTestCase {

    /** JD, JD Pro, CG, DL, XFS, XY, ZKH */
    private static final List<String> PLATFORMS = Arrays.asList("2", "9", "7", "8", "4", "6", "5");

    private final MalInvoiceService service = MalBusinessFactory.serviceOf(MalInvoiceService.class);
    /**
     * Maps each platform code to its two order ids joined by a comma; filled by submitPerPlatform
     * and read by later steps of the same test.
     */
    private final Map<String, String> orderIds = new HashMap<>();

    /** 平台上一个订单：2 件含税 100 的商品；ZKH 另有商城的电商订单（同步自平台） */
    private static String order(String platform, String sku) {
        EcPlatformStandIn ec = EcPlatformStandIn.of(platform);
        // The sku is registered at price 100 and ordered in quantity 2, giving the 200 that
        // application uses as both taxAmount and invoicePrice.
        ec.goods(sku, sku, new BigDecimal("100"), new BigDecimal("13"));
        String orderId = ec.placeOrder("T" + sku, Collections.singletonMap(sku, 2)).id;
        // Only code "5" also gets a pbd_order_zkh row: one line of 2 × 100 = 200, whose goods is a
        // pmm_prodmanage row numbered by the sku. zkhApplicationDeductsConfirmedReturns reads that
        // line.
        if ("5".equals(platform)) {
            DynamicObject zkhOrder = BusinessDataServiceHelper.newDynamicObject("pbd_order_zkh");
            zkhOrder.set("orderid", orderId);
            zkhOrder.set("orderamount", new BigDecimal("200"));
            DynamicObject line = zkhOrder.getDynamicObjectCollection("entryentity").addNew();
            line.set("goods", save("pmm_prodmanage", "number", sku).getLong("id"));
            line.set("qty", new BigDecimal("2"));
            line.set("price", new BigDecimal("100"));
            SaveServiceHelper.save(new DynamicObject[] {zkhOrder});
        }
        return orderId;
    }

    /** 采购发票的开票申请（申请号即结算号） */
    private Map<String, Object> application(long invoiceId, String platform, String markId, String orderIds) {
        // The address carries province, city and county codes;
        // refusedOrInvalidApplicationsComeBackFailed removes countyCode to make submission fail.
        Map<String, Object> address = new HashMap<>();
        address.put("provinceCode", "1");
        address.put("cityCode", "72");
        address.put("countyCode", "2819");
        address.put("provinceName", "北京");
        address.put("cityName", "北京市");
        address.put("countyName", "朝阳区");
        List<Map<String, Object>> orderInfos = new ArrayList<>();
        // Every order id in the comma list gets its own entry with taxAmount 200.
        for (String orderId : orderIds.split(",")) {
            Map<String, Object> orderInfo = new HashMap<>();
            orderInfo.put("orderNo", orderId);
            orderInfo.put("taxAmount", new BigDecimal("200"));
            orderInfos.add(orderInfo);
        }
        Map<String, Object> map = new HashMap<>();
        // The result map is keyed by this id, so results.get(Long.parseLong(p)) finds the
        // platform's result.
        map.put("sourceDataId", String.valueOf(invoiceId));
        map.put("platform", platform);
        map.put("markId", markId);
        // markId is used as settlementId too, so each application's number is also its settlement
        // number.
        map.put("settlementId", markId);
        map.put("supplierOrders", orderIds);
        map.put("invoiceType", "1");
        map.put("bizInvoiceContent", "1");
        map.put("title", "总部");
        map.put("titleId", org.getString("id"));
        map.put("billToAddress", "北京市朝阳区");
        map.put("ecInvoiceAddress", address);
        map.put("invoiceDate", new Date());
        map.put("invoicePrice", new BigDecimal("200"));
        map.put("totalBatchInvoiceAmount", new BigDecimal("200"));
        map.put("malInvoiceOrderInfoList", orderInfos);
        return map;
    }

    /** 每个平台两个订单的开票申请，申请号 前缀+平台，采购发票 id 为平台编码 */
    private Map<Long, MalInvoiceSubmitEcResult> submitPerPlatform(String skuPrefix) {
        List<Map<String, Object>> applications = new ArrayList<>();
        for (String p : PLATFORMS) {
            // With prefix "M" and code "2", this places orders for skus "M2" and "M2b" and applies
            // under markId "M2".
            orderIds.put(p, order(p, skuPrefix + p) + "," + order(p, skuPrefix + p + "b"));
            applications.add(application(Long.parseLong(p), p, skuPrefix + p, orderIds.get(p)));
        }
        return service.submitInvoiceByPurInvoiceInfo(applications);
    }

    private static void emalStatus(String platform, String code, String state) {
        // Maps a platform's status code to a state number; statustypenumber "3" is the type the
        // invoice tests use, and queriesInvoicesWithTheirMappedState adds a same-code row of type
        // "1" that must be ignored.
        save("pbd_emalstatus", "number", state, "emaltype", platform, "emalstatusnumber", code, "statustypenumber", "3");
    }

    private DynamicObject purInvoice(String platform, String markId, String state) {
        // billstatus "B" matters: updatesStatesFromMessages saves an invoice without it, and that
        // one is left unchanged.
        return save("pur_invoice", "markid", markId, "platform", platform, "org", org.getLong("id"), "ecinvoicestate", state,
                "srcinvtype", "1", "billstatus", "B");
    }

    @Test
    public void submitsAnApplicationToEachPlatform() {
        Map<Long, MalInvoiceSubmitEcResult> results = submitPerPlatform("M");

        assertEquals(7, results.size());
        for (String p : PLATFORMS) {
            MalInvoiceSubmitEcResult result = results.get(Long.parseLong(p));
            assertTrue(p + ": " + result.getErrorInfo(), result.isSuccess());
            // Code "5" comes back with state "B", every other platform with "C".
            assertEquals(p, "5".equals(p) ? "B" : "C", result.getInvoiceState());
            assertEquals("M" + p, result.getMarkId());
            assertEquals(p, result.getPlatform());
            assertEquals("1", result.getInvoiceType());
            // Compared as sets, so the order of the returned order ids does not matter.
            assertEquals(new HashSet<>(Arrays.asList(orderIds.get(p).split(","))), result.getEcOrderIds());
            // The platform keeps each accepted application under its markId.
            assertNotNull(p, EcPlatformStandIn.of(p).application("M" + p));
        }
    }

    @Test
    public void refusedOrInvalidApplicationsComeBackFailed() {
        submitPerPlatform("M");
        // 同一订单再申请：平台拒绝，带平台的原因
        List<Map<String, Object>> again = new ArrayList<>();
        for (String p : PLATFORMS) {
            // New markIds "R" + code for the same orders: each platform refuses, giving state "D"
            // and an error that starts with the platform's reason.
            again.add(application(Long.parseLong(p), p, "R" + p, orderIds.get(p)));
        }
        Map<Long, MalInvoiceSubmitEcResult> refused = service.submitInvoiceByPurInvoiceInfo(again);
        for (String p : PLATFORMS) {
            MalInvoiceSubmitEcResult result = refused.get(Long.parseLong(p));
            assertFalse(p, result.isSuccess());
            assertEquals(p, "D", result.getInvoiceState());
            assertTrue(p + ": " + result.getErrorInfo(), result.getErrorInfo().startsWith("订单已申请开票："));
        }
        // 收票地址没有区县：不提交，失败带原因
        Map<String, Object> noCounty = application(1L, "7", "X", order("7", "X"));
        ((Map<String, Object>) noCounty.get("ecInvoiceAddress")).remove("countyCode");
        MalInvoiceSubmitEcResult result = service.submitInvoiceByPurInvoiceInfo(Collections.singletonList(noCounty)).get(1L);
        assertFalse(result.isSuccess());
        assertEquals("地址没有3级编码。", result.getErrorInfo());
        // 失败也带来源发票、平台、申请号与发票类型
        assertEquals(Arrays.asList("1", "7", "X", "1"), Arrays.asList(result.getSourceDataId(), result.getPlatform(), result.getMarkId(), result.getInvoiceType()));
        assertNull(EcPlatformStandIn.of("7").application("X"));
    }

    @Test
    public void jdUrlParamEncodesItsValues() {
        MalEcInvoiceSubmitParam param = new MalEcInvoiceSubmitParam();
        param.setSupplierOrders("1,2");
        // The values contain spaces and '&', so an unencoded value would split into the wrong
        // pairs when parsed below.
        param.setTitle("总部 A&B");
        param.setEnterpriseBankName("工商银行 朝阳支行");
        Map<String, String> read = new HashMap<>();
        // substring(1) drops the leading separator, and each pair is split at its first '=' only
        // before UTF-8 decoding. supplierOrders is read back under the name "supplierOrder".
        for (String pair : param.covertToJdUrlParam().substring(1).split("&")) {
            String[] nameValue = pair.split("=", 2);
            read.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        assertEquals("总部 A&B", read.get("title"));
        assertEquals("工商银行 朝阳支行", read.get("enterpriseBankName"));
        assertEquals("1,2", read.get("supplierOrder"));
    }

    @Test
    public void zkhApplicationDeductsConfirmedReturns() {
        String orderId = order("5", "Z1");
        DynamicObject zkhOrder = BusinessDataServiceHelper.loadSingle("pbd_order_zkh", new QFilter("orderid", "=", orderId).toArray());
        long goodsId = zkhOrder.getDynamicObjectCollection("entryentity").get(0).getLong("goods_id");
        // Two return requests, each taking 1 unit worth 100 from the order line, with cfmstatus
        // "B" and "A". Only one is deducted: settleAmt becomes 200 − 100 = 100 and skuNum 2 − 1 =
        // 1.
        for (String status : new String[] {"B", "A"}) {
            DynamicObject returnReq = BusinessDataServiceHelper.newDynamicObject("mal_returnreq");
            returnReq.set("cfmstatus", status);
            DynamicObject line = returnReq.getDynamicObjectCollection("entryentity").addNew();
            line.set("ecorder", zkhOrder.getLong("id"));
            line.set("goods", goodsId);
            line.set("qty", BigDecimal.ONE);
            line.set("taxamount", new BigDecimal("100"));
            SaveServiceHelper.save(new DynamicObject[] {returnReq});
        }

        assertTrue(service.submitInvoiceByPurInvoiceInfo(Collections.singletonList(application(1L, "5", "Z", orderId))).get(1L).isSuccess());

        // The platform stores code "5" applications as ZkhInvoiceSubmitParam, hence the cast.
        SupplierOrder applied = ((ZkhInvoiceSubmitParam) EcPlatformStandIn.of("5").application("Z")).getSupplierOrderList().get(0);
        assertEquals(orderId, applied.getOrderId());
        assertEquals(0, new BigDecimal("100").compareTo(applied.getSettleAmt()));
        Sku sku = applied.getSkuInfos().get(0);
        assertEquals("Z1", sku.getSkuId());
        assertEquals(Integer.valueOf(1), sku.getSkuNum());
    }

    @Test
    public void queriesInvoicesWithTheirMappedState() {
        submitPerPlatform("M");
        Map<String, Long> invoiceIds = new HashMap<>();
        for (String p : PLATFORMS) {
            invoiceIds.put(p, purInvoice(p, "M" + p, "S" + p).getLong("id"));
            // Code "9" is never issued, so its invoice is still in progress and maps to "C".
            if (!"9".equals(p)) {
                EcPlatformStandIn.of(p).issueInvoice("M" + p);
            }
            // Maps status code "2" to state "6" on every platform; issued invoices come back as
            // "6" except codes "4" and "7", which keep their pur_invoice state "S" + code.
            emalStatus(p, "2", "6");
        }
        // 其它状态类型的同码映射不用于发票
        save("pbd_emalstatus", "number", "Z", "emaltype", "2", "emalstatusnumber", "2", "statustypenumber", "1");
        // A blank markid: nine ids go in but only eight results come back, so this invoice gets no
        // entry.
        long noMark = purInvoice("2", " ", null).getLong("id");
        long unknown = purInvoice("2", "Q", null).getLong("id");
        List<Long> ids = new ArrayList<>(invoiceIds.values());
        ids.add(noMark);
        ids.add(unknown);

        Map<Long, MalQueryInvoiceInfoEcResult> results = service.queryEcInvoiceInfoByPurInvoiceIds(ids);

        assertEquals(8, results.size());
        for (String p : PLATFORMS) {
            List<MalEcInvoiceInfo> infos = results.get(invoiceIds.get(p)).getMalEcInvoiceInfoList();
            assertEquals(p, 1, infos.size());
            MalEcInvoiceInfo info = infos.get(0);
            assertTrue(p, info.isSuccess());
            assertEquals(p, "M" + p, info.getMarkId());
            // 已开票的映射为 6；开票中（JD Pro）未映射为开票中；XFS、CG 取采购发票上的状态
            assertEquals(p, "4".equals(p) || "7".equals(p) ? "S" + p : "9".equals(p) ? "C" : "6", info.getInvoiceState());
            if (!"9".equals(p)) {
                // 400 is both orders of the application at 200 each.
                assertEquals(p, 0, new BigDecimal("400").compareTo(info.getInvoiceAmount()));
                assertNotNull(p, info.getInvoiceCode());
            }
        }
        // The unknown markId "Q" still yields one entry, marked failed and carrying the platform's
        // message.
        MalEcInvoiceInfo failed = results.get(unknown).getMalEcInvoiceInfoList().get(0);
        assertFalse(failed.isSuccess());
        assertEquals("开票申请不存在：Q", failed.getResultMessage());
    }

    @Test
    public void failedQueryGivesOneFailedEntryPerPlatform() {
        for (String p : PLATFORMS) {
            MalEcInvoiceQueryParam query = new MalEcInvoiceQueryParam();
            query.setMarkId("Q" + p);
            query.setPlatform(p);
            query.setTitleId(org.getString("id"));
            // The interaction service is looked up per platform code, bypassing MalInvoiceService.
            List<MalEcInvoiceInfo> infos = MalBusinessFactory.serviceOf(MalEcInvoiceInteractionService.class, p).queryEcInvoiceInfo(query).getMalEcInvoiceInfoList();
            assertEquals(p, 1, infos.size());
            assertFalse(p, infos.get(0).isSuccess());
            // XFS、CG 的失败条目不带原因
            assertEquals(p, "4".equals(p) || "7".equals(p) ? null : "开票申请不存在：Q" + p, infos.get(0).getResultMessage());
        }
    }

    @Test
    public void updatesStatesFromMessages() {
        // Code "4" maps status "30" to state "6".
        emalStatus("4", "30", "6");
        DynamicObject xfs = purInvoice("4", "X1", "C");
        DynamicObject xfsUnmapped = purInvoice("4", "X2", "C");
        // X3 has no billstatus and keeps "C"; X4 has srcinvtype "2" and still becomes "6" through
        // the purchase-invoice path.
        DynamicObject xfsSaved = save("pur_invoice", "markid", "X3", "platform", "4", "ecinvoicestate", "C", "srcinvtype", "1");
        DynamicObject other = save("pur_invoice", "markid", "X4", "platform", "4", "ecinvoicestate", "C", "srcinvtype", "2");
        Map<String, Map<String, String>> messages = new HashMap<>();
        for (String markId : new String[] {"X1", "X2", "X3", "X4"}) {
            // X2 gets status "99", which has no mapping, so its state stays "C".
            messages.put(markId, message("4", markId, "X2".equals(markId) ? "99" : "30", null));
        }

        service.updateInvoiceStateByMessage(messages);

        assertEquals("6", state(xfs));
        assertEquals("C", state(xfsUnmapped));
        // 暂存的发票不改；不是电商开票的交给采购发票服务
        assertEquals("C", state(xfsSaved));
        assertEquals("6", state(other));

        DynamicObject cgIssued = purInvoice("7", "C1", "C");
        DynamicObject cgFailed = purInvoice("7", "C2", "C");
        messages.clear();
        // No mapping row is saved for code "7": status "1" becomes "6" and "0" becomes "8", and
        // msg is stored in ecinvoiceresult.
        messages.put("C1", message("7", "C1", "1", "已开票"));
        messages.put("C2", message("7", "C2", "0", "抬头有误"));
        service.updateInvoiceStateByMessage(messages);

        assertEquals("6", state(cgIssued));
        assertEquals("已开票", BusinessDataServiceHelper.loadSingle(cgIssued.getPkValue(), "pur_invoice").getString("ecinvoiceresult"));
        assertEquals("8", state(cgFailed));
        assertEquals("抬头有误", BusinessDataServiceHelper.loadSingle(cgFailed.getPkValue(), "pur_invoice").getString("ecinvoiceresult"));
    }

    /**
     * msg may be null, as the code "4" messages show.
     */
    private static Map<String, String> message(String source, String markId, String status, String msg) {
        Map<String, String> message = new HashMap<>();
        message.put("source", source);
        message.put("markId", markId);
        message.put("status", status);
        message.put("msg", msg);
        return message;
    }

    private static String state(DynamicObject invoice) {
        // Reloads from the database, because the objects saved earlier do not reflect the
        // service's updates.
        return BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "pur_invoice").getString("ecinvoicestate");
    }
}
