/*
 * Exercises MalGoods and the per-platform services around it. It covers loading self-built goods
 * from their pool or record, loading EC goods of platforms "2" to "9" from the mall or, in detail
 * mode, from EcPlatformStandIn, variants and same-kind search, categories, EC sync, ladder prices,
 * stock checks and saleability. Each test saves records through the base case's helpers, sets
 * platform data on EcPlatformStandIn, then builds MalGoods via of or batchInstance and compares
 * joined strings, so one assertion covers many fields. Platform code "1" marks self-built goods
 * throughout.
 */
package kd.scm.mal.domain.model.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.entity.SaleAttrInfo;
import kd.scm.common.ecapi.entity.SkuGoodsInfo;
import kd.scm.common.ecapi.entity.StockInfo;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.product.entity.MalCategory;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.domain.service.impl.MalLadderPriceRangeServiceImpl;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.util.MalConfigUtil;
import kd.scm.pbd.mservice.PbdEsSearchService;

/**
 * Goods loaded through MalGoods and the product service of each platform (registered by platform code).
 */
public class MalGoodsTest extends MalGoodsTestCase {

    /**
     * Only the long number is set, and region checks go by it: "1.72" lies below "1" and "2.78.1"
     * below "2.78".
     */
    private static MalAdminDivisionInfo region(String longNumber) {
        MalAdminDivisionInfo info = new MalAdminDivisionInfo();
        info.setLongNumber(longNumber);
        return info;
    }

    /** A pool with ladder rows {qtyfrom, qtyto, price}... (qtyto 0: no upper bound). */
    private DynamicObject ladderPool(String number, Object[]... rows) {
        // The pool's base price is the first row's price, e.g. 12.5 for rows {1, 9, 12.5} and {10,
        // 0, 10}.
        DynamicObject pool = selfPool(number, rows[0][2]);
        for (Object[] row : rows) {
            addRow(pool, "priceentry", "qtyfrom", row[0], "qtyto", row[1], "ladprice", row[2]);
        }
        // Saved once all rows have been added.
        return update(pool);
    }

    @Test
    public void loadsSelfGoodsFromTheirPoolElseFromTheirRecord() {
        // At quantity 10 the second ladder row applies, so the expected price is 10; quantity 9,
        // checked later, falls in the first row and gives 12.5.
        long pen = update(ladderPool("P1", new Object[] {1, 9, 12.5}, new Object[] {10, 0, 10}), "minorderqty", 2, "leadtime", 3)
                .getLong("goods_id");
        save("pmm_goodsinventory", "goods", pen, "qty", 30);
        long otherOrg = save("bos_org", "name", "分部").getLong("id");
        // An invisible pool whose only org row is otherOrg, so the current org has no saleable
        // pool for this goods.
        long hidden = update(addRow(selfPool("P2", 8, "isgoodvisible", false), "entryentity", "orgname", otherOrg)).getLong("goods_id");

        // Both goods are loaded in one call, and results are keyed by goods id.
        Map<Long, MalGoods> goods = MalGoods.batchInstance(Arrays.asList(param(pen, "1", 10), param(hidden, "1", 1)), true, false);

        MalGoods p1 = goods.get(pen);
        // Expected: name, supplier, sale status A, price 10 at quantity 10, minimum order 2, lead
        // time 3, stock 30 from the inventory record, and a valid mall status.
        assertEquals("商品P1 齐心 A 10 2 3 30 true", String.join(" ", p1.getName(), p1.getSupplierName(), p1.getSaleStatus(),
                text(p1.getTaxPrice()), text(p1.getMinOrderQty()), String.valueOf(p1.getLeadtime()), p1.getStockDesc(),
                String.valueOf(p1.validateMallStatus())));
        // The range maps each band's starting quantity to its price.
        assertEquals("{1=12.5, 10=10}", p1.getLadderPriceRange().toString());
        assertEquals(String.valueOf(supplier), p1.getSupplierId());
        // 当前组织没有可售的商品池：取商品档案，没有价格，当前组织不可售
        MalGoods p2 = goods.get(hidden);
        assertEquals("B 0 false", p2.getSaleStatus() + " " + text(p2.getTaxPrice()) + " " + p2.validateOrgSaleable(org.getLong("id")));
        assertEquals("12.5", text(MalGoods.of(param(pen, "1", 9), false, false).getTaxPrice()));
    }

