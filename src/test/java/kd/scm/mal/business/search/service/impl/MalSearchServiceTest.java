/*
 * Drives MalSearchService.search in ES mode over documents written straight into the default goods
 * index. It checks keywords, facets, filters, sorting, paging, schemes, category mapping, region
 * and stock. The static helpers are shared with the DB-mode test: doc builds and indexes a
 * document, param and search run a query, and ids, rows and facets flatten a result into strings
 * for the assertions. pens seeds four goods whose prices, sales, classes and sources make
 * orderings and facet counts easy to trace.
 */
package kd.scm.mal.business.search.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalFilterBar;
import kd.scm.mal.domain.model.search.MalFilterItem;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.scm.malcore.util.MalConfigUtil;
import kd.scm.pbd.mservice.PbdEsSearchService;

/**
 * Goods search from its entry point, ES mode (the default when mal_sysparam sets no mode), on documents of the default
 * goods index.
 */
public class MalSearchServiceTest extends MalTestCase {

    /**
     * Aggregate ids under which the class and source facet bars come back; item() takes one of
     * them to pick a facet value.
     */
    static final long CLASS_AGG = 1574541439164164096L;
    static final long SOURCE_AGG = 1575581956186615808L;

    /** Indexes a goods document visible to all, on sale; more: extra field/value pairs. */
    static void doc(long id, String name, String source, long classId, int price, int sales, Object... more) {
        Map<String, Object> d = new HashMap<>();
        // Base pairs go in first and the extra pairs after them, so an extra key such as
        // isgoodvisible or mallstatus overrides the default; number, classname and source_name
        // derive from id, class and source, so doc 1 of class 11, source 1 gets SKU1, C11 and P1.
        Object[] pairs = {"id", id, "goodsid", id, "number", "SKU" + id, "name", name, "source", source, "source_name", "P" + source,
                "classid", classId, "classname", "C" + classId, "price", new BigDecimal(price), "sales", sales, "mallstatus", "B",
                "isgoodvisible", true};
        // Pairs are read as name then value; an odd count in more would run past the array.
        for (Object[] kv : new Object[][] {pairs, more}) {
            for (int i = 0; i < kv.length; i += 2) {
                d.put((String) kv[i], kv[i + 1]);
            }
        }
        // Every document goes to the index named by MalConfigUtil.DEFAULT_ESCONFIGID.
        PbdEsSearchService.index(MalConfigUtil.DEFAULT_ESCONFIGID, d);
    }

    static void pens() {
        // Ids 1 and 2 are pens of class 11, source 1, at 30 and 10; id 3 is a pencil of class 12,
        // source 2, at 20; id 4 an eraser of class 13 at 5; sales are 5, 9, 1, 3 in that order.
        doc(1, "红色钢笔", "1", 11, 30, 5);
        doc(2, "蓝色钢笔", "1", 11, 10, 9);
        doc(3, "铅笔", "2", 12, 20, 1);
        doc(4, "橡皮", "1", 13, 5, 3);
    }

    static MalSearchParam param(String field, String text) {
        MalSearchParam p = new MalSearchParam();
        p.setSearchField(field);
        p.setSearchText(text);
        return p;
    }

    static MalSearchResult search(MalSearchParam p) {
        // Passes no search object; the result still carries one in getMalNewSearchDyn, which
        // rows() reads in the DB-mode test.
        return MalBusinessFactory.serviceOf(MalSearchService.class).search(p, null);
    }

    /** The goods ids of the result in order. */
    static String ids(MalSearchResult r) {
        // Reads goodsid, not id, from each row; doc sets both to the same value.
        return r.getResultData().stream().map(m -> String.valueOf(m.get("goodsid"))).collect(Collectors.joining(" "));
    }

    static String ids(String field, String text) {
        return ids(search(param(field, text)));
    }

    /** The goods ids of the search object's rows. */
    static List<String> rows(DynamicObject dyn) {
        // Rows are read in order from search_entryentity through their searchgoods_pk string, so
        // the list mirrors the page.
        return dyn.getDynamicObjectCollection("search_entryentity").stream().map(e -> e.getString("searchgoods_pk")).collect(Collectors.toList());
    }

