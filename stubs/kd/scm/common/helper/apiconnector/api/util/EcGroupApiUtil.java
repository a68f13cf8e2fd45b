// Stand-in for the EC group API helper: price, stock, detail, images, sale state, freight and statement check-orders of several platforms in one call, answered from EcPlatformStandIn.
package kd.scm.common.helper.apiconnector.api.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.ecapi.entity.CheckOrder;
import kd.scm.common.ecapi.entity.CheckOrderGroupParam;
import kd.scm.common.ecapi.entity.CheckOrderGroupResult;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.entity.ImageInfo;
import kd.scm.common.ecapi.entity.PriceInfo;
import kd.scm.common.ecapi.entity.StockInfo;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Goods;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Order;
import kd.scm.malcore.ecapi.dl.order.bo.DlOrder;

/**
 * 请求以平台编码为键放各平台的参数（"common_params" 为公共参数），应答以平台编码为键；非电商平台及答不了的平台不在应答中，
 * 平台目录没有的 sku 不在该平台的应答中。
 */
public class EcGroupApiUtil {

    /** 平台参数 {skuIds: [sku]} -> sku -> 价格 */
    public static Map<String, Map<String, PriceInfo>> getEcPrice(Map<String, Object> params) {
        return perPlatform(params, (platform, param) -> perSku(platform, (List<?>) ((Map<?, ?>) param).get("skuIds"), goods -> {
            PriceInfo price = new PriceInfo();
            price.setSkuId(goods.getProductNumber());
            price.setTaxPrice(goods.getTaxPrice());
            price.setPrice(goods.nakedPrice());
            price.setEcPrice(goods.ecPrice);
            price.setTaxRate(goods.getTaxRate());
            return price;
        }));
    }

    /** 平台参数 {sku: 数量} -> sku -> 收货地址的可用库存 */
    public static Map<String, Map<String, StockInfo>> getEcStock(Map<String, Map<String, Object>> params, String addressId) {
        return perPlatform(params, (platform, param) -> perSku(platform, ((Map<?, ?>) param).keySet(), goods -> {
            StockInfo stock = new StockInfo();
            stock.setGoodsId(goods.getProductNumber());
            stock.setStockStateDesc(goods.stockAt(addressId).stripTrailingZeros().toPlainString());
            return stock;
        }));
    }

    /** 平台参数 {skuId: sku} -> sku -> 商品详情（主图为第一张图片） */
    public static Map<String, Map<String, GoodsInfo>> getEcProdDetail(Map<String, Object> params) {
        return perPlatform(params, (platform, param) -> perSku(platform, Collections.singleton(((Map<?, ?>) param).get("skuId")), goods -> {
            GoodsInfo detail = JSON.parseObject(JSON.toJSONString(goods), GoodsInfo.class);
            detail.setPrice(goods.nakedPrice());
            detail.setProductImgPath(goods.images.isEmpty() ? goods.getProductImgPath() : goods.images.get(0));
            return detail;
        }));
    }

    /** 平台 -> [sku] -> sku -> 图片（orderSort 1 为主图） */
    public static Map<String, Map<String, List<ImageInfo>>> getEcSkuImgMap(Map<String, List<String>> params) {
        return perPlatform(params, (platform, skus) -> perSku(platform, (List<?>) skus, goods -> {
            List<ImageInfo> images = new ArrayList<>();
            for (String path : goods.images) {
                ImageInfo image = new ImageInfo();
                image.setImgPath(path);
                image.setOrderSort(images.size() + 1);
                images.add(image);
            }
            return images;
        }));
    }

    /** 平台 -> [sku] -> sku -> 上下架状态（"1" 在售） */
    public static Map<String, Map<String, String>> getEcSkuStateMap(Map<String, List<String>> params) {
        return perPlatform(params, (platform, skus) -> perSku(platform, (List<?>) skus, GoodsInfo::getMallStatus));
    }

    /** 平台参数 {skuNums: {sku: 数量 或 {buyNum, settlePrice}}} -> 按商品含税金额的运费；有平台目录没有的 sku 时该平台不作答 */
    public static Map<String, BigDecimal> getEcFreight(Map<String, Object> params) {
        return perPlatform(params, (platform, param) -> {
            BigDecimal amount = BigDecimal.ZERO;
            for (Map.Entry<?, ?> skuNum : ((Map<?, ?>) ((Map<?, ?>) param).get("skuNums")).entrySet()) {
                Goods goods = platform.sku(String.valueOf(skuNum.getKey()));
                if (goods == null) {
                    return null;
                }
                Object num = skuNum.getValue();
                if (num instanceof Map) {
                    amount = amount.add(decimal(((Map<?, ?>) num).get("settlePrice")).multiply(decimal(((Map<?, ?>) num).get("buyNum"))));
                } else {
                    amount = amount.add(goods.getTaxPrice().multiply(decimal(num)));
                }
            }
            return platform.freightFor(amount);
        });
    }

    /** 平台 -> CheckOrderGroupParam -> 日期范围内下单的未取消父单（设了 orderItemStatus 时只要这些状态的），按页 */
    public static Map<String, Object> queryEcCheckOrder(Map<String, Object> params) {
        return perPlatform(params, (platform, value) -> {
            CheckOrderGroupParam param = (CheckOrderGroupParam) value;
            List<CheckOrder> orders = new ArrayList<>();
            String status = param.getOrderItemStatus();
            for (Order order : platform.ordersBetween(param.getStartDate(), param.getEndDate())) {
                if (StringUtils.isBlank(status) || Arrays.asList(status.split(",")).contains(DlOrder.status(order))) {
                    CheckOrder checkOrder = new CheckOrder();
                    checkOrder.setOrderId(order.id);
                    orders.add(checkOrder);
                }
            }
            int pageSize = Integer.parseInt(param.getPageSize());
            CheckOrderGroupResult res = new CheckOrderGroupResult();
            res.setOrders(EcPlatformStandIn.page(orders, Integer.parseInt(param.getPageNo()), pageSize));
            res.setTotalPage(String.valueOf(EcPlatformStandIn.pages(orders.size(), pageSize)));
            return res;
        });
    }

    private static <V> Map<String, V> perPlatform(Map<String, ?> params, BiFunction<EcPlatformStandIn, Object, V> answer) {
        Map<String, V> res = new HashMap<>();
        params.forEach((code, param) -> {
            EcPlatformStandIn platform = EcPlatformStandIn.find(code);
            V value = platform == null ? null : answer.apply(platform, param);
            if (value != null) {
                res.put(code, value);
            }
        });
        return res;
    }

    private static <V> Map<String, V> perSku(EcPlatformStandIn platform, Collection<?> skus, Function<Goods, V> answer) {
        Map<String, V> res = new HashMap<>();
        for (Object sku : skus) {
            Goods goods = platform.sku(String.valueOf(sku));
            if (goods != null) {
                res.put(String.valueOf(sku), answer.apply(goods));
            }
        }
        return res;
    }

    private static BigDecimal decimal(Object value) {
        return new BigDecimal(String.valueOf(value));
    }
}
