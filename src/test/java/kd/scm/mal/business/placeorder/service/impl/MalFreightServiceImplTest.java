/*
 * Tests freight calculation for a set of ordered goods. Each test adds goods rows to one shared
 * MalFreightParam through fee. Then freight attaches a receipt with a fixed division id and asks
 * the freight service for per-supplier, per-goods and per-unit freight. Platform 1 goods use the
 * supplier's freight and freefrom fields, while other platforms take freight and free thresholds
 * from EcPlatformStandIn. Because param is kept between calls, a test can change a row and call
 * freight again.
 */
package kd.scm.mal.business.placeorder.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.entity.MalFreightResult;
import kd.scm.mal.business.placeorder.service.MalFreightService;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.malcore.ecapi.EcPlatformStandIn;

public class MalFreightServiceImplTest extends MalTestCase {

    /**
     * Rows pile up across helper calls within one test; JUnit creates a new instance for each test
     * method, so tests do not see each other's rows.
     */
    private final MalFreightParam param = new MalFreightParam();

    private long supplier(String freight, String freeFrom) {
        return save("bd_supplier", "name", "s", "freight", new BigDecimal(freight), "freefrom", new BigDecimal(freeFrom)).getLong("id");
    }

    private void fee(long goodsId, String number, String platform, long supplier, String price, String qty) {
        MalFeeGoods fee = new MalFeeGoods();
        fee.setGoodsId(goodsId);
        fee.setGoodsNumber(number);
        fee.setPlatform(platform);
        fee.setSupplierId(supplier);
        fee.setFeePrice(new BigDecimal(price));
        fee.setQty(new BigDecimal(qty));
        param.addMalFeeGoods(fee);
    }

    private static void eq(String expected, BigDecimal actual) {
        // Compares with compareTo, so 12 and 12.00 count as equal where equals would fail on
        // scale.
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    private MalFreightResult freight() {
        MalReceipt receipt = new MalReceipt();
        receipt.setAdmindivisionId("1101");
        param.setMalReceipt(receipt);
        return MalBusinessFactory.serviceOf(MalFreightService.class).getMalFreight(param);
    }

    @Test
    public void selfBuiltFreightBySupplierRuleSplitOverItsGoods() {
        // 甲：不满 100 收 12，按金额 30 : 40 分摊；乙：满 50 免；丙：freefrom 0 总收 7，3 件除不尽有尾差
        long a = supplier("12", "100"), b = supplier("12", "50"), c = supplier("7", "0");
        // Supplier a: 30×1 + 20×2 = 70, below 100, so 12 is charged and split 30:40. That gives
        // 12×30/70 = 5.14 and 12×40/70 = 6.86, which sum back to 12, and goods 2 has 2 units, so
        // 3.43 each. Supplier b: 60 reaches 50, so freight is 0. Supplier c: 7 spread over 3 units
        // is 2.33 each, and 2.33×3 = 6.99, hence the tail flag.
        fee(1L, "a1", "1", a, "30", "1");
        fee(2L, "a2", "1", a, "20", "2");
        fee(3L, "b1", "1", b, "60", "1");
        fee(4L, "c1", "1", c, "1", "3");
        MalFreightResult res = freight();
        Map<Long, MalFreightInfo> infos = res.getSupplierIdToFreightInfoMap();
        eq("12", infos.get(a).getFreight());
        assertFalse(infos.get(a).isHasTailDiff());
        eq("5.14", res.getGoodsIdToAvgFreightMap().get(1L));
        eq("6.86", res.getGoodsIdToAvgFreightMap().get(2L));
        eq("3.43", res.getGoodsIdToSingleAvgFreightMap().get(2L));
        eq("0", infos.get(b).getFreight());
        eq("0", res.getGoodsIdToAvgFreightMap().get(3L));
        eq("7", infos.get(c).getFreight());
        eq("2.33", res.getGoodsIdToSingleAvgFreightMap().get(4L));
        assertTrue(infos.get(c).isHasTailDiff());
    }

    @Test
    public void ecFreightComesFromEachPlatformThroughTheGroupApi() {
        EcPlatformStandIn snPlatform = EcPlatformStandIn.of("3"), xfsPlatform = EcPlatformStandIn.of("4");
        // Platform 3 prices sn1 at 113 and platform 4 prices x1 at 40. The suppliers are saved
        // with freight 0 and freefrom 0, which shows that platform freight does not come from the
        // supplier rule.
        snPlatform.goods("sn1", "sn1", new BigDecimal("113"), new BigDecimal("13"));
        snPlatform.freight = BigDecimal.TEN;
        snPlatform.freeFrom = new BigDecimal("500");
        xfsPlatform.goods("x1", "x1", new BigDecimal("40"), new BigDecimal("13"));
        xfsPlatform.freight = new BigDecimal("8");
        xfsPlatform.freeFrom = new BigDecimal("80");
        long sn = supplier("0", "0"), xfs = supplier("0", "0");
        fee(1L, "sn1", "3", sn, "113", "2");
        // One unit at 40.004 is below 80, so 8 is charged; after the quantity changes to 2 the
        // amount is 80.008, past the free threshold.
        fee(2L, "x1", "4", xfs, "40.004", "1");
        MalFreightResult res = freight();
        eq("10", res.getSupplierIdToFreightInfoMap().get(sn).getFreight());
        eq("10", res.getGoodsIdToAvgFreightMap().get(1L));
        eq("8", res.getSupplierIdToFreightInfoMap().get(xfs).getFreight());
        // XFS 满 80 免运费
        param.getMalFeeGoodsList().get(1).setQty(new BigDecimal("2"));
        eq("0", freight().getSupplierIdToFreightInfoMap().get(xfs).getFreight());
        // 平台没有答复运费（sku 不在其目录）
        fee(3L, "unknown", "3", sn, "1", "1");
        // The sku unknown was never registered with platform 3, so the group service gets no
        // freight for it and throws instead of returning a result.
        try {
            new MalGroupGetFreightServiceImpl().getFreight(param);
            fail();
        } catch (KDBizException e) {
            assertEquals("苏宁获取电商订单运费为空。", e.getMessage());
        }
    }
}