    /** Facet per bar: "aggId:valueId=name,..." */
    static List<String> facets(MalSearchResult r) {
        List<String> res = new ArrayList<>();
        for (MalFilterBar bar : r.getMalFilterBars()) {
            // Values inside a bar are sorted as strings so the assertion does not depend on
            // aggregation order; the bars themselves keep the service's order.
            res.add(bar.getAggId() + ":" + bar.getMalFilterItemValues().stream().map(v -> v.getFilterItemValueId() + "=" + v.getName())
                    .sorted().collect(Collectors.joining(",")));
        }
        return res;
    }

    static MalFilterItem item(long aggId, Object valueId) {
        MalFilterItem item = new MalFilterItem();
        item.setAggId(aggId);
        // Value ids are compared as strings, so a numeric key is turned into text here.
        item.setFilterItemValueId(String.valueOf(valueId));
        return item;
    }

    /** A product-obtain scheme (type null) or a scenario "2" / package "3" scheme, by sales, with one condition. */
    void scheme(String name, String type, String field, String cp, String value) {
        // With no type the scheme is a pmm_product_obtain; otherwise it is a pmm_packageselection
        // of that type. Every scheme is enabled, in status C, owned by the test org and ordered by
        // sales.
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject(type == null ? "pmm_product_obtain" : "pmm_packageselection");
        for (Object[] kv : new Object[][] {{"name", name}, {"type", type}, {"enable", "1"}, {"status", "C"}, {"createorg", org.getPkValue()},
                {"orderby", "sales"}}) {
            s.set((String) kv[0], kv[1]);
        }
        // Exactly one condition row, for example field classid, comparison in, value 11.
        DynamicObject row = s.getDynamicObjectCollection("entryentity").addNew();
        row.set("field", field);
        row.set("cp", cp);
        row.set("value", value);
        SaveServiceHelper.save(new DynamicObject[] {s});
    }

    @Test
    public void searchesTheGoodsIndexSortedPagedWithFacets() {
        // Sets ES mode explicitly; the other tests rely on it being the default.
        save("mal_sysparam", "searchmode", "es");
        pens();
        // 笔 matches the three pens but not the eraser; ascending price gives 2 (10), 3 (20), 1
        // (30), so page one of size 2 holds 2 and 3, and page two holds 1.
        MalSearchParam p = param("goods", "笔");
        p.setSort("price_true");
        p.setPageNum(1);
        p.setPageSize(2);
        MalSearchResult r = search(p);
        assertEquals(3, r.getTotals());
        assertEquals("2 3", ids(r));
        assertEquals(Arrays.asList("2", "3"), rows(r.getMalNewSearchDyn()));
        // Facets cover all three hits, not only the page: classes 11 and 12, sources 1 and 2.
        assertEquals(Arrays.asList(CLASS_AGG + ":11=C11,12=C12", SOURCE_AGG + ":1=P1,2=P2"), facets(r));
        p.setPageNum(2);
        assertEquals("1", ids(search(p)));
        // a facet value picked, price range, descending sort; sort "sales" keeps index order
        p = param("goods", "笔");
        // Picking class 11 leaves the two pens, listed by descending price as 1 then 2; a start
        // price of 15 then drops pen 2 at 10.
        p.setMalFilterItemList(Arrays.asList(item(CLASS_AGG, 11)));
        p.setSort("price_false");
        assertEquals("1 2", ids(search(p)));
        p.setStartPrice(new BigDecimal(15));
        assertEquals("1", ids(search(p)));
        p = param(null, null);
        // End price 20 keeps 2, 3 and 4; with sales of 9, 1 and 3 the result is plainly not in
        // sales order.
        p.setEndPrice(new BigDecimal(20));
        p.setSort("sales");
        assertEquals("2 3 4", ids(search(p)));
        // no page size: that of a new search object
        for (int i = 5; i <= 22; i++) {
            doc(i, "本子", "1", 13, 1, 0);
        }
        r = search(param(null, null));
        assertEquals(22, r.getTotals());
        assertEquals(20, r.getResultData().size());
    }

