/*
 * Runs the mall goods search with searchmode set to db, so results come from database tables
 * rather than the search index. goods() seeds the system parameter, a default address for the
 * current user, an open EC platform admission with its supplier, and two classes and brands. It
 * then adds two EC goods and two self goods whose prices and modify times make every sort order
 * distinct. param, search, ids, rows and facets are shared from MalSearchServiceTest. of() turns
 * positions in the id array into the same space-joined string that ids() builds from a result.
 */
package kd.scm.mal.business.search.service.impl;

import static kd.scm.mal.business.search.service.impl.MalSearchServiceTest.facets;
import static kd.scm.mal.business.search.service.impl.MalSearchServiceTest.ids;
import static kd.scm.mal.business.search.service.impl.MalSearchServiceTest.param;
import static kd.scm.mal.business.search.service.impl.MalSearchServiceTest.search;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;

/**
 * Goods search from its entry point in DB mode: EC goods (pbd_mallgoods) and self goods sold in a pool (pmm_prodpool).
 */
public class MalDbSearchServiceImplTest extends MalTestCase {

    /**
     * Set by goods(); tests read these to build expected facet values and filter items, so goods()
     * must run first in each test.
     */
    private DynamicObject penClass;
    private DynamicObject jdBrand;
    private DynamicObject selfClass;
    private DynamicObject selfBrand;
    private DynamicObject sup;

    /**
     * EC goods keep price and status in separate child rows: the parent is saved first so its key
     * can be linked, then saved again with priceinfo and statusinfo set.
     */
    private long ecGoods(String number, String name, int price, long time) {
        DynamicObject goods = save("pbd_mallgoods", "number", number, "name", name, "source", "2", "group", penClass.getPkValue(),
                "brandid", jdBrand.getPkValue(), "modifytime", new Date(time));
        goods.set("priceinfo", save("pbd_mallgoods_price", "mallgoods", goods.getPkValue(), "price", new BigDecimal(price)).getPkValue());
        goods.set("statusinfo", save("pbd_mallgoods_status", "mallgoods", goods.getPkValue(), "mallstatus", "1", "ecstatus", "1").getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {goods});
        return goods.getLong("id");
    }

    /**
     * Self goods reach results only through a product pool row, which holds the price and modify
     * time used for sorting; its centralpurtype 1 later shows as 集中采购 in the result row.
     */
    private long selfGoods(String number, String name, int price, long time) {
        DynamicObject goods = save("pbd_goods", "number", number, "name", name, "source", "1", "category", selfClass.getPkValue(),
                "brand", selfBrand.getPkValue(), "supplier", sup.getPkValue(), "taxprice", new BigDecimal(price), "mallstatus", "B");
        save("pmm_prodpool", "goods", goods.getPkValue(), "mallstatus", "B", "taxprice", new BigDecimal(price), "price", new BigDecimal(price),
                "modifytime", new Date(time), "isgoodvisible", true, "regionrestriction", "1", "centralpurtype", "1");
        return goods.getLong("id");
    }

    /** EC goods a (price 30, modified at 1000) and b (10, 3000) of JD, self goods c (20, 2000) and d (5, 500); their ids. */
    private long[] goods() {
        save("mal_sysparam", "searchmode", "db");
        // A default personal address gives the current user a division for the region restriction;
        // the pool rows use regionrestriction 1, which the index test shows as unrestricted.
        save("pmm_address", "creator", user.getPkValue(), "type", "A", "isdefault", true, "createorg", org.getPkValue(),
                "address", save("bd_admindivision", "longnumber", "CN.GD").getPkValue());
        DynamicObject jd = save("bd_supplier", "name", "京东自营");
        // Platform 2 with openstatus 2 is an open admission, so EC goods of source 2 are
        // searchable, and its name feeds the platform facet.
        save("pmm_ecadmit", "platform", "2", "openstatus", "2", "tenantid", "tenant", "name", "京东", "malsupplier", jd.getPkValue());
        penClass = save("mdr_goodsclass", "number", "J0101", "name", "京东笔", "longnumber", "J01.01");
        jdBrand = save("mdr_goodsbrand", "number", "B1", "name", "晨光");
        selfClass = save("mdr_goodsclass", "number", "0101", "name", "笔", "longnumber", "01.01");
        selfBrand = save("mdr_goodsbrand", "number", "B2", "name", "英雄");
        sup = save("bd_supplier", "name", "文具厂");
        // Newest first, the order is positions 1, 2, 0, 3 (times 3000, 2000, 1000, 500); ascending
        // price gives 3, 1, 2, 0 (5, 10, 20, 30).
        return new long[] {ecGoods("JD1", "京东钢笔", 30, 1000), ecGoods("JD2", "京东铅笔", 10, 3000),
                selfGoods("S1", "钢笔", 20, 2000), selfGoods("S2", "橡皮", 5, 500)};
    }

