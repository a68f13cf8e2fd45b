/*
 * Tests MalEsSearchService search, sales-ordered search, name suggestion and the fixed search
 * options, plus MalSearchService goods search. Documents go straight into the index through
 * PbdEsSearchService under a config id. Each search gets a fresh mal_newsearch_v1 target object,
 * and the service writes one search_entryentity row per hit into it, which rows reads back by
 * field. Supplier and thumbnail values are checked on getResultData, which keeps the hit order.
 */
package kd.scm.mal.domain.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.common.es.storage.EsSuggestParam;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalEsSearchService;
import kd.scm.mal.domain.service.MalSearchService;
import kd.scm.malcore.util.MalConfigUtil;
import kd.scm.pbd.mservice.PbdEsSearchService;

public class MalEsSearchServiceImplTest extends MalTestCase {

    private static final MalEsSearchService SERVICE = DomainServiceFactory.serviceOf(MalEsSearchService.class);

    /**
     * Id and goodsid are always the same, so searchgoods_pk values can be compared with the ids
     * passed here.
     */
    private static void doc(Long config, long id, String number, String name, String source, int sales, String thumbnail) {
        Map<String, Object> d = new HashMap<>();
        d.put("id", id);
        d.put("goodsid", id);
        d.put("number", number);
        d.put("name", name);
        d.put("source", source);
        d.put("sales", sales);
        d.put("thumbnail", thumbnail);
        PbdEsSearchService.index(config, d);
    }

    /**
     * A config of 0 or null still finds documents under the default config, as the tests below
     * expect.
     */
    private static MalEsSearchParam param(Long config) {
        EsSearchParam es = new EsSearchParam();
        es.setTargetDyn(BusinessDataServiceHelper.newDynamicObject("mal_newsearch_v1"));
        MalEsSearchParam p = new MalEsSearchParam();
        p.setEsSearchParam(es);
        p.setGoodsEsConfigId(config);
        return p;
    }

    private static List<String> rows(MalSearchResult r, String field) {
        return r.getMalNewSearchDyn().getDynamicObjectCollection("search_entryentity").stream().map(e -> e.getString(field))
                .collect(Collectors.toList());
    }

    @Test
    public void searchesAndShapesTheResult() {
        DynamicObject jd = save("bd_supplier", "name", "京东自营");
        // Only the platform-2 admission, with open status "2", lends its supplier to EC goods.
        // Platform 3, with status "1", leaves its goods without a supplier.
        save("pmm_ecadmit", "platform", "2", "openstatus", "2", "malsupplier", jd.getPkValue());
        save("pmm_ecadmit", "platform", "3", "openstatus", "1", "malsupplier", save("bd_supplier", "name", "苏宁").getPkValue());
        Long config = MalConfigUtil.DEFAULT_ESCONFIGID;
        doc(config, 1, "S1", "钢笔", "1", 3, "http://img/1.jpg");
        doc(config, 2, "J2", "京东钢笔", "2", 12000, "goods/2.jpg");
        // An empty number still counts in the totals (4) but is left out of the entry rows.
        doc(config, 3, "", "无编码", "2", 0, null);
        doc(config, 4, "N4", "苏宁钢笔", "3", 0, null);
        MalSearchResult r = SERVICE.search(param(0L));
        assertEquals(4, r.getTotals());
        // rows without sku dropped; EC goods get the open platform's supplier and a full picture URL, sales as text
        assertEquals(Arrays.asList("1", "2", "4"), rows(r, "searchgoods_pk"));
        assertEquals(Arrays.asList(null, "京东自营", null), rows(r, "supplier"));
        // Sales of 3 become "已售3", 12000 becomes "已售1.2万+" (12000 / 10000 = 1.2), and 0 becomes an
        // empty string.
        assertEquals(Arrays.asList("已售3", "已售1.2万+", ""), rows(r, "sales_desc"));
        Map<String, Object> jdGoods = r.getResultData().get(1);
        assertEquals(jd.getPkValue(), jdGoods.get("supplierid"));
        assertEquals("京东自营", jdGoods.get("suppliername"));
        // A relative thumbnail gets the attachment base URL put in front of it, while an absolute
        // URL is kept as is.
        assertEquals("http://localhost:8080/mall/attachment/goods/2.jpg", jdGoods.get("thumbnail"));
        assertEquals("http://img/1.jpg", r.getResultData().get(0).get("thumbnail"));
        // by sales, most first
        assertEquals(Arrays.asList("2", "1", "4"), rows(SERVICE.searchBySales(param(null)), "searchgoods_pk"));
        // another goods config: the index of its parent's key
        DynamicObject parent = save("pbd_esconfig", "region", "pur", "indexkey", "othergoods");
        // Searching with the child config reads the index named by its parent's key, so the
        // document indexed under the parent's id is the only hit.
        DynamicObject child = save("pbd_esconfig", "region", "pur", "indexkey", "x", "parentesconfig", parent.getPkValue());
        doc(parent.getLong("id"), 9, "O9", "铅笔", "1", 0, null);
        assertEquals(Arrays.asList("9"), rows(SERVICE.search(param(child.getLong("id"))), "searchgoods_pk"));
        // no parameters: an empty result
        r = SERVICE.search(null);
        assertEquals(0, r.getTotals());
        assertTrue(r.getMalFilterBars().isEmpty());
    }

