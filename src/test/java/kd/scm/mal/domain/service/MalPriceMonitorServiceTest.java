/*
 * Tests when the price-monitor form shows for a goods and which quoted and dealt price trends it
 * gets. Each test seeds records through the inherited save helper, the order helper and the search
 * index. It then asks MalPriceMonitorService, passing a list of tab keys to leave out, and
 * compares MalPriceTrendService output through assertTrend. Steps within a test run in order, and
 * records added after one assertion change what the next one sees. The user, org, save and daysAgo
 * fixtures come from MalTestCase.
 */
package kd.scm.mal.domain.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.malcore.util.MalConfigUtil;
import kd.scm.pbd.mservice.PbdEsSearchService;

public class MalPriceMonitorServiceTest extends MalTestCase {

    /**
     * With an empty list no tab is left out. Naming a tab here stops that tab's data alone from
     * making the form show, as the tests below expect.
     */
    private static final List<String> ALL_TABS = Collections.emptyList();

    private final MalPriceMonitorService service = new MalPriceMonitorService();

    /**
     * No record is saved here: the goods carries only its id, as a string, and its platform as
     * product source. What the services find depends on data the test seeds under that id.
     */
    private static MalGoods goods(long id, String platform) {
        MalGoodsInfo info = new MalGoodsInfo();
        info.setProductId(String.valueOf(id));
        info.setProductSource(platform);
        return new MalGoods(info);
    }

    /** 价格趋势：几天前 -> 价格 */
    private static void assertTrend(String key, MalGoods goods, Object... dayPrices) {
        Map<Date, BigDecimal> expected = new HashMap<>();
        for (int i = 0; i < dayPrices.length; i += 2) {
            expected.put(DateUtil.getDayStart(daysAgo((Integer) dayPrices[i])), new BigDecimal((String) dayPrices[i + 1]));
        }
        // The key picks the trend kind. The quote test shows that an unknown key yields a null
        // trend.
        assertEquals(expected, new MalPriceTrendService(key).createMalTrend(goods).getPrices());
    }

