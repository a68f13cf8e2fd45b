/*
 * Tests the ordering flow from cart preview to saved mall orders and on to platform submission.
 * data builds the fixture: a receipt address whose divisions carry codes for platforms 3 and 7, a
 * currency with price precision 3, organisations, business, line and purchase types, and goods on
 * platforms 3 and 7 plus two platform-1 suppliers, recording each goods id by sku. preview turns a
 * fixed basket into a MalPlaceOrderVo grouped by supplier. createMalOrder saves one mall order per
 * platform from it, and the submit services build, send and save platform orders from those mall
 * orders, so tests call them in that order.
 */
package kd.scm.mal.business.placeorder.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalCreateOrderResult;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderParam;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResult;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderEntity;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateOption;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateParam;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.service.MalEcSubmitOrderService;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class MalPlaceOrderServiceImplTest extends MalTestCase {

    /**
     * Id of the bill type record whose default business type data sets; created orders are
     * expected to carry this bill type.
     */
    private static final long BILL_TYPE = 1317361223599179776L;

    private final MalPlaceOrderService service = MalBusinessFactory.serviceOf(MalPlaceOrderService.class);
    /**
     * Maps each sku to its goods id; ecGoods and selfGoods fill it, and item, line and the
     * assertions read it.
     */
    private final Map<String, Long> goods = new HashMap<>();
    /**
     * Record ids saved in data. sn and cg are the supplier ids behind platforms 3 and 7 and also
     * serve as keys into the preview's supplier map.
     */
    private long receipt, unit, invOrg, purOrg, lineType, bizType, purType, material, payType, bdInvType, sn, cg, selfA, selfB;

    /**
     * 北京东城区的收货地址（苏宁、晨光的省、区编码）；价格精度 3 的币别；提交后审核；部门的采购、开票组织；默认单据类型的业务类型、行类型与采购类型。
     * 苏宁 sn1 113（杂费 1.5，映射物料，不满 500 运费 10）；晨光 cg1 56.5、cg2 30（运费 5）；自营供应商甲 s1 20、乙 s2 50（不满 100 运费 12）
     */
    @Before
    public void data() {
        division("11", "P");
        // The address points at division 11.01. The submit test expects P3 and C3 as the mapped
        // province and city, the platform-3 codes written for 11 and 11.01.
        receipt = id("mal_address", "name", "李四", "phone", "13800000000", "address", division("11.01", "C").getLong("id"),
                "wholeaddress", "东城区1号", "postalcode", "100010");
        unit = id("bd_measureunits", "name", "个");
        // Price precision 3 is why unit prices below come out as 105.752 and 31.023 rather than at
        // two decimals.
        save("mal_sysparam", "currency", id("bd_currency", "priceprecision", 3), "bizflow", "erp_purorder");
        invOrg = id("bos_org", "name", "开票组织", "ffirmname", "示例公司", "ftaxregnum", "9144", "depositbank", "招行", "bankaccount", "6225",
                "faddress", "深圳", "phone", "0755");
        purOrg = id("bos_org", "name", "采购组织");
        // The department organisation gets its invoicing and purchasing organisations, which
        // become invoiceorg_id and org_id on created orders.
        update(org, "invoiceorg", invOrg, "purorg", purOrg);
        lineType = id("bd_linetype");
        bizType = id("bd_biztype", "name", "物料采购", "defaultlinetype", lineType);
        // The bill type's default business type is what the preview reports as businessTypeId and
        // orders carry as businesstype_id.
        update(BusinessDataServiceHelper.loadSingle(BILL_TYPE, "bos_billtype"), "defaultbiztype", bizType);
        id("pbd_mallextdata", "number", "01", "linetype", lineType);
        // Of the two ext data records sharing lineType, the tests expect the one numbered 02 as
        // each line's purchase type.
        purType = id("pbd_mallextdata", "number", "02", "name", "办公", "linetype", lineType);
        // Payment type 01 for platform 3; the preview reports its number and id for the platform-3
        // group.
        payType = id("pbd_paytype", "number", "01", "platform", "3", "settletypeid", id("bd_settlementtype"), "purcondition", id("bd_paycondition"));
        bdInvType = id("bd_invoicetype");
        // The platform-3 admission links the payment type and an invoice type. Its
        // emalinvoicenumber 2 becomes the preview's invoice type, and its bdinvoicetype becomes
        // malinvtype_id.
        sn = platform("3", "paytype", payType, "invoicetype", id("pbd_invoicetype", "emalinvoicenumber", "2", "bdinvoicetype", bdInvType));
        // Platform 3 charges 10 below 500; the basket of 113×2 = 226 stays below that, so freight
        // is 10.
        EcPlatformStandIn.of("3").freight = BigDecimal.TEN;
        EcPlatformStandIn.of("3").freeFrom = new BigDecimal("500");
        ecGoods("3", "sn1", "113", sn);
        // A surcharge of 1.5 per unit is added to sn1 lines, so 2 units give the extra amount 3.
        update(BusinessDataServiceHelper.loadSingle(goods.get("sn1"), "pmm_prodmanage"), "surcharge", new BigDecimal("1.5"));
        material = id("bd_material", "name", "打印纸");
        // Maps sn1 to a material, which is reported as the auto-mapped material and written as
        // material_id.
        save("pmm_prodmatmapping", "goods", goods.get("sn1"), "material", material);
        cg = platform("7");
        // Only a freight of 5 is set for platform 7.
        EcPlatformStandIn.of("7").freight = new BigDecimal("5");
        ecGoods("7", "cg1", "56.5", cg);
        ecGoods("7", "cg2", "30", cg);
        // Platform-1 suppliers use their own rule: 12 below 100.
        selfA = supplier("甲", "mallstatus", "B", "freight", new BigDecimal("12"), "freefrom", new BigDecimal("100"));
        selfB = supplier("乙", "mallstatus", "B", "freight", new BigDecimal("12"), "freefrom", new BigDecimal("100"));
        selfGoods("s1", "20", selfA);
        selfGoods("s2", "50", selfB);
    }

    private static long id(String entity, Object... fieldValues) {
        return save(entity, fieldValues).getLong("id");
    }

    private static void update(DynamicObject obj, Object... fieldValues) {
        SaveServiceHelper.save(new DynamicObject[] {set(obj, fieldValues)});
    }

    /** 行政区划，苏宁编码 prefix+"3"，晨光 prefix+"7" */
    private static DynamicObject division(String longNumber, String prefix) {
        DynamicObject division = BusinessDataServiceHelper.newDynamicObject("bd_admindivision");
        division.set("longnumber", longNumber);
        division.set("fullname", "北京" + longNumber);
        for (String platform : new String[] {"3", "7"}) {
            DynamicObject row = division.getDynamicObjectCollection("platformentry").addNew();
            row.set("platform", platform);
            row.set("number", prefix + platform);
        }
        SaveServiceHelper.save(new DynamicObject[] {division});
        return division;
    }

    private static long supplier(String name, Object... fieldValues) {
        DynamicObject supplier = save("bd_supplier", "name", name);
        update(supplier, fieldValues);
        // masterid is set to the record's own id, which only exists after the first save, hence
        // the separate updates.
        update(supplier, "masterid", supplier.getLong("id"));
        return supplier.getLong("id");
    }

    /** 电商准入的平台及其商城供应商 */
    private static long platform(String platform, Object... admitFields) {
        long supplier = supplier("供应商" + platform);
        // Admission fields are applied by a second save on the admission record.
        update(save("pmm_ecadmit", "platform", platform, "malsupplier", supplier), admitFields);
        return supplier;
    }

    /** 平台上架的商品（库存 10）及其商城商品 */
    private void ecGoods(String platform, String sku, String taxPrice, long supplier) {
        // Registers the sku with its tax price, tax rate 13 and stock 10 on the platform.
        EcPlatformStandIn.of(platform).goods(sku, sku, new BigDecimal(taxPrice), new BigDecimal("13")).stock.put("", BigDecimal.TEN);
        long id = id("pbd_mallgoods", "number", sku, "name", sku, "source", platform, "status", "C", "enable", "1", "unitid", unit);
        save("pbd_mallgoods_status", "mallgoods", id, "mallstatus", "1");
        // The management record reuses the mall goods id, so one id identifies both records and
        // the goods map.
        save("pmm_prodmanage", "id", id, "number", sku, "name", sku, "source", platform, "supplier", supplier);
        goods.put(sku, id);
    }

    private void selfGoods(String sku, String taxPrice, long supplier) {
        // Price without tax is tax price / 1.13 at two decimals, half up: 20 gives 17.70 and 50
        // gives 44.25.
        BigDecimal price = new BigDecimal(taxPrice).divide(new BigDecimal("1.13"), 2, BigDecimal.ROUND_HALF_UP);
        long id = id("pmm_prodmanage", "number", sku, "name", sku, "source", "1", "supplier", supplier, "unit", unit, "mallstatus", "B",
                "taxrate", new BigDecimal("13"), "taxprice", new BigDecimal(taxPrice), "price", price);
        save("pmm_prodpool", "goods", id, "mallstatus", "B", "isgoodvisible", true, "taxprice", new BigDecimal(taxPrice), "price", price);
        goods.put(sku, id);
    }

    private MalToPlaceOrderItem item(String sku, String platform, String qty) {
        MalToPlaceOrderItem item = new MalToPlaceOrderItem();
        item.setGoodsId(goods.get(sku));
        item.setGoodsNumber(sku);
        item.setPlatform(platform);
        item.setQty(new BigDecimal(qty));
        return item;
    }

    /** 预览：sn1×2，cg1×1（选了物料），cg2×3，s1×3，s2×2 */
    private MalPlaceOrderVo preview(long cg1Material) {
        MalToPlaceOrderParam param = new MalToPlaceOrderParam();
        param.setReceiptId(receipt);
        param.setDptOrgId(org.getLong("id"));
        MalToPlaceOrderItem cg1 = item("cg1", "7", "1");
        // Only cg1 receives a material id, so only its line is checked for it.
        cg1.setMaterialId(cg1Material);
        param.getMalToPlaceOrderItemList().addAll(Arrays.asList(item("sn1", "3", "2"), cg1, item("cg2", "7", "3"),
                item("s1", "1", "3"), item("s2", "1", "2")));
        return service.toPlaceOrder(param);
    }

    private static MalPlaceOrderItem line(MalPlaceOrderEntity entity, long goodsId) {
        // Optional.get throws NoSuchElementException when no line has the goods id, which fails
        // the test.
        return entity.getPlaceOrderItemList().stream().filter(i -> i.getGoodsId() == goodsId).findFirst().get();
    }

    private static void eq(String expected, Object actual) {
        // Both sides go through String.valueOf and BigDecimal, so numbers of any type compare by
        // value regardless of scale.
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))));
    }

    @Test
    public void previewGroupsBySupplierWithSurchargeFreightAndDefaults() {
        long cg1Material = id("bd_material", "name", "签字笔");
        MalPlaceOrderVo vo = preview(cg1Material);
        Map<String, MalPlaceOrderEntity> entities = vo.getSupplierIdToPlaceOrderEntityMap();
        // Four groups, keyed by the supplier id as a string: sn, cg, selfA and selfB.
        assertEquals(4, entities.size());
        // 苏宁：113×2 + 杂费 1.5×2 + 运费 10；单价含单位运费 5 与杂费，按币别精度 3 取不含税价
        MalPlaceOrderEntity snEntity = entities.get(String.valueOf(sn));
        eq("239", snEntity.getSubTotalAmount());
        eq("3", snEntity.getTotalExtAmount());
        eq("10", snEntity.getFreight());
        assertEquals("2", snEntity.getInvoiceType());
        assertEquals("01", snEntity.getPayType());
        assertEquals(Long.valueOf(payType), snEntity.getMalPayTypeId());
        assertEquals(Long.valueOf(bizType), snEntity.getBusinessTypeId());
        assertEquals("示例公司", snEntity.getMalInvoicingInfo().getTitle());
        assertEquals(Long.valueOf(purOrg), snEntity.getMalOrgRelation().getPurOrgId());
        MalPlaceOrderItem sn1 = line(snEntity, goods.get("sn1"));
        // 119.5 = 239/2, that is 113 plus the 1.5 surcharge plus 5 freight per unit. The price is
        // 119.5/1.13 = 105.752 at precision 3, and the tax is 239 − 2×105.752 = 27.496.
        eq("119.5", sn1.getTaxPrice());
        eq("239", sn1.getTaxAmount());
        eq("105.752", sn1.getPrice());
        eq("27.496", sn1.getTax());
        assertEquals(Long.valueOf(purType), sn1.getPurTypeId());
        assertEquals(Long.valueOf(lineType), sn1.getLineTypeId());
        assertEquals(Long.valueOf(material), sn1.getAutoMappingMaterialId());
        // 晨光：运费 5 按金额分摊 1.93 / 3.07，3.07 除 3 有尾差：行含税金额保留运费，单价按精度 3
        MalPlaceOrderEntity cgEntity = entities.get(String.valueOf(cg));
        // The cg basket is 56.5 + 3×30 = 146.5, and 5 freight brings it to 151.5. 5×56.5/146.5 ≈
        // 1.93 and 5×90/146.5 ≈ 3.07, and 3 units cannot split 3.07 evenly.
        assertTrue(cgEntity.getMalFreightInfo().isHasTailDiff());
        eq("151.5", cgEntity.getSubTotalAmount());
        eq("58.43", line(cgEntity, goods.get("cg1")).getTaxAmount());
        assertEquals(Long.valueOf(cg1Material), line(cgEntity, goods.get("cg1")).getMaterialId());
        eq("93.07", line(cgEntity, goods.get("cg2")).getTaxAmount());
        // 93.07/3 = 31.0233, kept as 31.023 at precision 3.
        eq("31.023", line(cgEntity, goods.get("cg2")).getTaxPrice());
        // 自营：甲 60 不满 100 收 12，乙 100 免运费
        eq("72", entities.get(String.valueOf(selfA)).getSubTotalAmount());
        // 24 = 20 + 12/3: supplier A's freight of 12 spread over its 3 units.
        eq("24", line(entities.get(String.valueOf(selfA)), goods.get("s1")).getTaxPrice());
        eq("100", entities.get(String.valueOf(selfB)).getSubTotalAmount());
        // 239 + 151.5 + 72 + 100 = 562.5, freight included.
        eq("562.5", vo.getSumAmount());
    }

    @Test
    public void createMalOrderMakesOneAuditedOrderPerPlatformAndClearsTheCart() {
        long other = goods.get("cg1");
        save("mal_shopcartbill", "person", user.getLong("id"), "org", 0L, "goods", goods.get("sn1"), "qty", BigDecimal.ONE);
        // A cart entry for goods outside the basket, which must survive the cart clearing.
        save("mal_shopcartbill", "person", user.getLong("id"), "org", 0L, "goods", id("pmm_prodmanage", "number", "x"), "qty", BigDecimal.ONE);
        MalPlaceOrderVo vo = preview(0L);
        vo.setClearOrderedGoodsInShopCart(true);
        MalCreateOrderResult result = service.createMalOrder(vo, null);
        assertTrue(result.getErrorMsgs().toString(), result.getErrorMsgs().isEmpty());
        // One order for each platform code 3, 7 and 1.
        assertEquals(3, result.getMalOrderDynList().size());
        DynamicObject snOrder = order("3"), selfOrder = order("1");
        // The order is expected in status C right after creation, with no separate submit or audit
        // call in the test.
        assertEquals("C", snOrder.getString("billstatus"));
        assertEquals(BILL_TYPE, snOrder.getLong("billtype_id"));
        assertEquals(bizType, snOrder.getLong("businesstype_id"));
        assertEquals(purOrg, snOrder.getLong("org_id"));
        assertEquals(invOrg, snOrder.getLong("invoiceorg_id"));
        assertEquals(org.getLong("id"), snOrder.getLong("deporg_id"));
        assertEquals(user.getLong("id"), snOrder.getLong("reqperson_id"));
        assertEquals(payType, snOrder.getLong("malpaytype_id"));
        assertEquals(bdInvType, snOrder.getLong("malinvtype_id"));
        assertEquals("2", snOrder.getString("invtype"));
        // ecsource names the entity that platform-3 submission later saves into.
        assertEquals("pbd_order_sn", snOrder.getString("ecsource"));
        eq("10", snOrder.getBigDecimal("freight"));
        DynamicObject sn1 = snOrder.getDynamicObjectCollection("entryentity").get(0);
        assertEquals((long) goods.get("sn1"), sn1.getLong("goods_id"));
        eq("2", sn1.getBigDecimal("qty"));
        eq("119.5", sn1.getBigDecimal("taxprice"));
        assertEquals(material, sn1.getLong("material_id"));
        assertEquals(purType, sn1.getLong("purtype_id"));
        assertEquals(sn, sn1.getLong("supplier_id"));
        // 两个自营供应商的商品同在自营平台的订单中
        assertEquals(2, selfOrder.getDynamicObjectCollection("entryentity").size());
        // cg1 is expected in the first row of the platform-7 order, matching basket order.
        assertEquals(other, order("7").getDynamicObjectCollection("entryentity").get(0).getLong("goods_id"));
        // Only the entry for goods x remains; the sn1 entry is gone because sn1 was ordered.
        DynamicObjectCollection cart = QueryServiceHelper.query("mal_shopcartbill", "goods.number", new QFilter[0]);
        assertEquals(1, cart.size());
        assertEquals("x", cart.get(0).getString("goods.number"));
    }

    private static DynamicObject order(String platform) {
        DynamicObject[] orders = BusinessDataServiceHelper.load("mal_order", null, new QFilter("platform", "=", platform).toArray());
        assertEquals(1, orders.length);
        return orders[0];
    }

    @Test
    public void aFailedSubmitRollsBackTheOrdersWithItsMessage() {
        save("mal_shopcartbill", "person", user.getLong("id"), "org", 0L, "goods", goods.get("sn1"), "qty", BigDecimal.ONE);
        // 苏宁的订单已提交：保存后提交失败，已提交的撤销，已保存的删除
        DynamicObject submitted = save("mal_order", "platform", "3", "billstatus", "B");
        MalPlaceOrderVo vo = preview(0L);
        vo.setClearOrderedGoodsInShopCart(true);
        // The map hands in an existing platform-3 order with status B. With it, the call reports
        // exactly one error mentioning submit instead of throwing.
        MalCreateOrderResult result = service.createMalOrder(vo, Collections.singletonMap("3", submitted));
        assertEquals(1, result.getErrorMsgs().size());
        assertTrue(result.getErrorMsgs().get(0), result.getErrorMsgs().get(0).contains("submit"));
        assertTrue(QueryServiceHelper.query("mal_order", "id", new QFilter("platform", "in", Arrays.asList("1", "7")).toArray()).isEmpty());
        // The cart entry is still there, so the cart is not cleared when creation fails.
        assertEquals(1, QueryServiceHelper.query("mal_shopcartbill", "id", new QFilter[0]).size());
    }

    @Test
    public void ecSubmitKeepsTheEcOrderWithItsChildren() {
        service.createMalOrder(preview(0L), null);
        DynamicObject snOrder = order("3");
        MalEcSubmitOrderService snService = MalBusinessFactory.serviceOf(MalEcSubmitOrderService.class, "3");
        MalEcSubmitOrderParam param = snService.prepareSubmitOrderParam(snOrder);
        // The mapped codes come from the platformentry rows that division writes for platform 3.
        assertEquals("P3", param.getMalEcAddressMapping().getMappingProvinceId());
        assertEquals("C3", param.getMalEcAddressMapping().getMappingCityId());
        // 226 = 113×2: the sum sent to the platform leaves out the surcharge and freight.
        eq("226", param.getSumTaxAmount());
        MalEcSubmitOrderResult result = snService.submitEcOrder(param);
        // The order is read back from EcPlatformStandIn to see what was sent: the mall bill number
        // as the third-party order and quantity 2.
        Order ecOrder = EcPlatformStandIn.of("3").order(result.getEcOrderId());
        assertEquals(snOrder.getString("billno"), ecOrder.thirdOrder);
        assertEquals(2, ecOrder.lines.get(0).num);
        // saveEcSplitOrder stores the parent and its children in pbd_order_sn; the parent amount
        // 236 is 226 plus freight 10.
        DynamicObject parent = snService.saveEcSplitOrder(result).getParentEcOrder();
        assertEquals(result.getEcOrderId(), parent.getString("orderid"));
        eq("236", parent.getBigDecimal("orderamount"));
        eq("10", parent.getBigDecimal("freight"));
        DynamicObject child = BusinessDataServiceHelper.loadSingle("pbd_order_sn", new QFilter[] {new QFilter("porderid", "=", result.getEcOrderId()),
                new QFilter("orderid", "=", ecOrder.children.get(0).id)});
        assertEquals((long) goods.get("sn1"), child.getDynamicObjectCollection("entryentity").get(0).getLong("goods_id"));
        // Tax inside a tax-inclusive 226 at 13% is 226×13/113 = 26, and the single child carries
        // the same tax as its parent.
        eq("26", child.getBigDecimal("ordertaxamount"));
        eq("26", parent.getBigDecimal("ordertaxamount"));

        MalEcSubmitOrderService cgService = MalBusinessFactory.serviceOf(MalEcSubmitOrderService.class, "7");
        MalEcSubmitOrderResult cgResult = cgService.submitEcOrder(cgService.prepareSubmitOrderParam(order("7")));
        // Platform 7 goes through saveEcOrder, which returns a single record whose porderid holds
        // the platform order id.
        DynamicObject cgOrder = cgService.saveEcOrder(cgResult);
        assertEquals(cgResult.getEcOrderId(), cgOrder.getString("porderid"));
        eq("151.5", cgOrder.getBigDecimal("orderamount"));
        // 151.5 = 146.5 + 5 freight, while the tax 146.5×13/113 ≈ 16.85 is on goods only.
        eq("16.85", cgOrder.getBigDecimal("ordertaxamount"));
        assertEquals(2, cgOrder.getDynamicObjectCollection("entryentity").size());
        eq("13", cgOrder.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("taxrate"));
        // 不含税单价：56.5 / 1.13
        eq("50", cgOrder.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("nakedamount"));
    }

    @Test
    public void snSubmitSendsTheReceiptAddressAsInvoiceAddress() {
        service.createMalOrder(preview(0L), null);
        Map<String, Object> sent = new HashMap<>();
        // Anonymous subclass that copies the parameters about to be sent, then passes them on
        // unchanged.
        MalSnSubmitOrderServiceImpl snService = new MalSnSubmitOrderServiceImpl() {
            @Override
            public Map<String, Object> beforeSubmitEcOrder(Map<String, Object> ecParams, MalEcSubmitOrderParam param) {
                sent.putAll(ecParams);
                return ecParams;
            }
        };
        snService.submitEcOrder(snService.prepareSubmitOrderParam(order("3")));
        // The receipt's whole address is sent as the invoice address, not the invoicing
        // organisation's faddress.
        assertEquals("东城区1号", sent.get("invoiceAddress"));
    }

    @Test
    public void ecSubmitRefusals() {
        service.createMalOrder(preview(0L), null);
        DynamicObject snOrder = order("3");
        MalEcSubmitOrderService snService = MalBusinessFactory.serviceOf(MalEcSubmitOrderService.class, "3");
        // 收货地址没有邮编：苏宁拒单，提示填邮编
        update(BusinessDataServiceHelper.loadSingle(receipt, "mal_address"), "postalcode", "");
        // With the postal code blanked, the call must throw the postal-code prompt.
        try {
            snService.submitEcOrder(snService.prepareSubmitOrderParam(snOrder));
            fail();
        } catch (KDBizException e) {
            assertEquals("请输入收货地址的邮编。", e.getMessage());
        }
        // 另一会话没有下单时缓存的商品信息
        RequestContext.create(id("bos_user", "number", "user2"), org.getLong("id"));
        // With the context switched to a new user, preparing the same order fails with a general
        // error message rather than a specific one.
        try {
            snService.prepareSubmitOrderParam(snOrder);
            fail();
        } catch (KDBizException e) {
            assertEquals("系统异常，请联系管理员。", e.getMessage());
        }
    }

    @Test
    public void previewChecksTheOrderedQuantityAgainstStock() {
        // Stock drops to 1 against an order of 2, so preview throws rather than returning a
        // result.
        EcPlatformStandIn.of("3").sku("sn1").stock.put("", BigDecimal.ONE);
        try {
            preview(0L);
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("“sn1”缺货"));
        }
    }

    /** 苏宁在售、可见的商品 */
    private static MalGoods goods(String number, String supplierId, String taxPrice, String stock) {
        MalGoodsInfo info = new MalGoodsInfo();
        // The product id comes from the number's hash masked to 0..65535, so no record has to be
        // saved.
        info.setProductId(String.valueOf(number.hashCode() & 0xffff));
        info.setProductNumber(number);
        info.setProductSource("3");
        info.setSupplier("s" + supplierId);
        info.setSupplierId(Long.valueOf(supplierId));
        info.setMallStatus("1");
        info.setGoodsVisible(true);
        info.setTaxPrice(new BigDecimal(taxPrice));
        info.setStockState(stock);
        return new MalGoods(info);
    }

    private MalPlaceOrderValidateParam param(MalGoods malGoods, String qty, MalAdminDivisionInfo division) {
        MalPlaceOrderValidateParam param = new MalPlaceOrderValidateParam();
        param.setGoodsId(malGoods.getId());
        param.setMalGoods(malGoods);
        param.setQty(new BigDecimal(qty));
        param.setOrgId(org.getLong("id"));
        param.setMalAdminDivisionInfo(division);
        return param;
    }

    @Test
    public void validateGoodsReportsEachRuleWithItsMessage() {
        MalAdminDivisionInfo division = new MalAdminDivisionInfo();
        division.setLongNumber("11.01");
        division.setFullName("北京东城");
        MalGoods off = goods("g-off", "1", "10", "9"), hidden = goods("g-org", "1", "10", "9"),
                region = goods("g-region", "1", "10", "9"), free = goods("g-price", "1", "0", "9"),
                short_ = goods("g-stock", "1", "10", "1"), minQty = goods("g-min", "1", "10", "9"),
                pack = goods("g-pack", "1", "10", "9"), ok = goods("g-ok", "1", "10", "9"), dim = goods("g-dim", "1", "10", "9");
        off.getGoodsInfo().setMallStatus("0");
        hidden.getGoodsInfo().setGoodsVisible(false);
        // 组织可见（某个商品池）但选中的商品池不在该组织
        dim.getGoodsInfo().setGoodsVisible(false);
        // The organisation is added to the applicable set while the goods stays invisible, which
        // produces the combined organisation-and-address message.
        dim.getGoodsInfo().getAllApplicableOrgSet().add(org.getLong("id"));
        region.getGoodsInfo().setRegionRestriction("2");
        minQty.getGoodsInfo().setMinOrderQty(new BigDecimal("5"));
        pack.getGoodsInfo().setMinPackageQty(3);
        List<MalPlaceOrderValidateParam> params = new ArrayList<>();
        // Every goods is validated with quantity 2, which is below g-min's minimum of 5 and not a
        // multiple of g-pack's package size 3.
        for (MalGoods malGoods : Arrays.asList(off, hidden, region, dim, free, short_, minQty, pack, ok)) {
            params.add(param(malGoods, "2", division));
        }
        MalPlaceOrderValidateOption option = new MalPlaceOrderValidateOption();
        option.setValidateStock(true);
        option.setValidateMinOrderQty(true);
        option.setValidateMinPackageQty(true);
        MalPlaceOrderValidateResult result = service.validateGoods(params, option);
        // Invalid numbers follow input order, and only g-ok passes.
        assertEquals(Arrays.asList("g-off", "g-org", "g-region", "g-dim", "g-price", "g-stock", "g-min", "g-pack"), result.getInvalidProdNumberList());
        // Messages do not follow input order: the organisation, region and package messages come
        // before the shelf, price, stock and minimum-quantity ones.
        assertEquals(Arrays.asList(
                "您所选择的商品在申请组织【总部】下不可售，请联系企业采购运营专员处理。商品编码：g-org",
                "您所选择的商品在区域【北京东城】下不可售，请联系企业采购运营专员处理。商品编码：g-region",
                "您所选择的商品在申请组织【总部】和地址【北京东城】的组合下不可售，请联系企业采购运营专员处理。商品编码：g-dim",
                "您所选择的商品“g-pack”的采购数量不是最小包装量“3”的整数倍。",
                "您所选择的商品“g-off”已下架或供应商已被冻结，请联系商家或管理员。",
                "您所选择的商品“g-price”价格异常，请联系商家或管理员。",
                "您所选择的商品“g-stock”缺货或地址参数错误，请联系商家或管理员。",
                "您所选择的商品“g-min”的采购数量未达起订量。"), result.getErrorInfos());
        // Only the stock failure is also listed by goods id.
        assertEquals(Collections.singletonList(short_.getId()), result.getInvalidStockProdIDList());

        // 旧的校验入口：固定校验库存、最多 10 个商家
        Map<Long, MalGoods> goodsMap = new HashMap<>();
        Map<Long, BigDecimal> qtyMap = new HashMap<>();
        // Eleven goods on eleven supplier ids exceed the limit of ten; n0 alone orders 10 units
        // and is reported out of stock.
        for (int i = 0; i < 11; i++) {
            MalGoods malGoods = goods("n" + i, String.valueOf(i + 1), "10", "9");
            goodsMap.put(malGoods.getId(), malGoods);
            qtyMap.put(malGoods.getId(), new BigDecimal(i == 0 ? "10" : "1"));
        }
        // This entry point takes no option object, yet it reports both the merchant limit and the
        // stock failure.
        result = service.validateGoodsForPlaceOrder(qtyMap, goodsMap, false, org.getLong("id"));
        assertEquals(Arrays.asList("系统支持的最大下单商家数量为10，目前已超出，请分批下单。", "您所选择的商品“n0”缺货或地址参数错误，请联系商家或管理员。"),
                result.getErrorInfos());
        // The same goods through validateGoods with a default option give no errors, so neither
        // the merchant limit nor n0's stock failure applies there.
        assertTrue(service.validateGoods(qtyMap, goodsMap, org.getLong("id"), new MalPlaceOrderValidateOption()).getErrorInfos().isEmpty());
    }
}