    @Test
    public void searchesBySchemesSuppliersAndFields() {
        pens();
        // A like search on the scheme name applies its class 11 condition and sorts by sales, so
        // pen 2 with 9 sales leads pen 1 with 5; without like the name must match exactly, so 办公
        // finds no scheme and no goods.
        scheme("办公用品", null, "classid", "in", "11");
        // product-obtain scheme by name: its filters, ordered by sales
        assertEquals("2 1", ids("prodobtain|like", "办公"));
        assertEquals("", ids("prodobtain", "办公"));
        // scenario and package schemes: an org not using them searches without scheme or text
        assertEquals("1 2 3 4", ids("scenarioscheme|like", "开学"));
        assertEquals("1 2 3 4", ids("pakageselectscheme|like", "开学"));
        // Once the org has that row, the scenario scheme keeps source 2 (doc 3) and the package
        // scheme keeps class 13 (doc 4); a name that matches no scheme gives nothing.
        save("pmm_scenarioscheme", "createorg", org.getPkValue());
        scheme("开学季", "2", "source", "=", "2");
        scheme("开学季套餐", "3", "classid", "=", "13");
        assertEquals("3", ids("scenarioscheme|like", "开学"));
        assertEquals("4", ids("pakageselectscheme|like", "开学"));
        assertEquals("", ids("pakageselectscheme|like", "毕业"));
        // supplier name or platform name; any other field as written
        doc(5, "订书机", "2", 13, 8, 0, "suppliername", "得力");
        assertEquals("5", ids("suppliername|like", "得"));
        assertEquals("3 5", ids("suppliername", "P2"));
        // Any other field name is used as written against the index, here name.
        assertEquals("1 2", ids("name|like", "钢"));
    }

    @Test
    public void filtersByCategoryPlatformAndOrg() {
        // Platform 2 is open (openstatus 2) and platform 3 only enabled (openstatus 1), so doc 5
        // of source 3 is left out.
        save("pmm_ecadmit", "platform", "2", "openstatus", "2", "tenantid", "tenant");
        save("pmm_ecadmit", "platform", "3", "openstatus", "1", "tenantid", "tenant");
        pens();
        doc(5, "圆珠笔", "3", 12, 2, 0, "classlongnumber", "01.02");
        // Doc 6 is hidden but lists the test org in orgids, so it stays; doc 7 lists only another
        // org and drops; doc 8 has mallstatus A, not B, and drops.
        doc(6, "白板笔", "1", 12, 2, 0, "classlongnumber", "01.02", "isgoodvisible", false, "orgids", Arrays.asList(org.getLong("id")));
        doc(7, "水彩笔", "1", 12, 2, 0, "classlongnumber", "01.02", "isgoodvisible", false, "orgids", Arrays.asList(9L));
        doc(8, "毛笔", "1", 12, 2, 0, "classlongnumber", "01.02", "mallstatus", "A");
        // platforms enabled but not open are left out; no platform given: all others
        assertEquals("1 2 3 4 6", ids(search(param(null, null))));
        MalSearchParam p = param(null, null);
        // An empty sources string acts like none; 2,3 keeps only doc 3, because platform 3 is not
        // open.
        p.setSources("");
        assertEquals("1 2 3 4 6", ids(search(p)));
        p.setSources("2,3");
        assertEquals("3", ids(search(p)));
        // level 3: the class itself; level 1, 2: the level 3 classes under it (of the platform's standard)
        p.setSources(null);
        // Level 3 matches classlongnumber exactly; of the 01.02 docs only doc 6 passes the
        // visibility and status filters.
        p.setCategoryNumber("01.02");
        p.setCategoryLevel(3);
        assertEquals("6", ids(search(p)));
        // Builds a three-level tree of standard 0 with doc 9 under the level-3 class 01.02.01; the
        // level-1 and level-2 classes reach doc 9 through it, while doc 6, filed at 01.02 itself,
        // is not found that way.
        DynamicObject c1 = save("mdr_goodsclass", "number", "01", "longnumber", "01", "level", 1, "standard", 0L);
        DynamicObject c2 = save("mdr_goodsclass", "number", "0102", "longnumber", "01.02", "level", 2, "parent", c1.getPkValue(), "standard", 0L);
        save("mdr_goodsclass", "number", "010201", "longnumber", "01.02.01", "level", 3, "parent", c2.getPkValue(), "standard", 0L);
        doc(9, "记号笔", "1", 14, 2, 0, "classlongnumber", "01.02.01");
        p.setCategoryNumber("01");
        p.setCategoryLevel(1);
        assertEquals("9", ids(search(p)));
        p.setCategoryNumber("01.02");
        p.setCategoryLevel(2);
        assertEquals("9", ids(search(p)));
    }