    /**
     * Saves one mal_order with a single entry, so each call adds one price point for one goods,
     * org, status and audit day.
     */
    private static void order(String status, long deporg, int daysAgo, long goods, String taxPrice) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("mal_order");
        order.set("billstatus", status);
        order.set("deporg", deporg);
        order.set("auditdate", daysAgo(daysAgo));
        DynamicObject entry = order.getDynamicObjectCollection("entryentity").addNew();
        entry.set("goods", goods);
        entry.set("taxprice", new BigDecimal(taxPrice));
        SaveServiceHelper.save(new DynamicObject[] {order});
    }

    /**
     * Grants the current user a permission row on mal_order for one org, with the permission item
     * used as it stands. The deal-price test expects a grant with org 0 to make orders of every
     * org count.
     */
    private void viewOrdersOf(long orgId) {
        save("perm_userperm", "user", user.getLong("id"), "app", "mal", "form", "mal_order", "permitem", "47150e89000000ac", "org", orgId);
    }

    @Test
    public void monitorFormShownWhenACompareOrSameGoodsTabHasData() {
        MalGoods compared = goods(1, "1");
        compared.getGoodsInfo().setComparePrices(Collections.singletonList(new ComparePriceInfo()));
        // Any non-empty compare-price list counts as compare data, so the form shows when no tab
        // is left out.
        assertTrue(service.checkIsShowPriceMonitorForm(compared, ALL_TABS));
        // Leaving out "comparedetail" removes the only source of data, so the form is hidden.
        assertFalse(service.checkIsShowPriceMonitorForm(compared, Collections.singletonList("comparedetail")));
        MalGoods plain = goods(2, "1");
        assertFalse(service.isCompare(plain));
        assertFalse(service.checkIsShowPriceMonitorForm(plain, ALL_TABS));

        // 同类商品：规则字段（分类）相同的商品不止它自己
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("pmm_goodssamerule");
        rule.set("samekind", true);
        rule.set("similar", true);
        rule.getDynamicObjectCollection("fieldentry").addNew().set("field", "classid");
        SaveServiceHelper.save(new DynamicObject[] {rule});
        // Goods 2 and 3 sit in different classes, so goods 2 has no other goods sharing its
        // classid.
        for (long[] goodsClass : new long[][] {{2, 11}, {3, 12}}) {
            PbdEsSearchService.index(MalConfigUtil.DEFAULT_ESCONFIGID, Map.of("id", goodsClass[0], "goodsid", goodsClass[0], "source", "1",
                    "classid", goodsClass[1], "mallstatus", "B", "isgoodvisible", true));
        }
        assertFalse(service.isSamegoods(plain));
        // The same-goods check still marks the goods as samekind and similar from the saved rule,
        // even though it found no peers.
        assertTrue(plain.isSamekind() && plain.isSimilar());
        // Goods 4 shares class 11 with goods 2 but comes from source "2". The expectation shows a
        // different source still counts as a same-class peer.
        PbdEsSearchService.index(MalConfigUtil.DEFAULT_ESCONFIGID, Map.of("id", 4L, "goodsid", 4L, "source", "2", "classid", 11L,
                "mallstatus", "B", "isgoodvisible", true));
        assertTrue(service.checkIsShowPriceMonitorForm(plain, ALL_TABS));
        assertFalse(service.checkIsShowPriceMonitorForm(plain, Collections.singletonList("samegoods")));
    }

    @Test
    public void quotedPriceTrendOfPoolsTheOrgSeesAndOfEcGoods() {
        long pen = save("pmm_prodmanage", "number", "pen", "source", "1").getLong("id");
        MalGoods goods = goods(pen, "1");
        // No pool row exists yet, so there is no quoted price to show.
        assertFalse(service.isShowQuoPriceTab(goods));
        // This pool row has no org entries and is visible, so its price of 12 counts for every
        // org.
        save("pmm_prodpool", "goods", pen, "isgoodvisible", true, "taxprice", new BigDecimal("12"), "modifytime", daysAgo(3));
        DynamicObject pool = BusinessDataServiceHelper.newDynamicObject("pmm_prodpool");
        pool.set("goods", pen);
        pool.set("taxprice", new BigDecimal("11"));
        pool.set("modifytime", daysAgo(1));
        // This pool is limited to a freshly saved org that is not the user's org, so its price of
        // 11 is kept out of the trend.
        pool.getDynamicObjectCollection("entryentity").addNew().set("orgname", save("bos_org").getLong("id"));
        SaveServiceHelper.save(new DynamicObject[] {pool});
        // comparedetail and samegoods are both left out, so only the quoted-price data can make
        // the form show here.
        assertTrue(service.checkIsShowPriceMonitorForm(goods, Arrays.asList("comparedetail", "samegoods")));
        assertTrend("malQuotePriceTrend", goods, 3, "12");
        // Adding the user's org to the same pool's org entries makes its price of 11, from 1 day
        // ago, join the trend.
        pool.getDynamicObjectCollection("entryentity").addNew().set("orgname", org.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[] {pool});
        assertTrend("malQuotePriceTrend", goods, 3, "12", 1, "11");

        // Goods from source "2" take their quoted trend from pbd_mallgoods_price keyed by
        // mallgoods, not from a pool.
        long ec = save("pbd_mallgoods", "number", "100001", "source", "2").getLong("id");
        save("pbd_mallgoods_price", "mallgoods", ec, "price", new BigDecimal("88"), "modifytime", daysAgo(2));
        assertTrend("malQuotePriceTrend", goods(ec, "2"), 2, "88");
        assertNull(new MalPriceTrendService("other").createMalTrend(goods));
    }

    @Test
    public void dealPriceTrendOfAuditedOrdersTheUserSees() {
        long pen = save("pmm_prodmanage", "number", "pen", "source", "1").getLong("id");
        MalGoods goods = goods(pen, "1");
        long orgId = org.getLong("id");
        // Status "A" alone gives no order-price tab. Statuses "C" and "D" are the ones the trend
        // below includes.
        order("A", orgId, 1, pen, "9");
        assertFalse(service.isShowOrderPriceTab(goods));
        order("C", orgId, 5, pen, "10");
        order("D", orgId, 2, pen, "10.5");
        // This order is placed by a different org, and the ink order below is for a different
        // goods, so neither shows up until the grant at org 0.
        order("C", save("bos_org").getLong("id"), 3, pen, "8");
        order("C", orgId, 4, save("pmm_prodmanage", "number", "ink").getLong("id"), "7");
        viewOrdersOf(orgId);
        // With all three listed tabs left out, the form still shows because of the deal-price
        // data.
        assertTrue(service.checkIsShowPriceMonitorForm(goods, Arrays.asList("comparedetail", "samegoods", "historyprice")));
        assertTrend("malDealPriceTrend", goods, 5, "10", 2, "10.5");
        // The org-0 grant adds the other org's price of 8 from 3 days ago. Ink's order stays out
        // because it is a different goods.
        viewOrdersOf(0L);
        assertTrend("malDealPriceTrend", goods, 5, "10", 3, "8", 2, "10.5");
    }
}