    @Test
    public void suggestsNamesAndListsSearchOptions() {
        doc(MalConfigUtil.DEFAULT_ESCONFIGID, 1, "S1", "红色钢笔", "1", 0, null);
        doc(MalConfigUtil.DEFAULT_ESCONFIGID, 2, "S2", "蓝色钢笔", "1", 0, null);
        doc(MalConfigUtil.DEFAULT_ESCONFIGID, 3, "S3", "橡皮", "1", 0, null);
        EsSuggestParam p = new EsSuggestParam();
        p.setKeyword("钢");
        // The keyword matches names that contain it, in index order. Eraser's name lacks it.
        assertEquals(Arrays.asList("红色钢笔", "蓝色钢笔"), SERVICE.suggest(p, MalConfigUtil.DEFAULT_ESCONFIGID));
        assertTrue(SERVICE.suggest(p, null).isEmpty());
        // A null config or an unknown config id gives no suggestions rather than falling back to
        // the default.
        assertTrue(SERVICE.suggest(p, 1L).isEmpty());
        // The options come in this fixed order with these labels, regardless of data.
        assertEquals("goods:商品,number:商品编码,suppliername:供应商,prodobtain:商品获取方案,scenarioscheme:场景方案,pakageselectscheme:套餐方案",
                SERVICE.getSearchOption().stream().map(o -> o.getSearchfield() + ":" + o.getName()).collect(Collectors.joining(",")));
    }

    @Test
    public void searchesGoodsByFullText() {
        Object pen = save("mdr_goodsclass", "number", "0101", "name", "笔").getPkValue();
        Object pencil = save("mdr_goodsclass", "number", "0102", "name", "铅笔").getPkValue();
        Object brand = save("mdr_goodsbrand", "number", "B1", "name", "英雄").getPkValue();
        Object supplier = save("bd_supplier", "name", "文具厂").getPkValue();
        save("pbd_goods", "number", "G1", "name", "红色钢笔", "source", "1", "mallstatus", "B", "category", pen, "brand", brand,
                "thumbnail", "http://img/g1.png", "supplier", supplier);
        // G2 has mallstatus "A" and G3 is in class 0102, so only G1 matches source "1", class
        // "0101" and the name.
        save("pbd_goods", "number", "G2", "name", "蓝色钢笔", "source", "1", "mallstatus", "A", "category", pen);
        save("pbd_goods", "number", "G3", "name", "红色铅笔", "source", "1", "mallstatus", "B", "category", pencil);
        // Two EC goods share name and class, differing only in status: "1" is expected in results,
        // "0" is not.
        for (String status : new String[] {"1", "0"}) {
            DynamicObject ec = save("pbd_mallgoods", "number", "J" + status, "name", "红色钢笔", "source", "2", "group", pen);
            SaveServiceHelper.save(new DynamicObject[] {set(ec, "priceinfo", save("pbd_mallgoods_price", "price", 18).getPkValue(),
                    "statusinfo", save("pbd_mallgoods_status", "mallstatus", status).getPkValue())});
        }
        SearchParam p = new SearchParam();
        p.setSource("1");
        p.setCategoryNumber("0101");
        p.setProductName("钢笔");
        MalSearchService service = DomainServiceFactory.serviceOf(MalSearchService.class);
        // One result's fields are joined into one string, so a missing or wrongly mapped field
        // shows up as a mismatch.
        assertEquals("G1 红色钢笔 1 笔 0101 英雄 B1 http://img/g1.png 文具厂", service.searchGoods(p).stream().map(g -> String.join(" ",
                g.getProductNumber(), g.getProductName(), g.getProductSource(), g.getCategoryName(), g.getCategoryNumber(), g.getBrandName(),
                g.getBrandNumber(), g.getProductImgPath(), g.getSupplier())).collect(Collectors.joining(",")));
        p.setSource("2");
        // Source "2" reads EC goods, and their price comes from the linked price record.
        assertEquals("J1 18", service.searchGoods(p).stream().map(g -> g.getProductNumber() + " " + g.getPrice().intValue())
                .collect(Collectors.joining(",")));
    }
}
