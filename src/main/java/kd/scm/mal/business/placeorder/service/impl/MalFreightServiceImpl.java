/*
 * Works out freight per supplier and spreads it over that supplier's goods. Goods are grouped by
 * supplier in input order with feePrice times qty summed, and the non-self-operated ones go in one
 * request to the group freight service, whose per-supplier result is used as given. Any supplier
 * still without a result gets freight from its bd_supplier record, then splitFreight divides each
 * supplier's freight into row and per-unit figures.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.entity.MalFreightResult;
import kd.scm.mal.business.placeorder.service.MalFreightService;
import kd.scm.mal.business.placeorder.service.MalGetFreightService;
import kd.sdk.annotation.SdkPublic;

/**
 * 运费服务：电商商品的运费由各平台计算（组团接口），自营商品按供应商的运费规则（商品含税金额未达 freefrom 时收 freight）；
 * 供应商运费按商品金额分摊到商品，除不尽时该供应商有尾差
 */
@SdkPublic
public class MalFreightServiceImpl implements MalFreightService {

    /**
     * One group service instance serves all calls; it receives only the non-self-platform goods,
     * gathered into a single request.
     */
    private final MalGetFreightService groupGetFreightService = new MalGroupGetFreightServiceImpl();

    @Override
    public MalFreightResult getMalFreight(MalFreightParam malFreightParam) {
        MalFreightResult res = new MalFreightResult();
        MalFreightParam ecFreightParam = new MalFreightParam();
        ecFreightParam.setMalReceipt(malFreightParam.getMalReceipt());
        // LinkedHashMap keeps suppliers and their goods in input order, which decides which goods
        // is last in splitFreight and so takes the remainder.
        Map<Long, List<MalFeeGoods>> supplierIdToGoodsMap = new LinkedHashMap<>();
        Map<Long, BigDecimal> supplierIdToAmountMap = new LinkedHashMap<>();
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            // 未取到的商品没有供应商和价格，不计运费
            if (malFeeGoods.getSupplierId() == null) {
                continue;
            }
            supplierIdToGoodsMap.computeIfAbsent(malFeeGoods.getSupplierId(), k -> new ArrayList<>()).add(malFeeGoods);
            // The supplier amount is the sum of feePrice times qty, e.g. 2 × 10.00 plus 1 × 30.00
            // gives 50.00; it drives both the free-freight test and the split.
            supplierIdToAmountMap.merge(malFeeGoods.getSupplierId(), malFeeGoods.getFeePrice().multiply(malFeeGoods.getQty()), BigDecimal::add);
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malFeeGoods.getPlatform())) {
                ecFreightParam.addMalFeeGoods(malFeeGoods);
            }
        }
        if (!ecFreightParam.getMalFeeGoodsList().isEmpty()) {
            res.getSupplierIdToFreightInfoMap().putAll(groupGetFreightService.getFreight(ecFreightParam));
        }
        // Suppliers are loaded in one batch by id; an id not found leaves no record, so that
        // supplier gets no freight set.
        Map<Object, DynamicObject> supplierMap = BusinessDataServiceHelper.loadFromCache(supplierIdToGoodsMap.keySet().toArray(), "bd_supplier");
        for (Map.Entry<Long, List<MalFeeGoods>> entry : supplierIdToGoodsMap.entrySet()) {
            MalFreightInfo malFreightInfo = res.getSupplierIdToFreightInfoMap().get(entry.getKey());
            // Any supplier absent from the platform result, including an e-commerce supplier the
            // platform did not return, falls to the supplier rule.
            if (malFreightInfo == null) {
                // 自营供应商
                malFreightInfo = new MalFreightInfo();
                malFreightInfo.setSupplierId(entry.getKey());
                malFreightInfo.setSupplierName(entry.getValue().get(0).getSupplierName());
                DynamicObject supplierDyn = supplierMap.get(entry.getKey());
                BigDecimal amount = supplierIdToAmountMap.get(entry.getKey());
                // Freight is also charged when freefrom is not positive; with freefrom 100 and
                // freight 8, an amount of 80 pays 8 and an amount of 120 leaves freight unset.
                if (supplierDyn != null && (supplierDyn.getBigDecimal("freefrom").signum() <= 0
                        || amount.compareTo(supplierDyn.getBigDecimal("freefrom")) < 0)) {
                    malFreightInfo.setFreight(supplierDyn.getBigDecimal("freight"));
                }
                res.getSupplierIdToFreightInfoMap().put(entry.getKey(), malFreightInfo);
            }
            splitFreight(res, malFreightInfo, entry.getValue(), supplierIdToAmountMap.get(entry.getKey()));
        }
        return res;
    }

    /**
     * 按商品含税金额分摊，末个商品取余额；单位运费保留两位，乘数量不等于行运费时记尾差
     */
    private void splitFreight(MalFreightResult res, MalFreightInfo malFreightInfo, List<MalFeeGoods> goodsList, BigDecimal amount) {
        // left loses each row's share, so the last goods receives exactly what remains and the
        // rows always add up to the freight.
        BigDecimal freight = malFreightInfo.getFreight(), left = freight;
        for (int i = 0; i < goodsList.size(); i++) {
            MalFeeGoods malFeeGoods = goodsList.get(i);
            // Non-last rows get freight × row amount ÷ supplier amount at two decimals: freight
            // 10.00 over rows 30, 60 and 10 of 100 gives 3.00, 6.00 and the last 1.00.
            BigDecimal rowFreight = i == goodsList.size() - 1 ? left : freight.signum() == 0 ? BigDecimal.ZERO
                    : freight.multiply(malFeeGoods.getFeePrice().multiply(malFeeGoods.getQty())).divide(amount, 2, RoundingMode.HALF_UP);
            left = left.subtract(rowFreight);
            // For example, a row of 10.00 over qty 3 gives 3.33, and 3.33 × 3 = 9.99, so the
            // tail-difference flag is set.
            BigDecimal singleFreight = rowFreight.divide(malFeeGoods.getQty(), 2, RoundingMode.HALF_UP);
            if (singleFreight.multiply(malFeeGoods.getQty()).compareTo(rowFreight) != 0) {
                malFreightInfo.setHasTailDiff(true);
            }
            // The avg map holds the whole row freight, the single map the per-unit figure; a goods
            // id seen twice keeps only its last row.
            res.getGoodsIdToAvgFreightMap().put(malFeeGoods.getGoodsId(), rowFreight);
            res.getGoodsIdToSingleAvgFreightMap().put(malFeeGoods.getGoodsId(), singleFreight);
        }
    }
}