    @Test
    public void splitsTheTextIntoAndOrKeywords() {
        pens();
        // Space and + split the text into keywords that must all appear; comma and ； split it into
        // keywords any of which may match.
        assertEquals("2", ids("goods", "蓝色 钢笔"));
        assertEquals("2", ids("goods", "蓝色+钢笔"));
        assertEquals("2 3", ids("goods", "蓝色,铅"));
        assertEquals("2 3", ids("goods|like", "蓝色；铅"));
        // 、 splits a number search into alternatives, giving 1 and 3; the same text joined by a
        // space matches no goods.
        assertEquals("1 3", ids("number", "SKU1、SKU3"));
        assertEquals("", ids("number", "SKU1 SKU3"));
        // the separator met first decides
        assertEquals("", ids("goods", "红色 钢笔,铅"));
        assertEquals("1", ids("goods", "红色,铅 笔"));
        // separators given by the caller replace the defaults; other fields are not split
        MalSearchParam p = param("goods", "蓝色&钢笔");
        // With & as the only AND separator, & splits and a space no longer does, so 蓝色 钢笔 is
        // searched as one term and fails.
        p.setAndSeparators(new ArrayList<>(Arrays.asList("&")));
        assertEquals("2", ids(search(p)));
        p = param("goods", "蓝色 钢笔");
        p.setAndSeparators(new ArrayList<>(Arrays.asList("&")));
        assertEquals("", ids(search(p)));
        // name|like keeps the text whole, so the two space-separated words match nothing.
        assertEquals("", ids("name|like", "蓝色 钢笔"));
    }

    @Test
    public void widensCategoriesByTheirMappings() {
        DynamicObject self = save("mdr_goodsclass", "number", "0101", "name", "文具", "longnumber", "01.01");
        DynamicObject jd = save("mdr_goodsclass", "number", "J0101", "name", "京东文具", "longnumber", "J01.01");
        // A category union maps the EC class to the self class for platform 2; doc 3's class 99
        // has no mapping and serves as a control.
        save("pmm_categoryunion", "ecclass", jd.getPkValue(), "selfclass", self.getPkValue(), "platform", "2");
        doc(1, "钢笔", "1", self.getLong("id"), 10, 0, "classlongnumber", "01.01", "classnumber", "0101");
        doc(2, "京东钢笔", "2", jd.getLong("id"), 10, 0, "classlongnumber", "J01.01", "classnumber", "J0101");
        doc(3, "京东本子", "2", 99, 10, 0, "classlongnumber", "J02.01", "classnumber", "J0201");
        // a self class also finds the EC goods of its mapped classes, and the reverse
        MalSearchParam p = param(null, null);
        // Source 1 with the self class also returns EC doc 2, and source 2 with the EC class also
        // returns self doc 1.
        p.setSources("1");
        p.setCategoryNumber("01.01");
        p.setCategoryLevel(3);
        assertEquals("1 2", ids(search(p)));
        p.setSources("2");
        p.setCategoryNumber("J01.01");
        assertEquals("1 2", ids(search(p)));
        p = param(null, null);
        // A custom classnumber filter is widened the same way, so 0101 also reaches J0101.
        p.getCustomEsFilterFields().add(new EsFilterField("classnumber", "=", new Object[] {"0101"}));
        assertEquals("1 2", ids(search(p)));
        // class facet values of mapped EC classes show the self class when the search object says so
        DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject("mal_newsearch_v1");
        p = param(null, null);
        p.setSources("2");
        MalSearchResult r = MalBusinessFactory.serviceOf(MalSearchService.class).search(p, dyn);
        assertEquals(CLASS_AGG + ":" + jd.getPkValue() + "=C" + jd.getPkValue() + ",99=C99", facets(r).get(0));
        dyn.set("show_mappped_selfclass", true);
        r = MalBusinessFactory.serviceOf(MalSearchService.class).search(p, dyn);
        // With the flag on, the mapped EC class shows as the self class id and saved name, and
        // unmapped class 99 is unchanged.
        assertEquals(CLASS_AGG + ":" + self.getPkValue() + "=文具,99=C99", facets(r).get(0));
    }

