// Stand-in for the EC API helper: reads a platform's raw answer (KDBizException on a platform error) and answers Suning order details, goods-class standards and JD goods extras from EcPlatformStandIn.
package kd.scm.common.helper.apiconnector.api.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.entity.SkuGoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Goods;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class EcApiUtil {

    /** 平台应答（ApiAccessor 的 map 或其 JSON）中的 result；平台报错时抛 KDBizException */
    public static Object parseResful(Object raw) {
        Map<?, ?> res = raw instanceof String ? JSON.parseObject((String) raw) : (Map<?, ?>) raw;
        if (res == null || !Boolean.TRUE.equals(res.get("success"))) {
            throw new KDBizException(res == null ? "电商平台无应答。" : String.valueOf(res.get("resultMessage")));
        }
        return res.get("result");
    }

    /** 苏宁订单详情：运费、订单金额（含运费）与各子单商品行（税率为小数）；订单不存在时抛 KDBizException */
    public static Map<String, Object> getSnOrderDetail(String orderId) {
        Order order = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_SUNING.getVal()).existing(orderId);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Order unit : EcPlatformStandIn.units(order)) {
            Line line = unit.lines.get(0);
            Map<String, Object> item = new HashMap<>();
            item.put("orderItemId", unit.id);
            item.put("commdtyCode", line.sku);
            item.put("commdtyName", line.name);
            item.put("skuNum", line.num);
            item.put("unitPrice", line.taxPrice);
            item.put("taxRate", line.taxRate.movePointLeft(2));
            item.put("skuAmt", line.amount());
            items.add(item);
        }
        Map<String, Object> res = new HashMap<>();
        res.put("orderId", order.id);
        res.put("totalFreight", order.freight);
        res.put("orderAmt", order.amount().add(order.freight));
        res.put("orderItemList", items);
        return res;
    }

    /** 平台类目在商城的分类标准id；非电商平台为 "0" */
    public static String getStandard(String source) {
        EcPlatformStandIn platform = EcPlatformStandIn.find(source);
        return platform == null ? "0" : platform.standard;
    }

    /** 商品的相似sku（副本）；商品不存在时为空表 */
    public static List<SkuGoodsInfo> getJdSimilarSku(String sku, String platform) {
        Goods goods = EcPlatformStandIn.of(platform).sku(sku);
        return goods == null ? new ArrayList<>() : JSON.parseArray(JSON.toJSONString(goods.similar), SkuGoodsInfo.class);
    }

    /** 商品不存在时抛 KDBizException */
    public static Object getJdPromiseTips(String sku, String address, String platform) {
        return Objects.toString(goods(sku, platform).getPromiseTips(), "");
    }

    /** 商品无无理由退货代码时为null */
    public static Object getJdnoReasonToReturn(String sku, String platform) {
        Goods goods = goods(sku, platform);
        if (goods.getNoReasonToReturnText() == null) {
            return null;
        }
        Map<String, Object> res = new HashMap<>();
        res.put("skuId", sku);
        res.put("noReasonToReturn", goods.getNoReasonToReturnText());
        return Collections.singletonList(res);
    }

    private static Goods goods(String sku, String platform) {
        Goods goods = EcPlatformStandIn.of(platform).sku(sku);
        if (goods == null) {
            throw new KDBizException("商品不存在：" + sku);
        }
        return goods;
    }
}