    /**
     * For example of(g, 1, 2) gives the ids of the second and third goods separated by one space.
     */
    private static String of(long[] g, int... idx) {
        return Arrays.stream(idx).mapToObj(i -> String.valueOf(g[i])).collect(Collectors.joining(" "));
    }

    @Test
    public void searchesMallAndSelfGoods() {
        long[] g = goods();
        // The text 笔 matches three names but not 橡皮, so totals is 3; ascending price at page size
        // 2 gives the goods at 10 and 20 on page one and the one at 30 alone on page two.
        MalSearchParam p = param(null, "笔");
        p.setSort("price_true");
        p.setPageSize(2);
        MalSearchResult r = search(p);
        assertEquals(3, r.getTotals());
        assertEquals(of(g, 1, 2), ids(r));
        assertEquals(Arrays.asList(of(g, 1), of(g, 2)), MalSearchServiceTest.rows(r.getMalNewSearchDyn()));
        Map<String, Object> row = r.getResultData().get(1);
        // The second row is the self goods: its supplier name comes from the goods' supplier, and
        // the central purchase type is shown as its label, not the stored code.
        assertEquals("钢笔 20 文具厂 集中采购", row.get("name") + " " + ((BigDecimal) row.get("price")).intValue() + " " + row.get("suppliername")
                + " " + row.get("centralpurtype"));
        // Aggregate 11 groups classes, 21 brands and 31 sources; the EC goods show under platform
        // code 2 with the admission name, while self goods show under their supplier's key.
        assertEquals(Arrays.asList("11:" + penClass.getPkValue() + "=京东笔," + selfClass.getPkValue() + "=笔",
                "21:" + jdBrand.getPkValue() + "=晨光," + selfBrand.getPkValue() + "=英雄", "31:2=京东," + sup.getPkValue() + "=文具厂"), facets(r));
        p.setPageNum(2);
        r = search(p);
        assertEquals(of(g, 0), ids(r));
        // The second page comes back with no filter bars at all: null, not an empty list.
        assertEquals(null, r.getMalFilterBars());
    }

    @Test
    public void filtersAndSorts() {
        long[] g = goods();
        save("pmm_ecadmit", "platform", "3", "openstatus", "1", "tenantid", "tenant", "name", "苏宁");
        // With modify time 5000 this goods would lead the default order, so its absence shows it
        // was filtered out, not cut by paging.
        save("pbd_mallgoods", "number", "SN1", "name", "苏宁钢笔", "source", "3", "modifytime", new Date(5000),
                "statusinfo", save("pbd_mallgoods_status", "mallstatus", "1", "ecstatus", "1").getPkValue());
        // newest first; goods of platforms not open left out
        assertEquals(of(g, 1, 2, 0, 3), ids(search(param(null, null))));
        // The like search on supplier name matches only the two EC goods; the self goods' supplier
        // name does not contain the text.
        assertEquals(of(g, 1, 0), ids(search(param("suppliername|like", "京东"))));
        // number like 1 matches JD1 and S1, listed newest first: S1 at 2000 before JD1 at 1000.
        assertEquals(of(g, 2, 0), ids(search(param("number|like", "1"))));
        MalSearchParam p = param(null, null);
        // Level 3 matches the class long number exactly and gives both self goods; level 1 with
        // J01 reaches the EC class J01.01 below it.
        p.setCategoryNumber("01.01");
        p.setCategoryLevel(3);
        assertEquals(of(g, 2, 3), ids(search(p)));
        p.setCategoryNumber("J01");
        p.setCategoryLevel(1);
        assertEquals(of(g, 1, 0), ids(search(p)));
        p = param(null, null);
        // A brand facet item keeps goods of that brand; items from different bars must all hold,
        // so the EC pen class plus the EC brand leaves the two EC goods.
        p.setMalFilterItemList(Arrays.asList(MalSearchServiceTest.item(21, selfBrand.getPkValue())));
        assertEquals(of(g, 2, 3), ids(search(p)));
        p.setMalFilterItemList(Arrays.asList(MalSearchServiceTest.item(11, penClass.getPkValue()), MalSearchServiceTest.item(21, jdBrand.getPkValue())));
        assertEquals(of(g, 1, 0), ids(search(p)));
        p = param(null, null);
        // Both price bounds are inclusive: the goods at 10 and 20 stay, while those at 5 and 30
        // drop.
        p.setStartPrice(new BigDecimal(10));
        p.setEndPrice(new BigDecimal(20));
        assertEquals(of(g, 1, 2), ids(search(p)));
        // sorts: price or modify time, either way; anything else newest first
        p = param(null, null);
        p.setSort("price_false");
        // price_false sorts by descending price (30, 20, 10, 5), modifytime_true by ascending time
        // (500, 1000, 2000, 3000), and a bare price with no direction falls back to newest first.
        assertEquals(of(g, 0, 2, 1, 3), ids(search(p)));
        p.setSort("modifytime_true");
        assertEquals(of(g, 3, 0, 2, 1), ids(search(p)));
        p.setSort("price");
        assertEquals(of(g, 1, 2, 0, 3), ids(search(p)));
    }
}
