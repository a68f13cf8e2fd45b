/*
 * Tests cancelEcOrders against orders placed on EcPlatformStandIn.of for codes "2" and "9". One
 * call cancels a list of orders and returns per-order results in input order, plus a summary. The
 * title depends on the outcome: mixed gives "部分订单取消失败", all failed "取消订单失败", all succeeded
 * "订单取消成功". successNum counts successes, and errorMessage joins "orderId：reason\n" for each
 * refused order.
 */
package kd.scm.mal.business.order.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.order.entity.MalCancelEcOrdersAllResult;
import kd.scm.mal.business.order.entity.MalEcOrderCancelParam;
import kd.scm.mal.business.order.service.MalEcOrderCancelService;
import kd.scm.malcore.ecapi.EcPlatformStandIn;

public class MalEcOrderCancelServiceImplTest extends MalTestCase {

    private final MalEcOrderCancelService service = MalBusinessFactory.serviceOf(MalEcOrderCancelService.class);

    private static String order(String platform) {
        EcPlatformStandIn ec = EcPlatformStandIn.of(platform);
        ec.goods("g", "g", new BigDecimal("10"), new BigDecimal("13"));
        // The trade number uses System.nanoTime so that several orders in one test do not collide.
        return ec.placeOrder("T" + System.nanoTime(), Collections.singletonMap("g", 1)).id;
    }

    private static MalEcOrderCancelParam param(String platform, String orderId) {
        MalEcOrderCancelParam param = new MalEcOrderCancelParam();
        param.setPlatForm(platform);
        param.setEcOrderId(orderId);
        param.setToken("token");
        return param;
    }

    private MalCancelEcOrdersAllResult cancel(MalEcOrderCancelParam... params) {
        return service.cancelEcOrders(Arrays.asList(params));
    }

    @Test
    public void cancelsJdAndJdProOrdersAndReportsTheRefused() {
        String jd = order("2"), jdPro = order("9"), delivered = order("2");
        // Delivering the order makes the platform refuse to cancel it, with the reason asserted
        // below.
        EcPlatformStandIn.of("2").deliver(delivered);
        MalCancelEcOrdersAllResult res = cancel(param("2", jd), param("9", jdPro), param("2", delivered));
        assertEquals("部分订单取消失败", res.getCancelResultMessageTitle());
        assertEquals(2, res.getSuccessNum());
        assertEquals(delivered + "：订单已妥投，不能取消：" + delivered + "\n", res.getErrorMessage());
        assertTrue(res.getMalEcOrderCancelResults().get(1).isSuccess());
        assertEquals("9", res.getMalEcOrderCancelResults().get(1).getPlatform());
        assertFalse(res.getMalEcOrderCancelResults().get(2).isSuccess());
        assertEquals(EcPlatformStandIn.CANCELLED, EcPlatformStandIn.of("2").order(jd).state());
        assertEquals(EcPlatformStandIn.CANCELLED, EcPlatformStandIn.of("9").order(jdPro).state());

        // Cancelling jd a second time fails because it is already cancelled, while a fresh order
        // cancels, so the two calls show both single-order titles.
        List<String> titles = Arrays.asList(cancel(param("2", jd)).getCancelResultMessageTitle(),
                cancel(param("2", order("2"))).getCancelResultMessageTitle());
        assertEquals(Arrays.asList("取消订单失败", "订单取消成功"), titles);
    }
}
