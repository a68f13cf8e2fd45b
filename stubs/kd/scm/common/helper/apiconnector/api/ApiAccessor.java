// Stand-in for the API connector: the CG and Suning order-submit APIs and the goods-sync service flows (run by IscFlowService), answered by EcPlatformStandIn; a raw answer is a map {success, resultCode, resultMessage, result}.
package kd.scm.common.helper.apiconnector.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.isc.iscb.mservice.IscFlowService;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;

public class ApiAccessor {

    /** 调用平台接口："SRM_CG_ORDER_order"、"SRM_SN_ORDER_addMixpayorder" 按参数下单；平台拒绝或参数不对时 success 为 false */
    public static Object invoke(String apiNumber, Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        try {
            if ("SRM_CG_ORDER_order".equals(apiNumber)) {
                res.put("result", cgAnswer(submit(EcPlatformEnum.ECPLATFORM_CG.getVal(), params, "sku")));
            } else if ("SRM_SN_ORDER_addMixpayorder".equals(apiNumber)) {
                Order order = submit(EcPlatformEnum.ECPLATFORM_SUNING.getVal(), params, "skuId", "zip");
                res.put("result", Collections.singletonMap("orderId", order.id));
            } else {
                throw new KDBizException("接口不存在：" + apiNumber);
            }
            res.put("success", true);
            res.put("resultCode", "0");
        } catch (RuntimeException e) {
            res.put("success", false);
            res.put("resultCode", "-1");
            res.put("resultMessage", e.getMessage());
        }
        return res;
    }

    /** 启动商品同步流程（JD、JD Pro、XY 的商品初始化），与集成云的流程同样把平台有的商品存入商城；流程不存在时抛 KDBizException */
    public static Object invokeServiceFlow(String flowNumber, List<List<String>> args) {
        return new IscFlowService().execute(flowNumber, new ArrayList<>(args));
    }

    /** 下单参数：thirdOrder、sku（[{skuKey, num}]）、收货人、电话、地址及 required 中的键必填 */
    private static Order submit(String platform, Map<String, Object> params, String skuKey, String... required) {
        List<String> keys = new ArrayList<>(Arrays.asList("thirdOrder", "receiverName", "mobile", "address"));
        keys.addAll(Arrays.asList(required));
        for (String key : keys) {
            if (StringUtils.isBlank(params.get(key))) {
                throw new KDBizException("下单参数不能为空：" + key);
            }
        }
        Map<String, Integer> skuNums = new LinkedHashMap<>();
        for (Object item : (List<?>) params.get("sku")) {
            Map<?, ?> sku = (Map<?, ?>) item;
            int num = new BigDecimal(String.valueOf(sku.get("num"))).intValue();
            skuNums.merge(String.valueOf(sku.get(skuKey)), num, Integer::sum);
        }
        return EcPlatformStandIn.of(platform).placeOrder(String.valueOf(params.get("thirdOrder")), skuNums);
    }

    /** 晨光下单应答：订单号、金额（不含税、税额、运费、含税合计含运费）与商品行（税率为小数） */
    private static Map<String, Object> cgAnswer(Order order) {
        Map<String, Object> res = new HashMap<>();
        List<Map<String, Object>> skus = new ArrayList<>();
        BigDecimal naked = BigDecimal.ZERO, tax = BigDecimal.ZERO;
        for (Line line : order.lines) {
            BigDecimal num = BigDecimal.valueOf(line.num);
            Map<String, Object> sku = new HashMap<>();
            sku.put("sku", line.sku);
            sku.put("num", line.num);
            sku.put("price", line.taxPrice);
            sku.put("tax_price", line.tax().multiply(num));
            sku.put("tax_rate", line.taxRate.movePointLeft(2));
            sku.put("price_total", line.amount());
            skus.add(sku);
            naked = naked.add(line.nakedPrice().multiply(num));
            tax = tax.add(line.tax().multiply(num));
        }
        res.put("yggc_order", order.id);
        res.put("order_naked_price", naked);
        res.put("order_taxprice_total", tax);
        res.put("freight", order.freight);
        res.put("order_price", order.amount().add(order.freight));
        res.put("skus", skus);
        return res;
    }
}
