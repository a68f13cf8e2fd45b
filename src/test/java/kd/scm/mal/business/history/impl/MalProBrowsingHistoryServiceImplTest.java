/*
 * Tests the browsing-history service by saving fixtures through the MalTestCase save helper,
 * calling the service's add, purge and clear methods, then reading the history entity back.
 * E-commerce goods are seeded as a platform admission that carries a currency, plus a mall goods
 * row whose priceinfo points at its own price row. The service is expected to copy those goods
 * into pmm_prodmanage under the same id before recording the view. Views are counted per user,
 * goods and day: a repeat view on the same day raises num instead of adding a row. RequestContext
 * holds the current user, so switching it changes both who records views and what history()
 * returns.
 */
package kd.scm.mal.business.history.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.history.MalProBrowsingHistoryService;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.service.DomainServiceFactory;

public class MalProBrowsingHistoryServiceImplTest extends MalTestCase {

    /**
     * One day in milliseconds, used to backdate history rows.
     */
    private static final long DAY = 86400000L;

    private final MalProBrowsingHistoryService service = DomainServiceFactory.serviceOf(MalProBrowsingHistoryService.class);

    /** 电商商品（价格 88）；该平台商品币别 curr */
    private static long ecGoods(String sku, String platform, long curr) {
        // The admission row ties the platform to currency curr, and the recorded e-commerce row is
        // asserted to carry that same curr.
        save("pmm_ecadmit", "platform", platform, "currency", curr);
        long goods = save("pbd_mallgoods", "number", sku, "source", platform, "mainpic", "img/" + sku).getLong("id");
        // The price row references the goods and the goods references the price, so the goods is
        // saved first, then reloaded and given priceinfo once the price id exists.
        long price = save("pbd_mallgoods_price", "mallgoods", goods, "price", new BigDecimal("88")).getLong("id");
        DynamicObject goodsDyn = BusinessDataServiceHelper.loadSingle(goods, "pbd_mallgoods");
        goodsDyn.set("priceinfo", price);
        SaveServiceHelper.save(new DynamicObject[] {goodsDyn});
        return goods;
    }

    /** 当前用户的浏览记录行（goods, num, taxprice, goodsimg, curr） */
    private static DynamicObjectCollection history() {
        // Filters on whoever RequestContext holds at call time; "time asc" puts older rows first,
        // which oneRowPerUserGoodsAndDay relies on when reading get(0) and get(1).
        return QueryServiceHelper.query(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, "goods,num,taxprice,goodsimg,curr,time",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray(), "time asc");
    }

    private static void signIn(String number) {
        // Replaces the context with a newly saved user in the same org, so every later call
        // records and queries as that user until the context is reset.
        RequestContext.create(save("bos_user", "number", number).getLong("id"), RequestContext.get().getOrgId());
    }

    @Test
    public void recordsViewsOfEcAndSelfBuiltGoods() {
        long curr = save("bd_currency").getLong("id");
        long ec = ecGoods("100001", "2", curr);
        long self = save("pmm_prodmanage", "number", "S1", "source", "1", "thumbnail", "img/s1", "curr", curr,
                "taxprice", new BigDecimal("12")).getLong("id");

        // Four calls give two rows: the repeat view of 100001 on the same day raises num to 2, and
        // the unknown sku "404" still returns true but adds no row.
        assertTrue(service.addProductToBrowsingHistory4Ec("100001", "2"));
        assertTrue(service.addProductToBrowsingHistory4Self(self));
        assertTrue(service.addProductToBrowsingHistory4Ec("100001", "2"));
        assertTrue(service.addProductToBrowsingHistory4Ec("404", "2"));

        DynamicObjectCollection rows = history();
        assertEquals(2, rows.size());
        // Both rows fall on the same day, so rows are picked by goods id rather than by position.
        DynamicObject ecRow = rows.get(0).getLong("goods") == ec ? rows.get(0) : rows.get(1);
        DynamicObject selfRow = rows.get(0) == ecRow ? rows.get(1) : rows.get(0);
        assertEquals(2, ecRow.getInt("num"));
        assertEquals(0, new BigDecimal("88").compareTo(ecRow.getBigDecimal("taxprice")));
        assertEquals("img/100001", ecRow.getString("goodsimg"));
        assertEquals(curr, ecRow.getLong("curr"));
        // The e-commerce goods id now also exists in pmm_prodmanage, numbered by its sku, showing
        // it was synced before the view was recorded.
        assertEquals("100001", BusinessDataServiceHelper.loadSingle(ec, "pmm_prodmanage").getString("number"));
        assertEquals(self, selfRow.getLong("goods"));
        assertEquals(1, selfRow.getInt("num"));
        assertEquals(0, new BigDecimal("12").compareTo(selfRow.getBigDecimal("taxprice")));
    }

