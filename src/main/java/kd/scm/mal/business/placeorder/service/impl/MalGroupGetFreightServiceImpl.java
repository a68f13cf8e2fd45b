/*
 * Gets freight for each supplier by building one grouped request keyed by platform code and
 * calling EcGroupApiUtil.getEcFreight once. The result map is first seeded with one MalFreightInfo
 * per distinct supplier. Each platform's freight from the response is then written onto the
 * supplier mapped to that platform. Each platform payload carries skuNums, a platform-dependent
 * addrDetail and a paymentType, and common_params carries the receipt's townId. Any requested
 * platform missing from the response aborts the whole call with a business exception.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.service.MalGetFreightService;
import kd.sdk.annotation.SdkPublic;

/**
 * 商城物品运费接口
 *
 */
@SdkPublic
public class MalGroupGetFreightServiceImpl implements MalGetFreightService {

    private final Log log = LogFactory.getLog(MalGroupGetFreightServiceImpl.class);

    @Override
    public Map<Long, MalFreightInfo> getFreight(MalFreightParam malFreightParam) {
        return getEcFreigt(malFreightParam);
    }

    private Map<Long, MalFreightInfo> getEcFreigt(MalFreightParam malEcFreightParam) {

        log.info("新版商城获取电商订单运费参数：" + malEcFreightParam);

        // 供应商运费结构 map
        Map<Long, MalFreightInfo> res = initSupplierIdFreightInfoMap(malEcFreightParam);

        // These per-supplier totals are used only as the DL platform's addrDetail value.
        Map<Long, BigDecimal> supplierIdToTotalAmountMap = getSupplierIdToTotalAmountMap(malEcFreightParam);
        Map<String, Object> params = new HashMap<>(16);
        Map<String, String> commonParam = new HashMap<>(16);
        Map<String, Map<String, Object>> platformToMalParams = new HashMap<>(16);
        Map<String, Long> platformToSupplierIdMap = new HashMap<>(16);

        for (MalFeeGoods malFeeGoods : malEcFreightParam.getMalFeeGoodsList()) {
            // When one platform has goods from several suppliers, the last supplier seen wins, and
            // that platform's whole freight is credited to it.
            platformToSupplierIdMap.put(malFeeGoods.getPlatform(), malFeeGoods.getSupplierId());
            // A newly created map is kept only because it is put back into platformToMalParams at
            // the end of the pass.
            Map<String, Object> malParam = platformToMalParams.getOrDefault(malFeeGoods.getPlatform(), new HashMap<>());
            Map<String, Object> skuNums = (Map) malParam.getOrDefault("skuNums", new HashMap<>());
            if (StringUtils.equals(EcPlatformEnum.ECPLATFORM_XFS.getVal(), malFeeGoods.getPlatform())) {
                Map<String, Object> skuInfo = new HashMap<>();
                skuInfo.put("skuNo", malFeeGoods.getGoodsNumber());
                skuInfo.put("buyNum", malFeeGoods.getQty());
                // The settle price is rounded to two places half-up, so 12.345 is sent as 12.35.
                skuInfo.put("settlePrice", malFeeGoods.getFeePrice().setScale(2, RoundingMode.HALF_UP));
                skuNums.put(malFeeGoods.getGoodsNumber(), skuInfo);
            } else {
                // Keying by goods number means a repeated goods number in the same platform
                // replaces the earlier quantity rather than adding to it.
                skuNums.put(malFeeGoods.getGoodsNumber(), malFeeGoods.getQty());
            }

            malParam.put("skuNums", skuNums);
            if (EcPlatformEnum.ECPLATFORM_SUNING.getVal().equals(malFeeGoods.getPlatform())) {
                // The receipt's string form is sent as the address detail for this platform.
                malParam.put("addrDetail", malEcFreightParam.getMalReceipt().toString());
            } else if (EcPlatformEnum.ECPLATFORM_DL.getVal().equals(malFeeGoods.getPlatform())) {
                // 该平台此字段传供应商商品总金额
                malParam.put("addrDetail", supplierIdToTotalAmountMap.get(malFeeGoods.getSupplierId()));
            } else {
                malParam.put("addrDetail", "");
            }

            // Each pass overwrites this, so the payment type of the platform's last goods is the
            // one sent.
            malParam.put("paymentType", malFeeGoods.getPayType());
            platformToMalParams.put(malFeeGoods.getPlatform(), malParam);
        }

        commonParam.put("townId", malEcFreightParam.getMalReceipt().getAdmindivisionId());
        params.put("common_params", commonParam);

        // Platform payloads sit at the top level next to the "common_params" key, so the API tells
        // them apart by key.
        params.putAll(platformToMalParams);
        Map<String, BigDecimal> ecFreightMap = EcGroupApiUtil.getEcFreight(params);
        for (String platform : platformToMalParams.keySet()) {
            BigDecimal freight = ecFreightMap.get(platform);
            if (freight != null) {
                MalFreightInfo malFreightInfo = res.get(platformToSupplierIdMap.get(platform));
                // Suppliers without a seeded result entry are skipped rather than given a new
                // entry.
                if (malFreightInfo == null) {
                    continue;
                }
                malFreightInfo.setFreight(freight);
                res.put(platformToSupplierIdMap.get(platform), malFreightInfo);
            } else {
                String msg = ResManager.loadKDString("获取电商订单运费为空。", "MalGroupGetFreightServiceImpl_0", "scm-mal-business", new Object[0]);
                // The error text is prefixed with the platform's display name, resolved from its
                // code.
                throw new KDBizException(new ErrorCode("getMalGoodsPrice error", EcPlatformEnum.fromVal(platform).getName() + msg));
            }
        }
        return res;
    }

    // 初始化结果中的供应商信息
    private Map<Long, MalFreightInfo> initSupplierIdFreightInfoMap(MalFreightParam malFreightParam) {
        // Several goods of the same supplier share one entry, whose name is that of the last
        // goods; freight stays unset until getEcFreigt fills it.
        Map<Long, MalFreightInfo> supplierIdFreightInfoMap = new HashMap<>(16);
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            MalFreightInfo malFreightInfo = supplierIdFreightInfoMap.getOrDefault(malFeeGoods.getSupplierId(), new MalFreightInfo());
            malFreightInfo.setSupplierName(malFeeGoods.getSupplierName());
            malFreightInfo.setSupplierId(malFeeGoods.getSupplierId());
            supplierIdFreightInfoMap.put(malFeeGoods.getSupplierId(), malFreightInfo);
        }
        return supplierIdFreightInfoMap;
    }

    private Map<Long, BigDecimal> getSupplierIdToTotalAmountMap(MalFreightParam malFreightParam) {
        Map<Long, BigDecimal> supplierIdToTotalAmountMap = new HashMap<>(16);
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            // 供应商总金额
            BigDecimal supTotalAmount = supplierIdToTotalAmountMap.getOrDefault(malFeeGoods.getSupplierId(), BigDecimal.ZERO);
            // The amounts are not rounded: a supplier with 3 goods at 10.00 and 1 at 5.50 totals
            // 35.50.
            supplierIdToTotalAmountMap.put(malFeeGoods.getSupplierId(), supTotalAmount.add(malFeeGoods.getQty().multiply(malFeeGoods.getFeePrice())));
        }
        return  supplierIdToTotalAmountMap;
    }

}