    @Test
    public void restrictsGoodsToTheRegion() {
        // Restriction 1 and empty mean no restriction, 2 allows only the listed regions and 3
        // excludes them, matched as a prefix of the division long number: CN.GD.SZ keeps 3 and 6
        // and drops 4 and 5.
        doc(1, "全国", "1", 1, 1, 0, "regionrestriction", "1");
        doc(2, "未设", "1", 1, 1, 0, "regionrestriction", "");
        doc(3, "广东可售", "1", 1, 1, 0, "regionrestriction", "2", "addressids", Arrays.asList("CN.GD"));
        doc(4, "北京可售", "1", 1, 1, 0, "regionrestriction", "2", "addressids", Arrays.asList("CN.BJ"));
        doc(5, "广东不可售", "1", 1, 1, 0, "regionrestriction", "3", "addressids", Arrays.asList("CN.GD"));
        doc(6, "北京不可售", "1", 1, 1, 0, "regionrestriction", "3", "addressids", Arrays.asList("CN.BJ"));
        MalAdminDivisionInfo sz = new MalAdminDivisionInfo();
        sz.setLongNumber("CN.GD.SZ");
        MalSearchParam p = param(null, null);
        p.setMalAdminDivisionInfo(sz);
        assertEquals("1 2 3 6", ids(search(p)));
        // ES parameters made from the mall parameters get the region filter in ES mode only
        EsSearchParam es = new EsSearchParam();
        es.setEsFilterFields(new ArrayList<>());
        MalEsSearchParam malEs = new MalEsSearchParam();
        malEs.setEsSearchParam(es);
        assertSame(malEs, MalBusinessFactory.serviceOf(MalSearchService.class).getSearchParam(malEs, p));
        assertEquals("regionrestriction", es.getEsFilterFields().get(0).getName());
        // The mode check ignores case: with DB the region filter is not added again, so the list
        // keeps the one filter from the earlier call.
        save("mal_sysparam", "searchmode", "DB");
        MalBusinessFactory.serviceOf(MalSearchService.class).getSearchParam(malEs, p);
        assertEquals(1, es.getEsFilterFields().size());
    }

    @Test
    public void keepsOnlyGoodsInStock() {
        doc(1, "有货", "1", 1, 1, 0);
        doc(2, "无货", "1", 1, 1, 0);
        doc(3, "不限", "1", 1, 1, 0);
        // Doc 1 has stock 5 and doc 2 has zero; doc 3 has no inventory row and is kept, so only a
        // recorded zero quantity excludes a goods.
        save("pmm_goodsinventory", "goods", 1L, "qty", new BigDecimal(5));
        save("pmm_goodsinventory", "goods", 2L, "qty", BigDecimal.ZERO);
        MalSearchParam p = param(null, null);
        // Stock filter sale checks stock for division 7, and the kept ids are read from the search
        // object's rows.
        p.setStockFilter("sale");
        MalAdminDivisionInfo sz = new MalAdminDivisionInfo();
        sz.setAdminDivisionId(7L);
        p.setMalAdminDivisionInfo(sz);
        DynamicObject dyn = BusinessDataServiceHelper.newDynamicObject("mal_newsearch_v1");
        MalBusinessFactory.serviceOf(MalSearchService.class).search(p, dyn);
        assertEquals(Arrays.asList("1", "3"), rows(dyn));
        // no division given: the user's current one
        p.setMalAdminDivisionInfo(null);
        MalBusinessFactory.serviceOf(MalSearchService.class).search(p, dyn);
        assertEquals(Arrays.asList("1", "3"), rows(dyn));
    }
}
