/*
 * Runs the mall end to end in one process. It seeds an organization, a user, a currency and mall
 * parameters, an address with CG division codes, one self-built goods item and one CG platform
 * item with their search documents. It then drives search, cart, order preview, order creation, CG
 * submission, delivery and the statement pull in that order, printing each result. Every step
 * relies on records saved by earlier ones and on the RequestContext set near the start, so the
 * steps cannot be reordered. The private helpers turn name/value pairs into saved DynamicObjects
 * and return the object or its id for later references.
 */
package kd.scm.mal.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.service.MalEcSubmitOrderService;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.vo.MalAddCartParam;
import kd.scm.mal.business.statement.schedule.MalStatementFetchFromApiTask;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.util.MalConfigUtil;
import kd.scm.pbd.mservice.PbdEsSearchService;

/**
 * The platform's part: a signed-in user, the records of a small mall (a self-built pen, a pen of the CG platform), then the
 * mall's jobs through its service factories, printing what each returns.
 */
public class MallExample {

    private static final String CG = "7";

    public static void main(String[] args) {
        Logger.getLogger("").setLevel(Level.WARNING); // the host's logs: warnings and errors only
        // 组织（自己开票、采购）与用户；提交即审核，币别
        DynamicObject orgDyn = save("bos_org", "number", "org1", "name", "总部", "ffirmname", "示例公司", "ftaxregnum", "9144",
                "depositbank", "招行", "bankaccount", "6225", "phone", "0755");
        // The organization must be saved once before its primary key exists; this second save of
        // the same object points its invoicing and purchasing orgs at itself and reads back the
        // id.
        long org = save(orgDyn, "invoiceorg", orgDyn.getPkValue(), "purorg", orgDyn.getPkValue()).getLong("id");
        long user = id("bos_user", "number", "user1", "name", "张三");
        // Sets the current user and org. The mall services below and RequestContext.get() in the
        // statement step read this context, so it must come after the user and org are saved and
        // before any service call.
        RequestContext.create(user, org);
        // Mall parameters: a business flow and a currency whose price and amount precision are
        // both 2 decimal places.
        save("mal_sysparam", "bizflow", "erp_purorder", "currency", id("bd_currency", "priceprecision", 2, "amtprecision", 2));
        // 默认收货地址：北京东城区（晨光的省、市编码 P7、C7）；自建商品与商品池
        division("11", "P7");
        long address = id("pmm_address", "type", "A", "isdefault", true, "creator", user, "name", "张三", "phone", "13800000000",
                "address", division("11.01", "C7"), "wholeaddress", "东城区1号", "postalcode", "100010");
        long unit = id("bd_measureunits", "name", "支");
        // Self-built goods: source 1 matches EcPlatformEnum.ECPLATFORM_SELF, and supplier()
        // creates the supplier already open in the mall.
        long self = id("pmm_prodmanage", "number", "P1", "name", "齐心钢笔", "source", "1", "mallstatus", "B", "supplier",
                supplier("齐心"), "unit", unit, "taxrate", 13);
        // Pool entry that puts the goods on sale with tax price 12.5 and tax-free price 11.06,
        // which is 12.5 / 1.13 rounded to two places for the tax rate of 13 set above.
        save("pmm_prodpool", "goods", self, "mallstatus", "B", "isgoodvisible", true, "regionrestriction", "1",
                "taxprice", dec("12.5"), "price", dec("11.06"));
        // 晨光平台的商品（库存 100）、电商准入与商城的电商商品；两个商品的 ES 文档
        EcPlatformStandIn.of(CG).goods("cg1", "晨光中性笔", dec("3.39"), dec("13")).stock.put("", dec("100"));
        // The platform admission links CG to a mall supplier; its id is reused by the statement
        // rule near the end.
        long admit = id("pmm_ecadmit", "platform", CG, "malsupplier", supplier("晨光"));
        // Mall-side record of the CG goods; the price and on-sale status rows that follow are
        // keyed by this id.
        long ec = id("pbd_mallgoods", "number", "cg1", "name", "晨光中性笔", "source", CG, "unitid", unit);
        save("pbd_mallgoods_price", "mallgoods", ec, "price", dec("3.39"), "taxrate", 13);
        save("pbd_mallgoods_status", "mallgoods", ec, "mallstatus", "1", "saleable", true);
        // Both goods need a document in the search index, or the search below cannot return them;
        // both names contain the search text.
        doc(self, "P1", "齐心钢笔", "1", "自建", "12.5");
        doc(ec, "cg1", "晨光中性笔", CG, "晨光", "3.39");

        MalSearchParam search = new MalSearchParam();
        search.setSearchField("goods");
        search.setSearchText("笔");
        // Searches only the goods field; the second argument is passed as null.
        var found = MalBusinessFactory.serviceOf(MalSearchService.class).search(search, null);
        System.out.println("1 search '笔': " + found.getTotals() + " found");
        found.getResultData().forEach(g -> System.out.println("    " + g.get("goodsid") + " " + g.get("number") + " " + g.get("name")
                + " " + g.get("price")));

        MalShopCartService cart = MalBusinessFactory.serviceOf(MalShopCartService.class);
        // Two units of the self-built pen and ten of the CG pen; the platform code on each item
        // tells the cart which source the goods come from.
        cart.batchAddToCart(Arrays.asList(cartItem(self, "1", "2"), cartItem(ec, CG, "10")));
        var cartVo = cart.getCart(null);
        System.out.println("2 cart of " + cartVo.getMalReceipt().getReceiptName() + ":");
        // The order request delivers to the default address saved above and carries the org saved
        // at the start.
        MalToPlaceOrderParam toPlace = new MalToPlaceOrderParam();
        toPlace.setReceiptId(address);
        toPlace.setDptOrgId(org);
        // Flattens the cart's per-supplier groups into one list of order lines; only id, number,
        // platform and quantity are copied, no prices.
        for (var bySupplier : cartVo.getMalSupplierToCartItemsVoList()) {
            for (var item : bySupplier.getMalCartItemVoList()) {
                System.out.println("    " + bySupplier.getSupplierName() + ": " + item.getGoodsNumber() + " " + item.getGoodsName() + " "
                        + plain(item.getQty()) + " x " + item.getTaxPrice() + ", in stock " + item.isInStock());
                MalToPlaceOrderItem line = new MalToPlaceOrderItem();
                line.setGoodsId(item.getGoodsId());
                line.setGoodsNumber(item.getGoodsNumber());
                line.setPlatform(item.getPlatform());
                line.setQty(item.getQty());
                toPlace.getMalToPlaceOrderItemList().add(line);
            }
        }

        MalPlaceOrderService placeOrder = MalBusinessFactory.serviceOf(MalPlaceOrderService.class);
        // Returns a preview grouped by supplier, with goods amount, freight and subtotal per group
        // and an overall sum; no order exists yet.
        var preview = placeOrder.toPlaceOrder(toPlace);
        System.out.println("3 preview: total " + preview.getSumAmount());
        preview.getSupplierIdToPlaceOrderEntityMap().values().forEach(e -> System.out.println("    " + e.getPlatformName() + ": goods "
                + e.getTotalGoodsAmt() + " + freight " + e.getFreight() + " = " + e.getSubTotalAmount()));
        // Set before createMalOrder so the ordered goods leave the cart; the count printed below
        // shows the rows that remain.
        preview.setClearOrderedGoodsInShopCart(true);
        var created = placeOrder.createMalOrder(preview, null);
        System.out.println("4 orders created, errors " + created.getErrorMsgs());
        // Keeps the order whose platform is CG, the last one if there are several; it stays null
        // if none was created, and the submit step needs it.
        DynamicObject ecOrder = null;
        for (DynamicObject order : created.getMalOrderDynList()) {
            System.out.println("    " + order.getString("billno") + " platform " + order.getString("platform") + " status "
                    + order.getString("billstatus") + " lines " + order.getDynamicObjectCollection("entryentity").stream()
                    .map(l -> l.getString("goods.number") + " x " + plain(l.getBigDecimal("qty"))).collect(Collectors.toList()));
            ecOrder = CG.equals(order.getString("platform")) ? order : ecOrder;
        }
        System.out.println("    cart rows left: " + QueryServiceHelper.query("mal_shopcartbill", "id", null).size());

        // The platform code selects the CG-specific submit service.
        MalEcSubmitOrderService submit = MalBusinessFactory.serviceOf(MalEcSubmitOrderService.class, CG);
        // prepareSubmitOrderParam turns the mall order into the platform request and submitEcOrder
        // sends it. saveEcSplitOrder then stores the reply, and the parent order's orderid and
        // orderamount are read back.
        var submitted = submit.submitEcOrder(submit.prepareSubmitOrderParam(ecOrder));
        DynamicObject saved = submit.saveEcSplitOrder(submitted).getParentEcOrder();
        System.out.println("5 submitted to CG: EC order " + submitted.getEcOrderId() + " tax amount " + submitted.getTaxAmount()
                + "; saved " + saved.getString("orderid") + " amount " + saved.getBigDecimal("orderamount"));

        // Marks the submitted order delivered on the CG platform, so the statement pull has a
        // delivered order to reconcile.
        EcPlatformStandIn.of(CG).deliver(submitted.getEcOrderId());
        System.out.println("6 delivered on CG: state " + EcPlatformStandIn.of(CG).order(submitted.getEcOrderId()).state());
        // The statement rule is tied to the CG admission saved earlier.
        long rule = id("mal_statement_rule", "ecadmit", admit, "cyclenum", 7);
        // Runs the pull task directly with the rule id under trigger. The rule is then reloaded,
        // because total_count is read from the saved record.
        new MalStatementFetchFromApiTask().execute(RequestContext.get(), Collections.singletonMap("trigger", rule));
        System.out.println("7 statement pull for CG: " + BusinessDataServiceHelper.loadSingle(rule, "mal_statement_rule")
                .getInt("total_count") + " run(s)");
        // Each statement row prints the platform quantity (eccount) next to the received quantity
        // (sumqty) and the stored check result.
        for (DynamicObject row : QueryServiceHelper.query("mal_statement_data", "billno,eccount,sumqty,checkresult", null)) {
            System.out.println("    " + row.getString("billno") + ": EC qty " + plain(row.getBigDecimal("eccount")) + ", received "
                    + plain(row.getBigDecimal("sumqty")) + ", check result " + row.getString("checkresult"));
        }
    }

