/*
 * Tests the compare service from DomainServiceFactory. It covers per-user compare-bar records,
 * checks made before goods may be compared, and compare-price records with their snapshot rows. It
 * also covers multi-goods compares queried per goods and org. Before each test, three on-shelf
 * self-built goods are created through MalGoodsTestCase, and only pen is placed in class pens. The
 * ids and rows helpers flatten results into ordered id lists or unordered row sets, so assertions
 * ignore unrelated fields.
 */
package kd.scm.mal.domain.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.compare.MalAddCompareParam;
import kd.scm.mal.domain.model.compare.MalCompareRecord;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsTestCase;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.IMalCompareService;
import kd.scm.pbd.mservice.PbdEsSearchService;

public class MalCompareServiceTest extends MalGoodsTestCase {

    private final IMalCompareService service = DomainServiceFactory.serviceOf(IMalCompareService.class);

    /**
     * Filled again before every test, so ids never carry over between tests.
     */
    private long userId;
    private long orgId;
    private long pens;
    private long pen;
    private long ink;
    private long eraser;

    /** 上架的自建商品 pen（9 元，分类 pens）、ink（8 元）、eraser（12 元） */
    @Before
    public void goods() {
        userId = user.getLong("id");
        orgId = org.getLong("id");
        pens = save("mdr_goodsclass", "number", "pens").getLong("id");
        pen = selfGoods("pen", 9);
        // Pen's category is set after it is created, making pen the only goods in pens. The
        // category-filtered queries rely on that.
        update(BusinessDataServiceHelper.loadSingle(pen, "pmm_prodmanage"), "category", pens);
        ink = selfGoods("ink", 8);
        eraser = selfGoods("eraser", 12);
    }

    /**
     * Keeps the result order so that ordering can be asserted. An element that is neither MalGoods
     * nor MalCompareRecord throws ClassCastException.
     */
    private static List<Long> ids(List<?> goodsOrRecords) {
        return goodsOrRecords.stream().map(o -> o instanceof MalGoods ? ((MalGoods) o).getId() : ((MalCompareRecord) o).getGoodsId())
                .collect(Collectors.toList());
    }

    /** 比价的行 "商品:价格:结果" */
    private static Set<String> rows(List<ComparePriceInfo> infos) {
        // stripTrailingZeros keeps a stored scale from mattering: a price of 9.00 becomes "9". A
        // goods with price 8 and result 1 becomes id + ":8:1".
        return infos.stream().map(info -> info.getGoodsId() + ":" + info.getPrice().stripTrailingZeros().toPlainString() + ":"
                + info.getCompareResult()).collect(Collectors.toSet());
    }

    /**
     * Arguments come in goods, price, result triples. A length that is not a multiple of three
     * throws.
     */
    private static Set<String> rows(Object... goodsPriceResult) {
        Set<String> res = new HashSet<>();
        for (int i = 0; i < goodsPriceResult.length; i += 3) {
            res.add(goodsPriceResult[i] + ":" + goodsPriceResult[i + 1] + ":" + goodsPriceResult[i + 2]);
        }
        return res;
    }

    private static void comment(long goods, String level) {
        // Indexes one submitted comment for a goods under the fixed config id, used as it stands.
        // Per the test below, level "A" counts as good and "C" as bad.
        PbdEsSearchService.index(1690649889362442240L, Map.of("goodsid", goods, "billstatus", "C", "createtime", new Date(),
                "entryentity", List.of(Map.of("entrymoduletypenumber", "level", "entrycontent", level))));
    }

    @Test
    public void compareBarRecordsAndCompareGoods() {
        assertEquals(1, service.addCompareRecord(pen, userId, 1));
        // Pen is already on the bar, yet the count is still 2. The next lists still show pen once,
        // so a repeated add does not duplicate it.
        assertEquals(2, service.addCompareRecords(new HashSet<>(Arrays.asList(pen, ink)), userId, 1));
        long other = save("bos_user", "number", "user2").getLong("id");
        assertEquals(1, service.addCompareRecord(eraser, other, 1));
        assertEquals(Arrays.asList(pen, ink), ids(service.queryCurrentUserCompareRecords()));
        assertEquals(Collections.singletonList(ink), ids(service.queryCompareRecords(userId, Collections.singleton(ink), null, null)));
        // A start time one minute in the future excludes every record made so far.
        assertEquals(0, service.queryCompareRecords(userId, null, new Date(System.currentTimeMillis() + 60000), null).size());

        assertEquals(Arrays.asList(pen, ink), ids(service.getSimpleCompareGoods(userId)));
        assertEquals(Collections.singletonList(pen), ids(service.getSimpleCompareGoods(userId, pens)));
        List<MalGoods> detail = service.getDetailCompareGoods(userId);
        assertEquals(Arrays.asList(pen, ink), ids(detail));
        // Detailed goods carry the tax price given when pen was created.
        assertEquals(new BigDecimal("9"), detail.get(0).getTaxPrice());
        assertEquals(Collections.singletonList(pen), ids(service.getDetailCompareGoods(userId, pens)));
        // 好评率不低于 score 的：pen 一好一差（50%），ink 没有点评（100%）
        comment(pen, "A");
        comment(pen, "C");
        // A score of 60 drops pen (one good and one bad comment is 50%), while ink, with no
        // comments, counts as 100%. A score of 50 keeps pen, so equal scores pass.
        assertEquals(Collections.singletonList(ink), ids(service.getDetailCompareGoods(userId, null, new BigDecimal("60"))));
        assertEquals(Arrays.asList(pen, ink), ids(service.getDetailCompareGoods(userId, null, new BigDecimal("50"))));

        // Calling with 0 for pen returns 1 and, per the next assertions, takes pen off the bar.
        // After ink is deleted the user has nothing left.
        assertEquals(1, service.addCompareRecord(pen, userId, 0));
        service.deleteCompareRecords(Collections.singleton(ink), userId);
        assertEquals(0, service.getSimpleCompareGoods(userId).size());
        // Deleting records of one user leaves another user's records alone.
        assertEquals(Collections.singletonList(eraser), ids(service.queryCompareRecords(other, null, null, null)));
    }

