/*
 * Tests the service that ties mall orders to platform e-commerce orders and then confirms them.
 * Each test saves platform order records through ecOrder, where child orders share their parent's
 * number, and mall orders through malOrder, with one entry row per goods id. The platform-specific
 * updateMalOrderByChildOrder must run first. It writes the e-commerce number onto the mall order
 * and points each mall line at the platform order that holds the same goods. confirmEcOrder and
 * confirmReceived fail for mall orders that have not been linked this way.
 */
package kd.scm.mal.business.order.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.order.service.MalEcOrderConfirmService;

public class MalEcOrderConfirmServiceImplTest extends MalTestCase {

    private final MalEcOrderConfirmService service = MalBusinessFactory.serviceOf(MalEcOrderConfirmService.class);

    /** 平台电商订单（京东、京东Pro：number、jdorderid，其余：orderid、porderid），有商品时带商品行 */
    private static DynamicObject ecOrder(String platform, String orderId, String parentId, long... goods) {
        // Platforms 2 and 9 keep the order number and the parent number in number and jdorderid,
        // while every other platform uses orderid and porderid, so one helper writes either
        // layout.
        boolean jd = "2".equals(platform) || "9".equals(platform);
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject(MalNewOrderUtils.getPlatformId(platform));
        order.set(jd ? "number" : "orderid", orderId);
        order.set(jd ? "jdorderid" : "porderid", parentId);
        for (long g : goods) {
            // Every goods id becomes one entry row in argument order, and the link test relies on
            // that order when it reads the first and second rows.
            order.getDynamicObjectCollection("entryentity").addNew().set("goods", g);
        }
        SaveServiceHelper.save(new DynamicObject[] {order});
        return order;
    }

    private static DynamicObject malOrder(String platform, long... goods) {
        // Only the platform and one row per goods are set here; the e-commerce number and each
        // row's order field are left for updateMalOrderByChildOrder to fill.
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("mal_order");
        order.set("platform", platform);
        for (long g : goods) {
            order.getDynamicObjectCollection("entryentity").addNew().set("goods", g);
        }
        SaveServiceHelper.save(new DynamicObject[] {order});
        return order;
    }

    @Test
    public void eachPlatformLinksTheMallOrderLinesToTheChildOrders() {
        long g1 = save("pmm_prodmanage", "number", "g1").getLong("id"), g2 = save("pmm_prodmanage", "number", "g2").getLong("id");
        // Every platform code runs in turn with the same two goods, and each pass uses its own
        // number E<code> so records saved by earlier passes stay apart.
        for (String platform : Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9")) {
            String ecId = "E" + platform;
            DynamicObject malOrder = malOrder(platform, g1, g2);
            long[] pks;
            if ("7".equals(platform)) {
                // 晨光不拆单：商品都在父单
                long parent = ecOrder(platform, ecId, ecId, g1, g2).getLong("id");
                // Both mall lines are therefore expected to point at that one parent id.
                pks = new long[] {parent, parent};
            } else {
                // Split platforms get a parent holding both goods plus one child per goods,
                // numbered E<code>-1 and E<code>-2. Parents on 2 and 9 carry no parent number,
                // while the others point at themselves. The expected ids are the children's, so
                // each mall line must land on the child holding its goods, not on the parent.
                ecOrder(platform, ecId, "2".equals(platform) || "9".equals(platform) ? null : ecId, g1, g2);
                pks = new long[] {ecOrder(platform, ecId + "-1", ecId, g1).getLong("id"), ecOrder(platform, ecId + "-2", ecId, g2).getLong("id")};
            }
            // The linking service is looked up per platform code, while confirmEcOrder below goes
            // through the default service with the code passed as an argument.
            MalBusinessFactory.serviceOf(MalEcOrderConfirmService.class, platform).updateMalOrderByChildOrder(ecId, malOrder);
            DynamicObject saved = BusinessDataServiceHelper.loadSingle(malOrder.getPkValue(), "mal_order");
            assertEquals(ecId, saved.getString("ecorderid"));
            DynamicObjectCollection lines = saved.getDynamicObjectCollection("entryentity");
            assertEquals(platform, pks[0], lines.get(0).getLong("order"));
            assertEquals(platform, pks[1], lines.get(1).getLong("order"));
            assertTrue(platform, service.confirmEcOrder(ecId, platform).isSuccess());
        }
    }

    @Test
    public void confirmReceivedNeedsEveryOrderOnItsEcOrder() {
        long g1 = save("pmm_prodmanage", "number", "g1").getLong("id");
        // Three mall orders with the same goods: one that will be linked, one that never is, and
        // one on platform 1, which has no platform order records here.
        DynamicObject linked = malOrder("3", g1), unlinked = malOrder("3", g1), self = malOrder("1", g1);
        ecOrder("3", "E1", "E1", g1);
        long child = ecOrder("3", "E1-1", "E1", g1).getLong("id");
        // Confirming before any mall order is linked fails, so linking is a precondition for
        // confirmation.
        assertFalse(service.confirmEcOrder("E1", "3").isSuccess());
        MalBusinessFactory.serviceOf(MalEcOrderConfirmService.class, "3").updateMalOrderByChildOrder("E1", linked);
        assertTrue(service.confirmReceived(Collections.singletonList(linked.getPkValue())).isSuccess());
        // After confirmReceived the line still points at the child order, so confirming keeps the
        // link.
        assertEquals(child, BusinessDataServiceHelper.loadSingle(linked.getPkValue(), "mal_order").getDynamicObjectCollection("entryentity").get(0).getLong("order"));
        // One unlinked order in the batch makes the whole call report failure, even though the
        // linked order passes alone.
        assertFalse(service.confirmReceived(Arrays.asList(linked.getPkValue(), unlinked.getPkValue())).isSuccess());
        assertFalse(service.confirmReceived(Collections.singletonList(self.getPkValue())).isSuccess());
        assertFalse(service.confirmEcOrder("E1", "1").isSuccess());
    }
}