    /**
     * Built from the string so the scale is kept exactly: 12.5 stays 12.5 rather than becoming the
     * nearest binary double.
     */
    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    /**
     * For printing, 10.00 becomes 1E+1 after stripTrailingZeros and toPlainString turns that into
     * 10, while 2.50 prints as 2.5.
     */
    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * Takes alternating field names and values. Names must be Strings or a ClassCastException is
     * thrown, and an odd count fails on the last name with ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject set(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /**
     * Saves the object as a one-element batch and returns the same object, so callers can read its
     * primary key or id after the save.
     */
    private static DynamicObject save(DynamicObject obj, Object... fieldValues) {
        SaveServiceHelper.save(new DynamicObject[] {set(obj, fieldValues)});
        return obj;
    }

    private static DynamicObject save(String entity, Object... fieldValues) {
        return save(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    /**
     * Shortcut for records that are only referenced by id.
     */
    private static long id(String entity, Object... fieldValues) {
        return save(entity, fieldValues).getLong("id");
    }

    /** A supplier open in the mall. */
    private static long supplier(String name) {
        // Saved once to get a primary key, then saved again with masterid set to that key.
        DynamicObject supplier = save("bd_supplier", "name", name, "mallstatus", "B");
        return save(supplier, "masterid", supplier.getPkValue()).getLong("id");
    }

    /** An admin division with its CG code. */
    private static long division(String longNumber, String cgCode) {
        // The CG platform entry row is added before the save so it is stored with the division;
        // fullname is 北京 followed by the long number.
        DynamicObject division = BusinessDataServiceHelper.newDynamicObject("bd_admindivision");
        set(division.getDynamicObjectCollection("platformentry").addNew(), "platform", CG, "number", cgCode);
        return save(division, "longnumber", longNumber, "fullname", "北京" + longNumber).getLong("id");
    }

    /** The goods' document in the default goods index, visible to all, on sale. */
    private static void doc(long id, String number, String name, String source, String sourceName, String price) {
        // Map.of is immutable and holds at most ten pairs; nine are used here, and the copy into a
        // HashMap gives the index call a mutable map.
        PbdEsSearchService.index(MalConfigUtil.DEFAULT_ESCONFIGID, new HashMap<>(Map.of("id", id, "goodsid", id, "number", number,
                "name", name, "source", source, "source_name", sourceName, "price", dec(price), "mallstatus", "B", "isgoodvisible", true)));
    }

    private static MalAddCartParam cartItem(long goodsId, String platform, String qty) {
        MalAddCartParam param = new MalAddCartParam();
        param.setGoodsId(goodsId);
        param.setPlatform(platform);
        param.setQty(dec(qty));
        return param;
    }
}