    @Test
    public void compareValidation() {
        service.validateCompareGoods(pen);
        // 404 is an id that was never saved.
        assertRefused(() -> service.validateCompareGoods(404L), "商品不存在，不能比较。");
        long off = selfGoods("off", 5, "mallstatus", "A");
        // The goods is saved with status "A" and set to "A" again on its record, and the service
        // refuses it as off-shelf.
        update(BusinessDataServiceHelper.loadSingle(off, "pmm_prodmanage"), "mallstatus", "A");
        assertRefused(() -> service.validateCompareGoods(off), "商品“商品off”已下架，不能比较。");
        // A price of 0 is treated as having no price.
        long free = selfGoods("free", 0);
        assertRefused(() -> service.validateCompareGoods(free), "商品“商品free”没有价格，不能比较。");
    }

    @Test
    public void comparePriceRecordsAndSnapshots() {
        // A null compare id starts a new compare, and its id is returned so later calls can add
        // goods to it.
        Long compareId = service.addComparePriceRecord(null, pen, null, orgId);
        Map<String, Object> extra = Map.of("remark", "比价", "comparedetailshot", "{}");
        assertEquals(compareId, service.addComparePriceRecord(compareId, ink, null, orgId, Collections.singletonList(extra)));
        List<ComparePriceInfo> shot = service.queryComparePriceRecordShot(userId);
        // The lowest-priced row gets result 1 and the others 0: ink at 8 gets 1, pen at 9 gets 0.
        assertEquals(rows(ink, "8", "1", pen, "9", "0"), rows(shot));
        // The fields checked on this row come from the compare, the acting user, the extra map and
        // the goods' supplier.
        ComparePriceInfo info = shot.get(0);
        assertEquals(compareId, info.getCompareId());
        assertEquals(Long.valueOf(orgId), info.getCompareOrg());
        assertEquals("张三", info.getComparePersonName());
        assertEquals("比价", info.getRemark());
        assertEquals("{}", info.getCompareDetailShot());
        assertEquals(Long.valueOf(supplier), info.getSupplierId());
        // Adding an unknown goods to an existing compare is refused just as validation refuses it.
        assertRefused(() -> service.addComparePriceRecord(compareId, 404L, null, orgId), "商品不存在，不能比较。");

        // 最低价的商品移出后重算；没有行时比价删除
        service.deleteComparePriceRecord(compareId, ink, null);
        assertEquals(rows(pen, "9", "1"), rows(service.queryComparePriceRecordShot(userId)));
        service.deleteComparePriceRecord(compareId, pen, null);
        assertEquals(0, service.queryComparePriceRecordShot(userId).size());
        // Once its last row is gone the compare no longer exists, so a repeated delete is refused.
        assertRefused(() -> service.deleteComparePriceRecord(compareId, pen, null), "比价记录不存在。");
    }

    @Test
    public void comparesOfGoodsWithTheGoodsTheyAreComparedWith() {
        MalAddCompareParam param = new MalAddCompareParam();
        Map<Long, List<Long>> goodsMap = new LinkedHashMap<>();
        // Pen is compared with ink, eraser and an unknown id. The unknown partner is dropped, so
        // pen's rows later hold pen, ink and eraser.
        goodsMap.put(pen, Arrays.asList(ink, eraser, 404L));
        // A key that is an unknown goods gets no compare, so the returned map holds only pen.
        goodsMap.put(404L, Collections.singletonList(404L));
        param.setGoodsMap(goodsMap);
        param.setOrgId(orgId);
        param.setOpUserId(userId);
        Map<Long, Long> first = service.addComparePriceRecord(param);
        assertEquals(Collections.singleton(pen), first.keySet());
        // 早一天的比价不是最近的
        update(BusinessDataServiceHelper.loadSingle(first.get(pen), "mal_compareprice"), "comparedate", new Date(0));

        // 一次至多比 2 个商品
        Map<Long, Long> latest = service.addComparePriceRecord(Collections.singletonMap(eraser, Arrays.asList(ink, pen)), orgId, 2L);
        // Each goods maps to rows of its most recent compare in the org. Ink appears in both
        // compares, and the epoch date makes the first one older.
        Map<Long, List<ComparePriceInfo>> byGoods = service.queryComparePriceRecord(Arrays.asList(pen, ink, eraser), orgId, null);
        // Eraser's compare holds only eraser and ink, and ink at 8 is the lowest price.
        assertEquals(rows(eraser, "12", "0", ink, "8", "1"), rows(byGoods.get(eraser)));
        assertEquals(latest.get(eraser), byGoods.get(ink).get(0).getCompareId());
        assertEquals(rows(byGoods.get(eraser)), rows(byGoods.get(ink)));
        // Pen is only in the first compare, so it keeps that compare's three rows, where ink is
        // again lowest.
        assertEquals(rows(pen, "9", "0", ink, "8", "1", eraser, "12", "0"), rows(byGoods.get(pen)));
        // Org 0 with an explicit compare-id filter returns ink's rows from the older compare: pen,
        // ink and eraser.
        assertEquals(3, service.queryComparePriceRecord(Collections.singletonList(ink), 0L, Collections.singleton(first.get(pen))).get(ink).size());
        // A fresh org has no compares, so the map has no entry for ink.
        assertNull(service.queryComparePriceRecord(Collections.singletonList(ink), save("bos_org").getLong("id"), null).get(ink));
    }
}
