/*
 * Tests the goods-selection strategies that DomainServiceFactory returns for keys "B" (by sales),
 * "C" (by upload time) and "A" (by component entries), with the keys used as they stand. Before
 * each test, a three-level class tree is saved along with on-shelf pen, off-shelf ink and the EC
 * goods ec in another class. A goods listed fifty days ago is also saved and never appears in any
 * result. The strategy parameter carries platform, a result limit where 0 means no limit, a class
 * long number, and for "A" a component id and key.
 */
package kd.scm.mal.domain.service.impl;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.domain.model.goods.MalGoodsSelectStrategyParam;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalGoodsSelectService;

public class MalGoodsSelectServiceTest extends MalTestCase {

    private long pen;
    private long ink;
    private long ec;

    /** 三级分类 01.0101.010101 下的自建商品 pen（已上架）、ink（未上架），电商商品 ec（另一分类，同步到商品管理） */
    @Before
    public void goods() {
        long c1 = save("mdr_goodsclass", "number", "01", "longnumber", "01").getLong("id");
        long c2 = save("mdr_goodsclass", "number", "0101", "longnumber", "01.0101", "parent", c1).getLong("id");
        long c3 = save("mdr_goodsclass", "number", "010101", "longnumber", "01.0101.010101", "parent", c2).getLong("id");
        long other = save("mdr_goodsclass", "number", "02", "longnumber", "02").getLong("id");
        pen = save("pmm_prodmanage", "number", "pen", "source", "1", "category", c3, "createtime", daysAgo(1)).getLong("id");
        ink = save("pmm_prodmanage", "number", "ink", "source", "1", "category", c3, "createtime", daysAgo(3)).getLong("id");
        save("pmm_prodpool", "goods", pen, "mallstatus", "B");
        save("pmm_prodpool", "goods", ink, "mallstatus", "A");
        ec = save("pbd_mallgoods", "number", "100001", "source", "2", "group", other, "createtime", daysAgo(2)).getLong("id");
        // Ec also gets a pmm_prodmanage row with the same id and class 02, so strategies that read
        // that entity can see it.
        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject("pmm_prodmanage");
        copy.set("id", ec);
        copy.set("source", "2");
        copy.set("category", other);
        SaveServiceHelper.save(new DynamicObject[] {copy});
        // 五十天前上架的
        long old = save("pmm_prodmanage", "number", "old", "source", "1", "createtime", daysAgo(50)).getLong("id");
        save("pmm_prodpool", "goods", old, "mallstatus", "B");
    }

    private static MalGoodsSelectService service(String key) {
        return DomainServiceFactory.serviceOf(MalGoodsSelectService.class, key);
    }

    /**
     * goodsQty holds goods id and Integer quantity pairs, giving one entry per pair.
     */
    private static void order(String status, String platform, int daysAgo, Object... goodsQty) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("mal_order");
        order.set("billstatus", status);
        order.set("platform", platform);
        order.set("createtime", daysAgo(daysAgo));
        for (int i = 0; i < goodsQty.length; i += 2) {
            DynamicObject entry = order.getDynamicObjectCollection("entryentity").addNew();
            entry.set("goods", goodsQty[i]);
            entry.set("qty", new BigDecimal((Integer) goodsQty[i + 1]));
        }
        SaveServiceHelper.save(new DynamicObject[] {order});
    }

    @Test
    public void filterKeepsEcGoodsAndSoldSelfGoods() {
        // Ink is dropped as not on shelf. The output order differs from the input order, so the
        // assertion pins the service's own order.
        assertEquals(Arrays.asList(pen, ec), service("B").filterGoods(new ArrayList<>(Arrays.asList(ink, ec, pen))));
    }

    @Test
    public void selectionBySales() {
        // Ink's 20 are not counted because ink is off shelf, and the status "A" order of 50 is not
        // counted either. Pen's two "C" orders sum to 9.
        order("C", "1", 1, pen, 5, ink, 20);
        order("C", "1", 2, pen, 4);
        order("C", "2", 3, ec, 8);
        order("C", "2", 40, ec, 100);
        order("A", "1", 1, pen, 50);
        // Within the default window ec has only its 8 from 3 days ago, so pen (9) leads. Ec's 100
        // from 40 days ago falls outside.
        assertEquals(Arrays.asList(pen, ec), service("B").loadMalGoods(new MalGoodsSelectStrategyParam(null, 0, null)));
        assertEquals(Collections.singletonList(ec), service("B").loadMalGoods(new MalGoodsSelectStrategyParam("2", 0, null)));
        // Each long-number prefix of pen's class selects it. Ec sits under 02 and is left out.
        for (String category : new String[] {"01", "01.0101", "01.0101.010101"}) {
            assertEquals(category, Collections.singletonList(pen), service("B").loadMalGoods(new MalGoodsSelectStrategyParam(null, 0, category)));
        }
        MalGoodsSelectStrategyParam param = new MalGoodsSelectStrategyParam(null, 3, null);
        param.setTimeRange(60);
        // A 60-day window adds ec's 100, so ec (108) passes pen (9). The limit of 3 still yields
        // only two on-shelf goods.
        assertEquals(Arrays.asList(ec, pen), service("B").loadMalGoods(param));
    }

    @Test
    public void selectionByUploadTimeAndByOperator() {
        // Newest first: pen was created 1 day ago and ec 2 days ago. Ink is off shelf and old
        // falls outside the window.
        assertEquals(Arrays.asList(pen, ec), service("C").loadMalGoods(new MalGoodsSelectStrategyParam(null, 0, null)));
        assertEquals(Collections.singletonList(pen), service("C").loadMalGoods(new MalGoodsSelectStrategyParam("1", 0, "01.0101")));
        assertEquals(Collections.singletonList(ec), service("C").loadMalGoods(new MalGoodsSelectStrategyParam(null, 0, "02")));
        // A limit of 1 keeps only the newest goods.
        assertEquals(Collections.singletonList(pen), service("C").loadMalGoods(new MalGoodsSelectStrategyParam(null, 1, null)));

        DynamicObject component = BusinessDataServiceHelper.newDynamicObject("mal_componentgoods");
        // The entries mix keys and include off-shelf ink, and pen appears under both keys.
        for (Object[] keyGoods : new Object[][] {{"banner", ink}, {"banner", ec}, {"floor", pen}, {"banner", pen}}) {
            DynamicObject entry = component.getDynamicObjectCollection("entryentity").addNew();
            entry.set("componentkey", keyGoods[0]);
            entry.set("goods", keyGoods[1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {component});
        long id = component.getLong("id");
        // Only banner entries are used, in entry order, with ink dropped as off shelf.
        assertEquals(Arrays.asList(ec, pen), service("A").loadMalGoods(new MalGoodsSelectStrategyParam(null, 0, null, id, "banner")));
        // A null key takes entries of every key, and the limit of 2 yields ec then pen.
        assertEquals(Arrays.asList(ec, pen), service("A").loadMalGoods(new MalGoodsSelectStrategyParam(null, 2, null, id, null)));
        assertEquals(Collections.singletonList(pen), service("A").loadMalGoods(new MalGoodsSelectStrategyParam(null, 0, null, id, "floor")));
    }
}