    @Test
    public void loadsEcGoodsOfEveryPlatformFromTheMall() {
        List<MalMatGoodsInitParam> params = new ArrayList<>();
        // Codes 2 to 9 with mall price 10 + code, so S2 costs 12 and S9 costs 19.
        for (int platform = 2; platform <= 9; platform++) {
            params.add(param(ecGoods(String.valueOf(platform), "S" + platform, 10 + platform), String.valueOf(platform), 1));
        }
        // Only S3 gets a stock figure for district, 4; the others show 100.
        EcPlatformStandIn.of("3").sku("S3").stock.put(String.valueOf(district), dec(4));

        String loaded = MalGoods.batchInstance(params, true, false).values().stream()
                .map(g -> g.getNumber() + ":" + text(g.getTaxPrice()) + ":" + g.getSupplierName() + ":" + g.getStockDesc() + ":" + g.validateMallStatus())
                .sorted().collect(Collectors.joining(" "));

        assertEquals("S2:12:京东:100:true S3:13:苏宁:4:true S4:14:鑫方盛:100:true S5:15:震坤行:100:true S6:16:西域:100:true "
                + "S7:17:晨光:100:true S8:18:得力:100:true S9:19:京东Pro:100:true", loaded);
    }

    @Test
    public void detailModeTakesEcGoodsFromThePlatform() {
        long area = 0;
        // Three division levels for platform "2"; area keeps the id of the last, deepest one.
        for (String[] level : new String[][] {{"5", "15"}, {"5.8", "1213"}, {"5.8.13", "3038"}}) {
            area = update(addRow(BusinessDataServiceHelper.newDynamicObject("bd_admindivision"), "platformentry", "platform", "2",
                    "number", level[1]), "longnumber", level[0]).getLong("id");
        }
        long jd = ecGoods("2", "100001", 20);
        EcPlatformStandIn.Goods onJd = EcPlatformStandIn.of("2").sku("100001");
        // In detail mode, the platform's price 18 replaces the mall price 20, and its images fill
        // thumbnail, picture 1 and picture 2 in order.
        onJd.setTaxPrice(dec(18));
        onJd.images.addAll(Arrays.asList("http://img/a.jpg", "http://img/b.jpg", "http://img/c.jpg"));
        onJd.setPromiseTips("明日达");
        // The flag "1" becomes the seven-day no-reason return notice.
        onJd.setNoReasonToReturnText("1");
        long xy = ecGoods("6", "X1", 30);

        MalGoods detail = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(jd, "2", BigDecimal.ONE, String.valueOf(area),
                org.getLong("id")), true, true);
        MalGoods xyDetail = MalGoods.of(param(xy, "6", 1), true, true);