    @Test
    public void recordsViewsOfLoadedGoods() {
        long curr = save("bd_currency").getLong("id");
        long ec = ecGoods("100001", "2", curr);
        MalGoods ecGoods = goods(ec, "2", "https://img/100001", curr, "88");
        // This pmm_prodmanage row has no thumbnail, price or currency, so the asserted goodsimg,
        // taxprice and curr can only come from the MalGoodsInfo model.
        long self = save("pmm_prodmanage", "number", "S1", "source", "1").getLong("id");
        MalGoods selfGoods = goods(self, "1", "https://img/s1", curr, "12");

        assertTrue(service.addProductToBrowsingHistory(ecGoods));
        assertTrue(service.addProductToBrowsingHistory(selfGoods));
        // A second view of the same goods on the same day, which makes num 2.
        assertTrue(service.addProductToBrowsingHistory(selfGoods));

        DynamicObjectCollection rows = history();
        assertEquals(2, rows.size());
        DynamicObject selfRow = rows.get(0).getLong("goods") == self ? rows.get(0) : rows.get(1);
        assertEquals(2, selfRow.getInt("num"));
        assertEquals("https://img/s1", selfRow.getString("goodsimg"));
        assertEquals(0, new BigDecimal("12").compareTo(selfRow.getBigDecimal("taxprice")));
        assertEquals(curr, selfRow.getLong("curr"));
        // 电商商品先同步到商品管理
        assertEquals("100001", BusinessDataServiceHelper.loadSingle(ec, "pmm_prodmanage").getString("number"));
    }

    /** 商品模型（如 MalGoods 批量加载所得） */
    private static MalGoods goods(long id, String platform, String img, long curr, String taxPrice) {
        // MalGoodsInfo holds ids and currency as strings, so the long ids are converted with
        // String.valueOf.
        MalGoodsInfo info = new MalGoodsInfo();
        info.setProductId(String.valueOf(id));
        info.setProductSource(platform);
        info.setProductImgPath(img);
        info.setProductCurrID(String.valueOf(curr));
        info.setTaxPrice(new BigDecimal(taxPrice));
        return new MalGoods(info);
    }

    @Test
    public void oneRowPerUserGoodsAndDay() {
        long goods = save("pmm_prodmanage", "number", "S1", "taxprice", BigDecimal.ONE).getLong("id");
        // A row from yesterday with num 5 for the default user; today's views must start a new row
        // instead of adding to it.
        save(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, "user", RequestContext.get().getCurrUserId(), "goods", goods,
                "time", new Date(System.currentTimeMillis() - DAY), "num", 5);

        // Two views by the default user give today's row num 2; the view made after signIn gives
        // user2 a separate row with num 1.
        service.addProductToBrowsingHistory4Self(goods);
        service.addProductToBrowsingHistory4Self(goods);
        signIn("user2");
        service.addProductToBrowsingHistory4Self(goods);

        assertEquals(1, history().size());
        assertEquals(1, history().get(0).getInt("num"));
        // Restores the default user and org from MalTestCase; with time ascending, yesterday's row
        // (num 5) comes before today's (num 2).
        RequestContext.create(user.getLong("id"), org.getLong("id"));
        assertEquals(2, history().size());
        assertEquals(5, history().get(0).getInt("num"));
        assertEquals(2, history().get(1).getInt("num"));
    }

    @Test
    public void purgesOldViewsOfAllUsersAndClearsTheUsersOwn() {
        long goods = save("pmm_prodmanage", "number", "S1").getLong("id");
        long now = System.currentTimeMillis();
        // Each of two users gets rows 40, 31, 2 and 0 days old, eight rows in all.
        for (long userId : new long[] {user.getLong("id"), save("bos_user", "number", "user2").getLong("id")}) {
            for (int days : new int[] {40, 31, 2, 0}) {
                save(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, "user", userId, "goods", goods, "time", new Date(now - days * DAY));
            }
        }

        // The argument is a day offset: rows older than 30 days are purged for every user, so 40
        // and 31 go and two rows per user remain, four in total.
        service.deleteBrowsingHistoryByDateInterval(-30);

        assertEquals(4, QueryServiceHelper.query(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, "id", null).size());
        assertEquals(2, history().size());
        // Clearing removes only the current user's two rows; user2's two rows survive.
        service.clearCurrUserAllBrowsingHistory();
        assertEquals(0, history().size());
        assertEquals(2, QueryServiceHelper.query(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, "id", null).size());
    }
}