        assertEquals("18 http://img/a.jpg http://img/b.jpg http://img/c.jpg 明日达 温馨提示：支持7天无理由退货", String.join(" ",
                text(detail.getTaxPrice()), detail.getThumbnail(), detail.getPicture1(), detail.getPicture2(),
                detail.getPromiseTips(), detail.getNoReasonToReturnText()));
        // Each guarantee text includes the platform's product page address for the sku.
        assertTrue(detail.getGuarantee().contains("https://item.jd.com/100001.html"));
        assertTrue(xyDetail.getGuarantee().contains("https://www.ehsy.com/product-X1"));
        // 一次请求含两个平台的商品：各取本平台的上下架状态
        Map<Long, MalGoodsInfo> mixed = MalBusinessFactory.serviceOf(MalProductService.class, "3")
                .getMalGoodsInfos(Arrays.asList(param(jd, "2", 1), param(xy, "6", 1)), false, true);
        // Both goods report mall status "1", although the service was resolved for code "3".
        assertEquals("1 1", mixed.get(jd).getMallStatus() + " " + mixed.get(xy).getMallStatus());
    }

    @Test
    public void detailKeepsTheRemarkAndEscapesScriptInItsTexts() {
        // The pen's remark is kept, while content with a script tag and a specification with an
        // onload attribute come back HTML-escaped. Ink's content, holding only an img tag, is
        // returned unchanged.
        long pen = selfGoods("P1", 5);
        update(BusinessDataServiceHelper.loadSingle(pen, "pmm_prodmanage"), "remark", "gift refill",
                "content", "<p>pen</p><script src=\"a.js\"></script>",
                "specification_tag", "<img src=\"a.jpg\" onload=\"resize(this)\">");
        long ink = selfGoods("P2", 3);
        update(BusinessDataServiceHelper.loadSingle(ink, "pmm_prodmanage"), "content", "<p><img src=\"a.jpg\"></p>");

        MalGoods detail = MalGoods.of(param(pen, "1", 1), false, true);

        assertEquals("gift refill", detail.getGoodsInfo().getRemark());
        assertEquals("&lt;p&gt;pen&lt;/p&gt;&lt;script src=&quot;a.js&quot;&gt;&lt;/script&gt;", detail.getProductDetail());
        assertEquals("&lt;img src=&quot;a.jpg&quot; onload=&quot;resize(this)&quot;&gt;", detail.getSpecification());
        assertEquals("<p><img src=\"a.jpg\"></p>", MalGoods.of(param(ink, "1", 1), false, true).getProductDetail());
    }

    @Test
    public void findsVariantsAndSameKindGoods() {
        long color = save("pmm_prodattribute", "name", "颜色").getLong("id");
        long red = save("pmm_prodattributevalue", "name", "红").getLong("id");
        long blue = save("pmm_prodattributevalue", "name", "蓝").getLong("id");
        // An enabled SPU with colour as its sale attribute; each pen below is mapped to it as a
        // confirmed sku with its own colour value.
        DynamicObject spu = set(BusinessDataServiceHelper.newDynamicObject("pmm_spu"), "number", "SPU1", "enable", "1", "status", "B");
        DynamicObject attr = set(spu.getDynamicObjectCollection("saleattributeentry").addNew(), "saleprodattribute", color);
        long[] pens = new long[2];
        for (int i = 0; i < 2; i++) {
            pens[i] = selfGoods("P" + i, 5);
            update(addRow(BusinessDataServiceHelper.loadSingle(pens[i], "pmm_prodmanage"), "prodattributeentry", "prodattribute", color,
                    "prodattributevalue", i == 0 ? red : blue), "spunumber", "SPU1");
            DynamicObject sku = set(spu.getDynamicObjectCollection("spuskumapentry").addNew(), "confirmstatus", "B", "goods", pens[i]);
            addRow(sku, "spuatrdetailentry", "saleprodattributeid", color, "saleprodattributevalueid", i == 0 ? red : blue);
            // 值的顺序：蓝在前
            attr.getDynamicObjectCollection("saleatrvalueentry").addNew().set("saleprodattributevalue", i == 0 ? blue : red);
        }
        update(spu);
        long jd = ecGoods("2", "100001", 20);
        SkuGoodsInfo jdColors = new SkuGoodsInfo();
        jdColors.setDim(1);
        jdColors.setSaleName("颜色");
        jdColors.setSaleAttrList(new ArrayList<>());
        for (String[] value : new String[][] {{"红", "100001"}, {"蓝", "100002"}}) {
            SaleAttrInfo info = new SaleAttrInfo();
            info.setSaleValue(value[0]);
            info.setSkuIds(new HashSet<>(Collections.singleton(value[1])));
            jdColors.getSaleAttrList().add(info);
        }
        EcPlatformStandIn.of("2").sku("100001").similar.add(jdColors);

        // The red pen is P0; getSimilarSku(1, blue) later returns the other pen's id.
        MalGoods redPen = MalGoods.of(param(pens[0], "1", 1), false, true);
        MalSimilarGoods variants = redPen.getMalSimilarGoodsList().get(0);
        // Values follow the SPU's value order, blue then red, and red at index 1 is the selected
        // one.
        assertEquals("颜色 P0 蓝 红", variants.getSaleName() + " " + variants.getSelectedSku() + " "
                + variants.getMalSaleAttrs().stream().map(MalSaleAttr::getSaleValue).collect(Collectors.joining(" ")));
        assertTrue(variants.getMalSaleAttrs().get(1).isSelected());
        assertEquals(String.valueOf(pens[1]), redPen.getSimilarSku(1, "蓝"));
        // The full self-built list orders red before blue instead.
        assertEquals("[红, 蓝]", redPen.getAllSelfSimilarGoodsList().get(0).getMalSaleAttrs().stream().map(MalSaleAttr::getSaleValue)
                .collect(Collectors.toList()).toString());
        // For the EC sku, the platform's similar list maps blue to sku 100002.
        assertEquals("100002", MalGoods.of(param(jd, "2", 1), false, false).getSimilarSku(1, "蓝"));

        // 同款：同款规则的字段（分类）与本商品相同的其它商品
        for (long pen : pens) {
            // Both pens are indexed with the same classid 11, and the same-kind rule compares
            // classid. The search for pens[0] therefore returns only the other pen, by its "N"
            // number.
            Map<String, Object> doc = new HashMap<>();
            for (Object[] kv : new Object[][] {{"id", pen}, {"goodsid", pen}, {"number", "N" + pen}, {"name", "笔"}, {"source", "1"},
                    {"classid", 11L}, {"supplierid", supplier}, {"price", dec(5)}, {"mallstatus", "B"}, {"isgoodvisible", true}}) {
                doc.put((String) kv[0], kv[1]);
            }
            PbdEsSearchService.index(MalConfigUtil.DEFAULT_ESCONFIGID, doc);
        }
        update(addRow(save("pmm_goodssamerule", "samekind", true), "fieldentry", "field", "classid"));
        List<MalSameKindGoods> sameKind = MalBusinessFactory.serviceOf(MalProductService.class, "1").getSameKindGoods(pens[0], "1");
        assertEquals(1, sameKind.size());
        assertEquals("N" + pens[1], sameKind.get(0).getSku());
    }

    @Test
    public void queriesJdAndJdProCategories() {
        // Per the expected text, category 12 on "2" has parent 1 and level 2 and is a leaf, while
        // 13 on "9" is level 1 and not a leaf. Looking up a category on a platform that does not
        // hold it gives null.
        EcPlatformStandIn.of("2").category(12, 1, 2, "笔");
        EcPlatformStandIn.of("9").category(13, 1, 1, "文具");

        MalCategory pen = MalGoods.queryMalCategory("12", "2");
        MalCategory stationery = MalGoods.queryMalCategory("13", "9");

        assertEquals("2 12 笔 1 2 true", String.join(" ", pen.getPlatform(), pen.getCategoryNumber(), pen.getCategoryName(),
                pen.getParentCategoryNumber(), String.valueOf(pen.getLevel()), String.valueOf(pen.isLeaf())));
        assertEquals("9 文具 false", stationery.getPlatform() + " " + stationery.getCategoryName() + " " + stationery.isLeaf());
        assertNull(MalGoods.queryMalCategory("13", "2"));
        assertNull(MalGoods.queryMalCategory("12", "3"));
    }

    @Test
    public void syncsEcGoodsIntoTheMall() {
        EcPlatformStandIn.of("2").goods("100001", "京东笔", dec(20), dec(13)).stock.put("", dec(100));
        EcPlatformStandIn.of("6").goods("X1", "西域笔", dec(30), dec(13));
        EcPlatformStandIn.of("9").goods("P1", "京东笔", dec(20), dec(13));
        EcPlatformStandIn.of("9").goods("P2", "京东本", dec(5), dec(13));
        save("pmm_ecadmit", "platform", "2", "malsupplier", supplier("京东"));

        // Sku 100009 is not on the platform, so only 100001 comes back; the async call likewise
        // saves P1 and P2 and skips P9.
        Map<String, Long> jd = MalGoods.ecSync(Arrays.asList("100001", "100009"), "2");
        Map<String, Long> xy = MalGoods.ecSync(Collections.singletonList("X1"), "6");
        MalGoods.asyncEcSync(Arrays.asList("P1", "P2", "P9"), "9");

        assertEquals(Collections.singleton("100001"), jd.keySet());
        assertEquals("京东笔", QueryServiceHelper.queryOne("pbd_mallgoods", "name", new QFilter("id", "=", jd.get("100001")).toArray()).getString("name"));
        assertEquals("西域笔", BusinessDataServiceHelper.loadSingle(xy.get("X1"), "pbd_mallgoods").getString("name"));
        assertEquals("P1 P2", QueryServiceHelper.query("pbd_mallgoods", "number", new QFilter("source", "=", "9").toArray(), "number")
                .stream().map(r -> r.getString("number")).collect(Collectors.joining(" ")));
        // 同步的商品按平台价格与上架状态存入商城，可加入购物车
        assertEquals("20", text(MalGoods.of(param(jd.get("100001"), "2", 1), false, false).getTaxPrice()));
        // Adding 2 at the synced price of 20 makes a cart amount of 40.
        MalBusinessFactory.serviceOf(MalShopCartService.class).addToCart(jd.get("100001"), "2", dec(2));
        assertEquals("40", text(QueryServiceHelper.queryOne("mal_shopcartbill", "taxamount", new QFilter[0]).getBigDecimal("taxamount")));
        try {
            // An empty list is rejected with a KDBizException asking the user to select at least
            // one row.
            MalGoods.asyncEcSync(new ArrayList<>(), "2");
            fail();
        } catch (KDBizException e) {
            assertEquals("请选择至少一行数据进行操作。", e.getMessage());
        }
        // 电商商品同步到商品管理（同id），自营商品跳过
        long ec = ecGoods("3", "S1", 40);
        long self = selfGoods("P1", 5);
        // The self-built goods is skipped, so one pbd_goods record is made. It takes the same id
        // as the EC mall goods, with its number, platform, price and supplier.
        DynamicObject[] synced = MalGoods.syncEcGoodsToGoodsManage(new HashSet<>(Arrays.asList(ec, self)));
        assertEquals(1, synced.length);
        DynamicObject goods = BusinessDataServiceHelper.loadSingle(ec, "pbd_goods");
        assertEquals("S1 3 40 苏宁", goods.getString("number") + " " + goods.getString("source") + " " + text(goods.getBigDecimal("taxprice"))
                + " " + goods.getString("supplier.name"));
    }

    @Test
    public void ladderPricesAndTheirTable() {
        long curr = save("bd_currency", "sign", "¥").getLong("id");
        // Pen has two ladder rows and single has only one; batchGetLadderPrice returns only pen,
        // so a one-row ladder gives no entry.
        long pen = ladderPool("P1", new Object[] {1, 9, 12}, new Object[] {10, 0, 10}).getLong("goods_id");
        update(BusinessDataServiceHelper.loadSingle(pen, "pmm_prodmanage"), "curr", curr);
        long single = ladderPool("P2", new Object[] {1, 0, 5}).getLong("goods_id");

        Map<Long, List<LadderPriceInfo>> ladders = MalGoods.batchGetLadderPrice(Arrays.asList(pen, single), 0L);
        MalGoods ten = MalGoods.of(param(pen, "1", 10), false, false);
        Map<Long, String> tables = new MalLadderPriceRangeServiceImpl().batchGetLadderPriceContent(Collections.singletonList(ten));

        assertEquals("1-9:12 10-0:10", ladders.get(pen).stream().map(l -> text(l.getQtyfrom()) + "-" + text(l.getQtyto()) + ":"
                + text(l.getLadPrice())).collect(Collectors.joining(" ")));
        assertEquals(Collections.singleton(pen), ladders.keySet());
        String table = tables.get(pen);
        // The batch table equals the single-goods table for quantity 10 with the unit and currency
        // sign, and its bands read 1-10 and above 10 at a price of 10.
        assertEquals(new MalLadderPriceRangeServiceImpl().getLadderPriceContent(ten, dec(10), "支", "¥"), table);
        assertTrue(table.contains("#b2b2b2;\">1-10支：") && table.contains("#333;\">10支以上：") && table.contains("¥10<"));
    }

    @Test
    public void stockChecks() {
        MalStockService stockService = MalBusinessFactory.serviceOf(MalStockService.class);
        long jd = ecGoods("2", "J1", 20);
        EcPlatformStandIn.of("2").sku("J1").stock.put("", dec(5));
        long pen = selfGoods("P1", 5);
        // Pen has an inventory of 3; ink has no inventory record.
        save("pmm_goodsinventory", "goods", pen, "qty", 3);
        long ink = selfGoods("P2", 5);

        // J1 has 5 in stock, so 5 passes and 6 fails.
        MalGoods ecGoods = MalGoods.of(param(jd, "2", 1), true, false);
        MalGoods limited = MalGoods.of(param(pen, "1", 1), true, false);
        MalGoods unlimited = MalGoods.of(param(ink, "1", 1), true, false);

        assertEquals("true true false", ecGoods.validateStock(dec(5)) + " " + stockService.validEcGoodsStock(ecGoods, null) + " "
                + stockService.validGoodsStock(ecGoods, dec(6)));
        // 自营商品的电商库存校验总通过，自营库存按可用数量
        assertEquals("true true false true", limited.validateStock(dec(4)) + " " + stockService.validGoodsStock(limited, dec(3)) + " "
                + stockService.validGoodsStock(limited, dec(4)) + " " + stockService.validGoodsStock(unlimited, dec(99)));
        StockInfo soldOut = new StockInfo();
        soldOut.setStockStateDesc("无货");
        StockInfo onSale = new StockInfo();
        onSale.setStockStateDesc("有货");
        // A MalStock is judged by its state text: sold out fails, in stock passes, and a null
        // stock fails.
        assertEquals("false true false", stockService.validGoodsStock(new MalStock(soldOut), dec(1)) + " "
                + stockService.validGoodsStock(new MalStock(onSale), dec(1)) + " " + stockService.validGoodsStock((MalStock) null, dec(1)));
        // Stock 0 makes the next load fail for quantity 1.
        EcPlatformStandIn.of("2").sku("J1").stock.put("", BigDecimal.ZERO);
        assertFalse(MalGoods.of(param(jd, "2", 1), true, false).validateStock(dec(1)));
    }

    @Test
    public void mallStatusOrgAndRegionSaleability() {
        long shanghai = save("bd_admindivision", "longnumber", "2.78", "fullname", "上海").getLong("id");
        long beijing = QueryServiceHelper.queryOne("bd_admindivision", "id", new QFilter("longnumber", "=", "1").toArray()).getLong("id");
        long otherOrg = save("bos_org", "name", "分部").getLong("id");
        // The P1 pool is invisible but lists the current org, and it restricts sale with code "2"
        // to the division with long number "1"; the P2 pool restricts with code "3" against
        // "2.78".
        DynamicObject allowed = update(addRow(addRow(selfPool("P1", 5, "isgoodvisible", false, "regionrestriction", "2"),
                "entryentity", "orgname", org.getLong("id")), "addressentry", "address", beijing));
        DynamicObject disallowed = update(addRow(selfPool("P2", 5, "regionrestriction", "3"), "addressentry", "address", shanghai));
        long jd = ecGoods("2", "J1", 20);

        MalGoods onlyBeijing = MalGoods.of(param(allowed.getLong("goods_id"), "1", 1), false, false);
        MalGoods notShanghai = MalGoods.of(param(disallowed.getLong("goods_id"), "1", 1), false, false);
        long orgId = org.getLong("id");

        assertEquals("true true false", onlyBeijing.validateMallStatus() + " " + onlyBeijing.validateOrgSaleable(orgId) + " "
                + onlyBeijing.validateOrgSaleable(otherOrg));
        // With code "2", only divisions under "1" pass and the org must match too; with code "3",
        // divisions under "2.78" fail and all others pass.
        assertEquals("true false false", onlyBeijing.validateDimensionsSaleable(new MalGoodsSaleDimension(orgId, region("1.72"))) + " "
                + onlyBeijing.validateDimensionsSaleable(new MalGoodsSaleDimension(orgId, region("2.78"))) + " "
                + onlyBeijing.validateDimensionsSaleable(new MalGoodsSaleDimension(otherOrg, region("1.72"))));
        assertEquals("true false false true", onlyBeijing.validateAllRegionSaleable(region("1.72")) + " "
                + onlyBeijing.validateAllRegionSaleable(region("2.78")) + " " + notShanghai.validateAllRegionSaleable(region("2.78.1"))
                + " " + notShanghai.validateAllRegionSaleable(region("1.72")));
        // 供应商冻结或电商商品下架
        update(BusinessDataServiceHelper.loadSingle(supplier, "bd_supplier"), "mallstatus", "C");
        update(BusinessDataServiceHelper.load("pbd_mallgoods_status", "mallstatus", new QFilter("mallgoods", "=", jd).toArray())[0],
                "mallstatus", "0");
        assertFalse(MalGoods.of(param(allowed.getLong("goods_id"), "1", 1), false, false).validateMallStatus());
        assertFalse(MalGoods.of(param(jd, "2", 1), false, false).validateMallStatus());
    }

    @Test
    public void convertsGoodsToGoodsInfo() {
        long jd = ecGoods("2", "J1", 20);
        long pen = selfGoods("P1", 5);

        // Id 1 matches no goods and is dropped, leaving two infos in input order; the EC info's
        // product id is the mall goods id.
        List<GoodsInfo> infos = MalGoodsConverter.convert2GoodsInfoByGoodsIds(Arrays.asList(pen, 1L, jd));

        assertEquals("P1:1:商品P1:5:齐心 J1:2:电商J1:20:京东", infos.stream().map(i -> String.join(":", i.getProductNumber(),
                i.getProductSource(), i.getProductName(), text(i.getShopPrice()), i.getSupplier())).collect(Collectors.joining(" ")));
        assertEquals(String.valueOf(jd), infos.get(1).getProductId());
    }
}
