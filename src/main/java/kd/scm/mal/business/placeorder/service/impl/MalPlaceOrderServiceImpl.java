/*
 * Turns a list of mall goods picked for purchase into a priced, per-supplier order preview, and
 * then into saved and submitted mall orders. toPlaceOrder resolves the delivery address and loads
 * each goods with its platform price, then caches it. It can validate the goods, and it adds
 * surcharges, freight and default business, line, purchase type and material values, grouping
 * lines by master supplier into a MalPlaceOrderVo. createMalOrder takes such a vo and merges its
 * entities by group key into mal_order objects. It saves and submits them in one transaction,
 * undoes partial work when a step fails, and may audit them and clear the ordered goods from the
 * shop cart. Both flows batch-load their base data through getEntityKeyToBasedataMap, and the
 * validateGoods overloads collect every rule a goods breaks into one result instead of throwing.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillTypeApHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.util.EmalParamsUtil;
import kd.scm.common.ecapi.util.PayTypeUtil;
import kd.scm.common.enums.BillEntryStatusEnum;
import kd.scm.common.util.BizTypeHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.MalOrderParamUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.cal.CalculateUtils;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.business.org.service.MalOrgRelationService;
import kd.scm.mal.business.placeorder.entity.MalCreateOrderResult;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.entity.MalFreightResult;
import kd.scm.mal.business.placeorder.entity.MalInvoicingInfo;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderEntity;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateOption;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateParam;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.placeorder.entity.MalSurchargeInfo;
import kd.scm.mal.business.placeorder.entity.MalSurchargeParam;
import kd.scm.mal.business.placeorder.entity.MalSurchargeResult;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.service.MalFreightService;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.placeorder.service.MalSurchargeService;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.common.enums.MalBizflowParamEnum;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.goods.MalCacheGoodsInfo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsSaleDimension;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.malcore.cache.CacheKeyHelper;
import kd.scm.malcore.cache.MalObjectCache;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * Implements MalPlaceOrderService with no instance state beyond the logger, so everything a call
 * needs travels through its parameters and return values, and one instance can serve concurrent
 * calls.
 */
@SdkPublic
public class MalPlaceOrderServiceImpl implements MalPlaceOrderService {

    private static final Log log = LogFactory.getLog(MalPlaceOrderServiceImpl.class);

    @Override
    public MalPlaceOrderVo toPlaceOrder(MalToPlaceOrderParam malToPlaceOrderParam) {
        log.info("toPlaceOrder.malToPlaceOrderParam:" + malToPlaceOrderParam);
        // Runs before any service lookup or goods loading, so a request holding a quantity of zero
        // or less fails at once with a business exception and nothing is cached or priced.
        validateParam(malToPlaceOrderParam);

        MalPlaceOrderVo res = new MalPlaceOrderVo();
        // When no receipt service is registered, the caller gets an empty vo with no supplier
        // entities and zero totals instead of an exception.
        MalReceiptService malReceiptService = MalBusinessFactory.serviceOf(MalReceiptService.class);
        if (null == malReceiptService) {
            return res;
        }
        // Looks up the requested address first; the fallback below uses the default address, and
        // only when neither exists does the method stop with an error asking for an order address.
        MalReceipt malReceipt = malReceiptService.getReceiptById(malToPlaceOrderParam.getReceiptId());
        // 如果收货地址不存在，使用默认收货地址
        if (malReceipt == null) {
            malReceipt = malReceiptService.getDetaultReceipt();
            if (malReceipt == null) {
                throw new KDBizException(
                        ResManager.loadKDString("请维护下单地址。", "MalPlaceOrderServiceImpl_0", "scm-mal-business"));
            }
        }
        // The surcharge param gets a goods-to-quantity pair for each item, and the freight param
        // gets the resolved address plus one fee goods per item; both are filled in the loop below
        // and sent to their services after the goods are loaded.
        MalSurchargeParam malSurchargeParam = new MalSurchargeParam();
        MalFreightParam malFreightParam = new MalFreightParam();
        malFreightParam.setMalReceipt(malReceipt);

        // Per-platform caches for invoice type number and id, pay type code and pay type id. They
        // are filled from the first item of a platform that lacks its own value and read again
        // when each supplier entity is built, so every entity of a platform gets the same values.
        Map<String, String> sourceToInvoiceTypeMap = new HashMap<>(16);
        Map<String, String> sourceToInvoiceTypeIdMap = new HashMap<>(16);

        Map<String, String> sourceToPayTypeMap = new HashMap<>(16);
        Map<String, Long> sourceToMalPayTypeIdMap = new HashMap<>(16);

        // When the same goods id appears in several items, the last item's quantity wins here, and
        // this is the quantity that goods validation checks.
        Map<Long, BigDecimal> goodsIdToQtyMap = new HashMap<>(16);
        // Presized to four times the item count, for example 12 slots for 3 items; one init param
        // is added per item, duplicates included.
        List<MalMatGoodsInitParam> malMatGoodsInitParams =
                new ArrayList<>(malToPlaceOrderParam.getMalToPlaceOrderItemList().size() << 2);

        for (MalToPlaceOrderItem malToPlaceOrderItem : malToPlaceOrderParam.getMalToPlaceOrderItemList()) {
            // Each goods is initialised for the address's administrative division and the demand
            // org, so the price and sale rules looked up are the ones for that place and org.
            MalMatGoodsInitParam malMatGoodsInitParam =
                    MalMatGoodsInitParam.buildGeneralParamWithSku(malToPlaceOrderItem.getGoodsId(),
                            malToPlaceOrderItem.getGoodsNumber(), malToPlaceOrderItem.getPlatform(),
                            malToPlaceOrderItem.getQty(), malReceipt.getAdmindivisionId(),
                            malToPlaceOrderParam.getDptOrgId());
            malMatGoodsInitParam.setCompareId(malToPlaceOrderItem.getCompareId());
            // Asks goods loading to query the price from the platform API for this order instead
            // of relying only on stored goods data.
            malMatGoodsInitParam.setQueryPriceFromApi(true);
            malMatGoodsInitParam.setOrgId(malToPlaceOrderParam.getDptOrgId());
            malMatGoodsInitParams.add(malMatGoodsInitParam);

            malSurchargeParam.addGoodsIdToQty(malToPlaceOrderItem.getGoodsId(), malToPlaceOrderItem.getQty());

            String invoiceType = malToPlaceOrderItem.getInvoiceType();
            Long malPayTypeId = malToPlaceOrderItem.getMalPayTypeId();
            // Starts blank and is set only in the non-self-platform branch below, so a
            // self-platform item always reaches its default, and a non-self item that carries its
            // own pay type id keeps a blank pay type on its fee goods.
            String payType = "";

            // For third-party platforms, a blank invoice type is taken from the platform cache or,
            // on first use, from the platform's e-mall parameters, and the matching invoice type
            // id is cached at the same time. An item that brings its own invoice type leaves the
            // cache untouched.
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal()
                    .equals(malToPlaceOrderItem.getPlatform())) {
                if (StringUtils.isBlank(invoiceType)) {
                    invoiceType = sourceToInvoiceTypeMap.get(malToPlaceOrderItem.getPlatform());
                    if (StringUtils.isBlank(invoiceType)) {
                        invoiceType = EmalParamsUtil.getEmalInvoiceNumber(malToPlaceOrderItem.getPlatform());
                        sourceToInvoiceTypeMap.put(malToPlaceOrderItem.getPlatform(), invoiceType);
                        sourceToInvoiceTypeIdMap.put(malToPlaceOrderItem.getPlatform(),
                                String.valueOf(EmalParamsUtil.getInvoiceTypeId(malToPlaceOrderItem.getPlatform())));
                    }
                }

                // A null or zero pay type id means the item did not choose one, so the platform's
                // stored pay type id is used and its settlement code is derived from it. Both are
                // cached per platform, so later items of that platform reuse the first values.
                if (malPayTypeId == null || malPayTypeId == 0) {
                    // 获取平台存储的付款方式对应的id
                    malPayTypeId = sourceToMalPayTypeIdMap.getOrDefault(malToPlaceOrderItem.getPlatform(),
                            EmalParamsUtil.getPayTypeId(malToPlaceOrderItem.getPlatform()));
                    sourceToMalPayTypeIdMap.put(malToPlaceOrderItem.getPlatform(), malPayTypeId);
                    // 根据付款方式id获取对应的结算方式编码
                    payType = sourceToPayTypeMap.getOrDefault(malToPlaceOrderItem.getPlatform(),
                            PayTypeUtil.getNumberByPayTypeId(malPayTypeId, malToPlaceOrderItem.getPlatform()));
                    sourceToPayTypeMap.put(malToPlaceOrderItem.getPlatform(), payType);
                }
            }
            // 自营平台：结算方式和发票类型取默认值
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal()
                    .equals(malToPlaceOrderItem.getPlatform())) {
                if (StringUtils.isBlank(payType)) {
                    payType = "1";
                    sourceToPayTypeMap.put(malToPlaceOrderItem.getPlatform(), payType);
                }

                if (StringUtils.isBlank(invoiceType)) {
                    invoiceType = "2";
                    sourceToInvoiceTypeMap.put(malToPlaceOrderItem.getPlatform(), invoiceType);
                }
            }

            goodsIdToQtyMap.put(malToPlaceOrderItem.getGoodsId(), malToPlaceOrderItem.getQty());
            
            // One fee goods per item, duplicates included, with the pay type chosen above.
            // Supplier, price and goods number are added after the goods are loaded, because the
            // freight service reads them.
            MalFeeGoods malFeeGoods = new MalFeeGoods();
            malFeeGoods.setGoodsId(malToPlaceOrderItem.getGoodsId());
            malFeeGoods.setQty(malToPlaceOrderItem.getQty());
            malFeeGoods.setPlatform(malToPlaceOrderItem.getPlatform());
            malFeeGoods.setPayType(payType);
            malFreightParam.addMalFeeGoods(malFeeGoods);
        }

        // Returns the loaded goods keyed by goods id; a goods that could not be loaded is absent
        // from the map, which later makes material mapping throw with that goods number.
        Map<Long, MalGoods> malGoodsMap =
                MalGoods.batchInstance(malMatGoodsInitParams, malToPlaceOrderParam.isValidateGoodsForPlaceOrder(), false);
        // 缓存商品的平台价格，提交电商订单时取用
        MalObjectCache<MalCacheGoodsInfo> malObjectCache = MalObjectCache.get(MalCacheGoodsInfo.class);
        // Each goods is stored under a key built from its id for the global session, replacing any
        // earlier entry for the same goods, so the price seen at order submission is the one
        // loaded here.
        malGoodsMap.forEach((goodsId, malGoods) -> malObjectCache.put(CacheKeyHelper.keyForGlobalSession(String.valueOf(goodsId)),
                new MalCacheGoodsInfo(malGoods)));

        // Validation here skips the minimum order quantity, checks stock and allows at most 10
        // distinct suppliers. Every failed rule adds an error text, and all texts are joined with
        // a semicolon and line break into one exception; for example, two errors a and b become
        // "a;" and "b" on two lines.
        if (malToPlaceOrderParam.isValidateGoodsForPlaceOrder()) {
            MalPlaceOrderValidateOption malPlaceOrderValidateOption = new MalPlaceOrderValidateOption();
            malPlaceOrderValidateOption.setValidateMinOrderQty(false);
            malPlaceOrderValidateOption.setValidateStock(true);
            malPlaceOrderValidateOption.setMaxSupplierCount(10);

            // The address's division details let the validator run the region and org-plus-region
            // saleability checks, which the map-based validateGoods overload cannot run.
            MalAdminDivisionInfo malAdminDivisionInfo =
                    malReceiptService.getAdminDivisionInfoByAdminDivisionId(malReceipt.getAdmindivisionLongId());
            List<MalPlaceOrderValidateParam> malPlaceOrderValidateParams = new ArrayList<>(malGoodsMap.size());
            for (Map.Entry<Long, MalGoods> entry : malGoodsMap.entrySet()) {
                MalPlaceOrderValidateParam malPlaceOrderValidateParam = new MalPlaceOrderValidateParam();
                malPlaceOrderValidateParam.setGoodsId(entry.getKey());
                malPlaceOrderValidateParam.setQty(goodsIdToQtyMap.get(entry.getKey()));
                malPlaceOrderValidateParam.setMalGoods(entry.getValue());
                malPlaceOrderValidateParam.setOrgId(malToPlaceOrderParam.getDptOrgId());
                malPlaceOrderValidateParam.setMalAdminDivisionInfo(malAdminDivisionInfo);
                malPlaceOrderValidateParams.add(malPlaceOrderValidateParam);
            }
            MalPlaceOrderValidateResult malPlaceOrderValidateResult =
                    this.validateGoods(malPlaceOrderValidateParams, malPlaceOrderValidateOption);

            if (!malPlaceOrderValidateResult.getErrorInfos()
                    .isEmpty()) {
                throw new KDBizException(String.join(";" + System.lineSeparator(),
                        malPlaceOrderValidateResult.getErrorInfos()));
            }
        }

        // A blank default currency falls back to the fixed id "1". If no currency record loads,
        // price precision stays 2; only the price precision is passed on to the line price
        // calculations.
        String defaultCurrency = MalOrderUtil.getDefaultCurrency();
        if (StringUtils.isBlank(defaultCurrency)) {
            defaultCurrency = "1";
        }
        DynamicObject currDyn = BusinessDataServiceHelper.loadSingle(defaultCurrency, "bd_currency");

        int pricePrecision = 2, amtPrecision = 4;
        if (null != currDyn) {
            pricePrecision = currDyn.getInt("priceprecision");
            amtPrecision = currDyn.getInt("amtprecision");
        }

        Set<Long> supplierIdSet = new HashSet<>(malMatGoodsInitParams.size());
        // Computed from the goods quantities gathered above and read twice later: per supplier for
        // the entity's extra amount, and per goods for each line's surcharge.
        MalSurchargeResult malSurchargeResult =
                MalBusinessFactory.serviceOf(MalSurchargeService.class).getMalSurcharge(malSurchargeParam);

        // Copies supplier, tax price and product number from the loaded goods onto each fee goods.
        // A loaded goods with no supplier id stops the order with a message to check the
        // e-commerce authorisation status, while goods that failed to load are skipped here.
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            MalGoods malGoods = malGoodsMap.get(malFeeGoods.getGoodsId());
            if (null != malGoods) {
                String supplierId = malGoods.getSupplierId();
                if (StringUtils.isBlank(supplierId)) {
                    throw new KDBizException(ResManager.loadKDString("请检查电商授权开通状态是否为运行中。",
                            "MalPlaceOrderServiceImpl_7", "scm-mal-business"));
                }
                malFeeGoods.setSupplierId(Long.valueOf(supplierId));
                supplierIdSet.add(malFeeGoods.getSupplierId());
                malFeeGoods.setSupplierName(malGoods.getSupplierName());
                malFeeGoods.setFeePrice(malGoods.getTaxPrice());
                malFeeGoods.setGoodsNumber(malGoods.getProductNumber());
            }
        }

        // Loads the suppliers found above so each goods can be grouped under its supplier's master
        // id; a supplier missing from this map is grouped under its own id.
        Map<Object, DynamicObject> bdSupplierMap = BusinessDataServiceHelper.loadFromCache(supplierIdSet.toArray(),
                "bd_supplier");

        // Must run after the loop above, which filled supplier id, price and goods number on the
        // very fee goods objects the freight param holds; the result gives freight per supplier
        // and average freight per goods.
        MalFreightResult malFreightResult =
                MalBusinessFactory.serviceOf(MalFreightService.class).getMalFreight(malFreightParam);
        MalOrgRelation malOrgRelation =
                MalBusinessFactory.serviceOf(MalOrgRelationService.class).getOrgRelationByDptOrgId(
                        malToPlaceOrderParam.getDptOrgId());

        // Uses the request's business type unless it is null or zero, then derives the default
        // line type from it and the default purchase type from that line type; each of these can
        // be 0 when nothing is configured.
        Long businuessType = getBusinessType(malToPlaceOrderParam);


        Long defaultLineType = getDefaultLineType(businuessType);
        Long defaultPurType = getDefalutPurType(defaultLineType);
        // Besides mapping goods to materials, this throws a business error naming the goods number
        // for any item whose goods was not loaded, so every goods looked up in the loop below is
        // present.
        Map<Long, Long> goodsIdToMaterialIdMap =
                getGoodsIdToMaterialIdMap(malToPlaceOrderParam, malGoodsMap, defaultPurType);

        // Only the first item for each goods id builds an order line; later items with the same
        // goods id are skipped, so the line uses the first item's quantity and extra fields.
        Set<Long> duplicateGoodsIdSet = new HashSet<>(malToPlaceOrderParam.getMalToPlaceOrderItemList()
                .size());
        for (MalToPlaceOrderItem malToPlaceOrderItem : malToPlaceOrderParam.getMalToPlaceOrderItemList()) {
            if (duplicateGoodsIdSet.add(malToPlaceOrderItem.getGoodsId())) {
                MalGoods malGoods = malGoodsMap.get(malToPlaceOrderItem.getGoodsId());
                Long supplierId = Long.valueOf(malGoods.getSupplierId());

                // Grouping is by the master supplier id taken from the supplier record, so
                // suppliers sharing a master end up in one entity, keyed by that id as a string.
                DynamicObject supplierDyn = bdSupplierMap.get(supplierId);
                Long masterSupplierId = supplierId;
                if (null != supplierDyn) {
                    masterSupplierId = supplierDyn.getLong("masterid");
                }

                // Reuses the entity already built for this master supplier so its lines and totals
                // keep accumulating; a new entity is used only for the first goods of that
                // supplier.
                MalPlaceOrderEntity malPlaceOrderEntity = res.getSupplierIdToPlaceOrderEntityMap()
                        .getOrDefault(String.valueOf(masterSupplierId), new MalPlaceOrderEntity());
                if (null == malPlaceOrderEntity) {
                    throw new KDBizException(ResManager.loadKDString("下单异常，初始化下单对象失败。",
                            "MalPlaceOrderServiceImpl_1", "scm-mal-business"));
                }

                // The requester is always the current user; getEntityKeyToBasedataMap later loads
                // this user so a name can be shown.
                malPlaceOrderEntity.setReqPersonId(RequestContext.get()
                        .getCurrUserId());// 申请人

                // The platform is overwritten by each goods added, while the platform name is
                // filled only once, while it is still blank.
                malPlaceOrderEntity.setPlatform(malGoods.getPlatform());
                if (StringUtils.isBlank(malPlaceOrderEntity.getPlatformName())) {
                    malPlaceOrderEntity.setPlatformName(EcPlatformEnum.fromVal(malPlaceOrderEntity.getPlatform())
                            .getName());
                }

                // These header values are overwritten on every goods of the entity. Freight info,
                // extra amount and freight are looked up by the goods' own supplier id rather than
                // the master id, and a missing freight info gives the freight of a new, empty
                // MalFreightInfo.
                malPlaceOrderEntity.setMalReceipt(malReceipt);
                malPlaceOrderEntity.setMalFreightInfo(
                        malFreightResult.getSupplierIdToFreightInfoMap()
                                .get(supplierId));
                malPlaceOrderEntity.setCurr(Long.valueOf(defaultCurrency));
                malPlaceOrderEntity.setBusinessTypeId(businuessType);
                malPlaceOrderEntity.setMalOrgRelation(malOrgRelation);
                // The delivery date is set to the day after the current date.
                malPlaceOrderEntity.setDeliDate(DateUtil.getNextDay(new Date()));
                malPlaceOrderEntity.setTotalExtAmount(malSurchargeResult.getSupplierIdToExtAmountMap()
                        .get(supplierId));
                malPlaceOrderEntity.setFreight(malFreightResult.getSupplierIdToFreightInfoMap()
                        .getOrDefault(supplierId, new MalFreightInfo())
                        .getFreight());
                // Invoice and pay values come from the per-platform caches filled in the first
                // loop, keyed by this item's platform; for the self platform the two id values are
                // null.
                malPlaceOrderEntity.setInvoiceType(sourceToInvoiceTypeMap.get(malToPlaceOrderItem.getPlatform()));
                malPlaceOrderEntity.setInvoiceTypeId(sourceToInvoiceTypeIdMap.get(malToPlaceOrderItem.getPlatform()));
                malPlaceOrderEntity.setMalPayTypeId(sourceToMalPayTypeIdMap.get(malToPlaceOrderItem.getPlatform()));
                malPlaceOrderEntity.setPayType(sourceToPayTypeMap.get(malToPlaceOrderItem.getPlatform()));

                // Builds the priced line from the loaded goods, surcharge and freight results and
                // the defaults, rounding prices to the currency's price precision.
                MalPlaceOrderItem malPlaceOrderItem = initMalOrderItem(malToPlaceOrderItem, malGoodsMap, goodsIdToMaterialIdMap,
                        defaultLineType, defaultPurType, malSurchargeResult, malFreightResult, pricePrecision);
                // The running goods total adds tax price times quantity for each line, before
                // surcharges and freight.
                malPlaceOrderEntity
                        .setTotalGoodsAmt(malPlaceOrderEntity.getTotalGoodsAmt().add(malPlaceOrderItem.getGoodsAmount()));

                // 初始化订单行扩展字段信息
                initExtFiled(malPlaceOrderItem, malToPlaceOrderItem);

                malPlaceOrderEntity.getPlaceOrderItemList()
                        .add(malPlaceOrderItem);
                // Recomputed after each line from the running goods total plus the entity's extra
                // amount and freight, treating null as zero; for example, goods 120, extra 5 and
                // freight 8 give a subtotal of 133.
                malPlaceOrderEntity.setSubTotalAmount(malPlaceOrderEntity.getTotalGoodsAmt()
                        .add(malPlaceOrderEntity.getTotalExtAmount() == null ?
                                BigDecimal.ZERO :
                                malPlaceOrderEntity.getTotalExtAmount())
                        .add(malPlaceOrderEntity.getFreight() == null ?
                                BigDecimal.ZERO :
                                malPlaceOrderEntity.getFreight()));

                res.getSupplierIdToPlaceOrderEntityMap()
                        .put(String.valueOf(masterSupplierId), malPlaceOrderEntity);
            }
        }

        // The vo's grand total adds each entity's final subtotal once, so it must run after every
        // line has been added.
        res.getSupplierIdToPlaceOrderEntityMap()
                .forEach((supplierId, malPlaceOrderEntity) -> res.setSumAmount(
                        res.getSumAmount()
                                .add(malPlaceOrderEntity.getSubTotalAmount())));

        // 补充基础数据显示名称
        this.fillBaseDataInfo(res);

        log.info("toPlaceOrder.res:" + res);

        return res;
    }

    /**
     * The line takes the same extension map the request item holds, so later changes through
     * either object are seen by both.
     */
    private void initExtFiled(MalPlaceOrderItem malPlaceOrderItem, MalToPlaceOrderItem malToPlaceOrderItem) {
        malPlaceOrderItem.setExtFiledMap(malToPlaceOrderItem.getExtFiledMap());
    }

    /**
     * Stops at the first item whose quantity is zero or negative, for example 0 or -1, and reports
     * it with one generic message.
     */
    private void validateParam(MalToPlaceOrderParam malToPlaceOrderParam) {
        for (MalToPlaceOrderItem malToPlaceOrderItem : malToPlaceOrderParam.getMalToPlaceOrderItemList()) {
            if (malToPlaceOrderItem.getQty()
                    .compareTo(BigDecimal.ZERO) <= 0) {
                throw new KDBizException(
                        ResManager.loadKDString("商品下单数量应大于0。", "MalPlaceOrderServiceImpl_8", "scm-mal-business"));
            }
        }
    }

    /**
     * Collects, over all entities and lines, the non-null, non-zero ids per base data type and
     * loads each type once from the cache. A type with no ids gets no key in the result, so every
     * reader uses getOrDefault with an empty map and gets null for missing records.
     */
    private Map<String, Map<Object, DynamicObject>> getEntityKeyToBasedataMap(MalPlaceOrderVo malPlaceOrderVo) {
        Map<String, Map<Object, DynamicObject>> res = new HashMap<>(16);
        Set<Long> userIdSet = new HashSet<>(16);
        // The current user is always loaded, because handleHeadInfo sets the order creator from
        // this map even when an entity carries no requester.
        userIdSet.add(RequestContext.get()
                .getCurrUserId());
        Set<Long> purBizPersonIdSet = new HashSet<>(16);
        Set<Long> businessTypeIdSet = new HashSet<>(16);
        Set<Long> purTypeIdSet = new HashSet<>(16);
        Set<Long> materialIdSet = new HashSet<>(16);
        Set<Long> goodsUseIdSet = new HashSet<>(16);
        Set<Long> costProjectIdSet = new HashSet<>(16);
        Set<Long> receiptIdSet = new HashSet<>(16);
        Set<Long> taxRateIdSet = new HashSet<>(16);
        Set<Long> goodsIdSet = new HashSet<>(32);
        Set<Long> lineTypeIdSet = new HashSet<>(16);
        Set<Long> orgIdSet = new HashSet<>(16);
        // 手动加入供应商处理
        Set<Long> supplierIdSet = new HashSet<>(16);

        for (MalPlaceOrderEntity malPlaceOrderEntity : malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap()
                .values()) {
            MalOrgRelation malOrgRelation = malPlaceOrderEntity.getMalOrgRelation();
            // Org ids from the relation are added without a null check; nulls are removed before
            // loading, while a zero id stays in the set.
            orgIdSet.add(malOrgRelation.getCostOrgId());
            orgIdSet.add(malOrgRelation.getDepOrgId());
            orgIdSet.add(malOrgRelation.getExpenseOrgId());
            orgIdSet.add(malOrgRelation.getInvoiceOrgId());
            orgIdSet.add(malOrgRelation.getPurOrgId());
            orgIdSet.add(malOrgRelation.getRcvOrgId());
            orgIdSet.add(malOrgRelation.getSettleOrgId());

            Long reqPersonId = malPlaceOrderEntity.getReqPersonId();
            if (null != reqPersonId && reqPersonId != 0) {
                userIdSet.add(reqPersonId);
            }
            if (null != malPlaceOrderEntity.getPersonId() && malPlaceOrderEntity.getPersonId() != 0) {
                purBizPersonIdSet.add(malPlaceOrderEntity.getPersonId());
            }
            if (null != malPlaceOrderEntity.getBusinessTypeId() && malPlaceOrderEntity.getBusinessTypeId() != 0) {
                businessTypeIdSet.add(malPlaceOrderEntity.getBusinessTypeId());
            }
            // Receipt ids are read from each entity's receipt, so every entity passed here must
            // carry a receipt object.
            if (null != malPlaceOrderEntity.getMalReceipt()
                    .getReceiptId()
                    && malPlaceOrderEntity.getMalReceipt()
                    .getReceiptId() != 0) {
                receiptIdSet.add(malPlaceOrderEntity.getMalReceipt()
                        .getReceiptId());
            }

            for (MalPlaceOrderItem malPlaceOrderItem : malPlaceOrderEntity.getPlaceOrderItemList()) {
                Long purTypeId = malPlaceOrderItem.getPurTypeId();
                if (null != purTypeId && purTypeId != 0) {
                    purTypeIdSet.add(purTypeId);
                }

                Long materialId = malPlaceOrderItem.getMaterialId();
                if (null != materialId && materialId != 0) {
                    materialIdSet.add(materialId);
                }
                // Both an explicitly chosen material and an automatically mapped one are loaded
                // from bd_material, so either can be shown or written to the order line.
                Long autoMappingMaterialId = malPlaceOrderItem.getAutoMappingMaterialId();
                if (null != autoMappingMaterialId && autoMappingMaterialId != 0) {
                    materialIdSet.add(autoMappingMaterialId);
                }

                Long goodsUseId = malPlaceOrderItem.getGoodsUseId();
                if (null != goodsUseId && goodsUseId != 0) {
                    goodsUseIdSet.add(goodsUseId);
                }

                Long costProjectId = malPlaceOrderItem.getCostProjectId();
                if (null != costProjectId && costProjectId != 0) {
                    costProjectIdSet.add(costProjectId);
                }

                Long taxRateId = malPlaceOrderItem.getTaxRateId();
                if (null != taxRateId && taxRateId != 0) {
                    taxRateIdSet.add(taxRateId);
                }

                Long goodsId = malPlaceOrderItem.getGoodsId();
                if (null != goodsId && goodsId != 0) {
                    goodsIdSet.add(goodsId);
                }

                Long lineTypeId = malPlaceOrderItem.getLineTypeId();
                if (null != lineTypeId && lineTypeId != 0) {
                    lineTypeIdSet.add(lineTypeId);
                }
                Long supplierId = malPlaceOrderItem.getSupplierId();
                if (null != supplierId && supplierId != 0) {
                    supplierIdSet.add(supplierId);
                }
            }
        }

        // Removes the null org ids added above, since the org relation may leave some of its orgs
        // empty.
        orgIdSet.removeIf(Objects::isNull);

        // Each loaded map is keyed by primary key, which is why lookups later pass the raw Long
        // id.
        if (!userIdSet.isEmpty()) {
            res.put("bos_user", BusinessDataServiceHelper.loadFromCache(userIdSet.toArray(), "bos_user"));
        }
        if (!purBizPersonIdSet.isEmpty()) {
            res.put("pur_bizperson", BusinessDataServiceHelper.loadFromCache(purBizPersonIdSet.toArray(),
                    "pur_bizperson"));
        }
        if (!businessTypeIdSet.isEmpty()) {
            res.put("bd_biztype", BusinessDataServiceHelper.loadFromCache(businessTypeIdSet.toArray(), "bd_biztype"));
        }
        if (!purTypeIdSet.isEmpty()) {
            res.put("pbd_mallextdata", BusinessDataServiceHelper.loadFromCache(purTypeIdSet.toArray(), "pbd_mallextdata"));
        }
        if (!materialIdSet.isEmpty()) {
            res.put("bd_material", BusinessDataServiceHelper.loadFromCache(materialIdSet.toArray(), "bd_material"));
        }
        if (!goodsUseIdSet.isEmpty()) {
            res.put("pmm_goods_use", BusinessDataServiceHelper.loadFromCache(goodsUseIdSet.toArray(), "pmm_goods_use"));
        }
        if (!costProjectIdSet.isEmpty()) {
            res.put("er_expenseitemedit", BusinessDataServiceHelper.loadFromCache(costProjectIdSet.toArray(),
                    "er_expenseitemedit"));
        }
        if (!receiptIdSet.isEmpty()) {
            res.put("mal_address", BusinessDataServiceHelper.loadFromCache(receiptIdSet.toArray(), "mal_address"));
        }
        if (!taxRateIdSet.isEmpty()) {
            res.put("bd_taxrate", BusinessDataServiceHelper.loadFromCache(taxRateIdSet.toArray(), "bd_taxrate"));
        }
        if (!goodsIdSet.isEmpty()) {
            res.put("pmm_prodmanage", BusinessDataServiceHelper.loadFromCache(goodsIdSet.toArray(), "pmm_prodmanage"));
        }
        if (!lineTypeIdSet.isEmpty()) {
            res.put("bd_linetype", BusinessDataServiceHelper.loadFromCache(lineTypeIdSet.toArray(), "bd_linetype"));
        }
        if (!orgIdSet.isEmpty()) {
            res.put("bos_org", BusinessDataServiceHelper.loadFromCache(orgIdSet.toArray(), "bos_org"));
        }
        if (!supplierIdSet.isEmpty()) {
            res.put("bd_supplier", BusinessDataServiceHelper.loadFromCache(supplierIdSet.toArray(), "bd_supplier"));
        }

        return res;
    }

    /**
     * Sets names only when the referenced record loaded, so a missing or deleted record leaves the
     * earlier name untouched rather than clearing it.
     */
    private void fillBaseDataInfo(MalPlaceOrderVo malPlaceOrderVo) {
        Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap = this.getEntityKeyToBasedataMap(malPlaceOrderVo);
        // Invoice orgs are loaded again on their own, keyed by id, to build the invoicing info for
        // each entity with an invoice org.
        Set<Long> invoiceOrgIdSet = new HashSet<>();
        for (MalPlaceOrderEntity malPlaceOrderEntity : malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap()
                .values()) {
            MalOrgRelation malOrgRelation = malPlaceOrderEntity.getMalOrgRelation();
            if (malOrgRelation.getInvoiceOrgId() != null) {
                invoiceOrgIdSet.add(malOrgRelation.getInvoiceOrgId());
            }
        }
        Map<Object, DynamicObject> bosOrgMap =
                BusinessDataServiceHelper.loadFromCache(invoiceOrgIdSet.toArray(), "bos_org");

        for (MalPlaceOrderEntity malPlaceOrderEntity : malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap()
                .values()) {
            DynamicObject personDyn =
                    entityKeyToBasedataMap.getOrDefault("pur_bizperson", new HashMap<>())
                            .get(malPlaceOrderEntity.getPersonId());
            if (null != personDyn) {
                malPlaceOrderEntity.setPersonName(personDyn.getString("name"));
            }

            DynamicObject reqPersonDyn =
                    entityKeyToBasedataMap.getOrDefault("bos_user", new HashMap<>())
                            .get(malPlaceOrderEntity.getReqPersonId());
            if (null != reqPersonDyn) {
                malPlaceOrderEntity.setReqPersonName(reqPersonDyn.getString("name"));
            }

            DynamicObject businessTypeDyn =
                    entityKeyToBasedataMap.getOrDefault("bd_biztype", new HashMap<>())
                            .get(malPlaceOrderEntity.getBusinessTypeId());
            if (null != businessTypeDyn) {
                malPlaceOrderEntity.setBusinessTypeName(businessTypeDyn.getString("name"));
            }

            MalOrgRelation malOrgRelation = malPlaceOrderEntity.getMalOrgRelation();
            // Entities without an invoice org keep their invoicing info unchanged; one whose
            // invoice org record is not found gets null.
            if (malOrgRelation.getInvoiceOrgId() != null) {
                malPlaceOrderEntity
                        .setMalInvoicingInfo(
                                this.fillInvoicingInfo(bosOrgMap.get(malOrgRelation.getInvoiceOrgId())));
            }

            // Each line's purchase type, material, auto-mapped material, goods use and cost
            // project names come from the batch maps above, with no extra query per line.
            for (MalPlaceOrderItem malPlaceOrderItem : malPlaceOrderEntity.getPlaceOrderItemList()) {
                DynamicObject purTypeDyn =
                        entityKeyToBasedataMap.getOrDefault("pbd_mallextdata", new HashMap<>())
                                .get(malPlaceOrderItem.getPurTypeId());
                if (null != purTypeDyn) {
                    malPlaceOrderItem.setPurTypeName(purTypeDyn.getString("name"));
                }

                DynamicObject materialDyn =
                        entityKeyToBasedataMap.getOrDefault("bd_material", new HashMap<>())
                                .get(malPlaceOrderItem.getMaterialId());
                if (null != materialDyn) {
                    malPlaceOrderItem.setMaterialName(materialDyn.getString("name"));
                }
                DynamicObject autoMappingMaterialDyn =
                        entityKeyToBasedataMap.getOrDefault("bd_material", new HashMap<>())
                                .get(malPlaceOrderItem.getAutoMappingMaterialId());
                if (null != autoMappingMaterialDyn) {
                    malPlaceOrderItem.setAutoMappingMaterialName(autoMappingMaterialDyn.getString("name"));
                }

                DynamicObject goodsUseDyn =
                        entityKeyToBasedataMap.getOrDefault("pmm_goods_use", new HashMap<>())
                                .get(malPlaceOrderItem.getGoodsUseId());
                if (null != goodsUseDyn) {
                    malPlaceOrderItem.setGoodsUseName(goodsUseDyn.getString("name"));
                }

                DynamicObject costProjectDyn =
                        entityKeyToBasedataMap.getOrDefault("er_expenseitemedit", new HashMap<>())
                                .get(malPlaceOrderItem.getCostProjectId());
                if (null != costProjectDyn) {
                    malPlaceOrderItem.setCostProjectName(costProjectDyn.getString("name"));
                }
            }
        }
    }

    /**
     * Copies the invoice org's id, name, title, tax registration number, bank, account, address
     * and phone into a new invoicing info; it returns null when the org record is missing.
     */
    private MalInvoicingInfo fillInvoicingInfo(DynamicObject invoiceOrgDyn) {
        if (null == invoiceOrgDyn) {
            return null;
        }

        MalInvoicingInfo malInvoicingInfo = new MalInvoicingInfo();
        malInvoicingInfo.setInvoiceOrgId(invoiceOrgDyn.getLong("id"));
        malInvoicingInfo.setInvoiceOrgName(invoiceOrgDyn.getString("name"));
        malInvoicingInfo.setTitle(invoiceOrgDyn.getString("ffirmname"));
        malInvoicingInfo.setTaxRegNum(invoiceOrgDyn.getString("ftaxregnum"));

        malInvoicingInfo.setDepositBank(invoiceOrgDyn.getString("depositbank"));
        malInvoicingInfo.setBankAccount(invoiceOrgDyn.getString("bankaccount"));

        malInvoicingInfo.setAddress(invoiceOrgDyn.getString("faddress"));
        malInvoicingInfo.setPhone(invoiceOrgDyn.getString("phone"));

        return malInvoicingInfo;
    }

    /**
     * Turns each supplier entity into a mal_order and saves and submits all orders together.
     * Failures are logged and added to the result's error messages, not thrown, so callers must
     * check the messages; the created orders come back reloaded only when submit succeeds.
     */
    @Override
    public MalCreateOrderResult createMalOrder(MalPlaceOrderVo malPlaceOrderVo,
            Map<String, DynamicObject> groupKeyToMalOrderDynMap) {
        log.info("开始创建商城订单：" + malPlaceOrderVo);
        MalCreateOrderResult malCreateOrderResult = new MalCreateOrderResult();
        List<MalPlaceOrderEntity> malPlaceOrderEntities =
                new ArrayList<>(malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap()
                        .values());
        List<Long> orderedGoodsIds = new ArrayList<>(32);
        // Base data is loaded once for all entities and shared by the group key and by every
        // header and entry fill.
        Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap = this.getEntityKeyToBasedataMap(malPlaceOrderVo);
        Map<String, DynamicObject> innerGroupKeyToMalOrderDynMap;
        // The caller's map is copied, so adding new orders never changes it. Orders the caller
        // placed in it are reused and changed in place when their group key matches.
        if (null == groupKeyToMalOrderDynMap) {
            innerGroupKeyToMalOrderDynMap = new HashMap<>(16);
        } else {
            innerGroupKeyToMalOrderDynMap = new HashMap<>(groupKeyToMalOrderDynMap);
        }
        // The bill type record is loaded from the cache by a fixed id and set on every order
        // header.
        DynamicObject billtypeDyn = BusinessDataServiceHelper.loadSingleFromCache(1317361223599179776L, "bos_billtype");
        // Entities with the same group key, by default the platform, fill one order. Header fields
        // are overwritten by each entity in turn, and lines are matched by goods id, so an order
        // with several suppliers of one platform gets the header of the last one handled.
        for (MalPlaceOrderEntity malPlaceOrderEntity : malPlaceOrderEntities) {
            DynamicObject malOrderDyn = innerGroupKeyToMalOrderDynMap.getOrDefault(
                    this.getGroupKey(malPlaceOrderEntity, entityKeyToBasedataMap), CommonUtil.createDefaultDyn("mal_order"));
            this.handleHeadInfo(malOrderDyn, malPlaceOrderEntity, entityKeyToBasedataMap, billtypeDyn);
            for (MalPlaceOrderItem malPlaceOrderItem : malPlaceOrderEntity.getPlaceOrderItemList()) {
                this.handleEntryInfo(malOrderDyn, malPlaceOrderItem, entityKeyToBasedataMap);
                // Every ordered goods id is kept so the cart can be cleared after a successful
                // submit.
                orderedGoodsIds.add(malPlaceOrderItem.getGoodsId());
            }
            innerGroupKeyToMalOrderDynMap.put(
                    this.getGroupKey(malPlaceOrderEntity, entityKeyToBasedataMap), malOrderDyn);
        }

        OperationResult submitResult = null;
        OperateOption option = OperateOption.create();
        // These option variables go to the save, submit, delete, unsubmit and audit operations
        // alike. The tail difference flags are serialised as JSON keyed by the master supplier id
        // string.
        option.setVariableValue("isStrict", "false");
        // 增加【尾差处理】标识
        option.setVariableValue("supplierIsHasTailDiffMap",
                SerializationUtils.toJsonString(this.getSupplierIsHasTailDiffMap(malPlaceOrderVo)));
        // On a failed save check, the orders that did save are deleted through the delete
        // operation, and removed directly by id filter if that delete also fails. A business
        // exception with the original message then leaves the transaction block.
        try (TXHandle txHandle = TX.required()) {
            OperationResult saveResult = SaveServiceHelper.saveOperate("save", "mal_order",
                    innerGroupKeyToMalOrderDynMap.values()
                            .toArray(new DynamicObject[] {}),
                    option);
            try {
                CommonUtil.check(saveResult);
            } catch (Exception e) {
                if (!saveResult.getSuccessPkIds()
                        .isEmpty()) {
                    OperationResult deleteResult =
                            OperationServiceHelper.executeOperate("delete", "mal_order",
                                    saveResult.getSuccessPkIds()
                                            .toArray(),
                                    option);
                    try {
                        CommonUtil.check(deleteResult);
                    } catch (Exception ex) {
                        log.warn("下单失败，强制删除订单：" + saveResult.getSuccessPkIds() + System.lineSeparator()
                                + ExceptionUtil.getStackTrace(ex));
                        // 删除操作失败时强制删除
                        DeleteServiceHelper.delete("mal_order",
                                new QFilter[] {new QFilter("id", "in", saveResult.getSuccessPkIds())});
                    }
                }

                throw new KDBizException(e.getMessage());
            }
            // Only orders whose save succeeded are submitted. If submit fails, the orders that did
            // submit are unsubmitted first and then every saved order is deleted; failures of
            // these undo steps are only logged, and the original error is thrown.
            submitResult = OperationServiceHelper.executeOperate("submit", "mal_order",
                    saveResult.getSuccessPkIds()
                            .toArray(new Object[] {}),
                    option);
            try {
                CommonUtil.check(submitResult);
            } catch (Exception e) {
                if (!submitResult.getSuccessPkIds()
                        .isEmpty()) {
                    OperationResult unSubmitResult =
                            OperationServiceHelper.executeOperate("unsubmit", "mal_order",
                                    submitResult.getSuccessPkIds()
                                            .toArray(),
                                    option);

                    try {
                        CommonUtil.check(unSubmitResult);
                    } catch (Exception ex) {
                        log.warn(ExceptionUtil.getStackTrace(ex));
                    }
                }

                OperationResult deleteResult = OperationServiceHelper.executeOperate("delete", "mal_order",
                        saveResult.getSuccessPkIds()
                                .toArray(),
                        option);

                try {
                    CommonUtil.check(deleteResult);
                } catch (Exception ex) {
                    log.warn(ExceptionUtil.getStackTrace(ex));
                }

                throw new KDBizException(e.getMessage());
            }
        } catch (Exception e) {
            log.warn("保存商城订单失败：" + e.getMessage() + System.lineSeparator() + "malPlaceOrderVo:"
                    + malPlaceOrderVo);
            log.warn("保存商城订单失败堆栈信息：" + ExceptionUtil.getStackTrace(e));
            malCreateOrderResult.getErrorMsgs()
                    .add(e.getMessage());
        }
        // ----------------- 下单后逻辑 ----------------------
        // 如果提交成功,并且配置了业务流参数要直接审核,直接执行审核操作
        if (submitResult != null && submitResult.isSuccess()) {
            String bizflow = MalOrderUtil.getBizFlowParam();
            if (StringUtils.equalsIgnoreCase(bizflow, MalBizflowParamEnum.ERP_PURORDER.getVal())) {
                OperationResult auditResult =
                        OperationServiceHelper.executeOperate("audit", "mal_order",
                                submitResult.getSuccessPkIds()
                                        .toArray(new Object[] {}),
                                option);
                CommonUtil.check(auditResult);
            }
            // 重新加载下单成功的单据
            DynamicObject[] malOrdyDyns =
                    BusinessDataServiceHelper.load(submitResult.getSuccessPkIds()
                            .toArray(), new ArrayList<>(innerGroupKeyToMalOrderDynMap.values())
                            .get(0)
                            .getDynamicObjectType());
            malCreateOrderResult.setMalOrderDynList(Arrays.asList(malOrdyDyns));

            // Removes the ordered goods both through the product utility and the shop cart
            // service, only when the vo asks for it and no error was recorded.
            if (malPlaceOrderVo.isClearOrderedGoodsInShopCart() && malCreateOrderResult.getErrorMsgs()
                    .isEmpty()) {
                MalProductUtil.deleteCartProds(orderedGoodsIds);
                MalBusinessFactory.serviceOf(MalShopCartService.class)
                        .deleteCartItems(orderedGoodsIds);
                log.info("从购物车中删除已下单商品");
            }
        }
        return malCreateOrderResult;
    }

    // 获取商城订单的【尾差处理】标签
    // 以供应商为维度
    private Map<String, String> getSupplierIsHasTailDiffMap(MalPlaceOrderVo malPlaceOrderVo) {
        // Maps each master supplier key of the vo to "true" when its freight info exists and needs
        // tail difference handling, otherwise to "false", so every supplier has an entry.
        Map<String, MalPlaceOrderEntity> supplierToPlaceOrderEntityMap =
                malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap();
        Map<String, String> supplierIHasTailDiffMap =
                new HashMap<>(supplierToPlaceOrderEntityMap.size());

        for (Map.Entry<String, MalPlaceOrderEntity> entry : supplierToPlaceOrderEntityMap.entrySet()) {
            MalFreightInfo malFreightInfo = entry.getValue().getMalFreightInfo();
            if (null != malFreightInfo && malFreightInfo.isHasTailDiff()) {
                supplierIHasTailDiffMap.put(entry.getKey(), "true");
            } else {
                supplierIHasTailDiffMap.put(entry.getKey(), "false");
            }
        }

        return supplierIHasTailDiffMap;
    }

    /**
     * Public and overridable: the key decides which entities share one mal_order. This version
     * ignores the base data map and returns the platform, so all suppliers of one platform go into
     * one order.
     */
    @Override
    public String getGroupKey(MalPlaceOrderEntity malPlaceOrderEntity,
            Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap) {
        return malPlaceOrderEntity.getPlatform();
    }

    private void handleEntryInfo(DynamicObject malOrderDyn, MalPlaceOrderItem malPlaceOrderItem,
            Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap) {
        // Writes the line into the order's entry collection; a matched row is changed in place,
        // and a new row is appended only at the end, after all fields are set.
        DynamicObjectCollection entryentityCol = malOrderDyn.getDynamicObjectCollection("entryentity");
        DynamicObject entry = null;
        boolean isNewRow = false;
        // Rows are matched by comparing the goods id field as text with the goods id, and on several
        // matches the last one is reused. Every field below overwrites the reused row, so ordering
        // the same goods again replaces its quantity rather than adding to it.
        for (DynamicObject initEntry : entryentityCol) {
            if (StringUtils.equals(initEntry.getString("goods_id"), String.valueOf(malPlaceOrderItem.getGoodsId()))) {
                entry = initEntry;
            }
        }
        if (null == entry) {
            entry = new DynamicObject(entryentityCol.getDynamicObjectType());
            isNewRow = true;
        }

        entry.set("qty", malPlaceOrderItem.getQty());

        // An explicitly chosen material wins; otherwise the auto-mapped one is used. For example,
        // an item with no chosen material and a mapped material 123 writes 123, and both the id
        // and the loaded record are set.
        Long materialId = (malPlaceOrderItem.getMaterialId() == null ?
                malPlaceOrderItem.getAutoMappingMaterialId() :
                malPlaceOrderItem.getMaterialId());
        entry.set("material_id", materialId);
        // Each base data field is written as an id plus the loaded record; a record missing from
        // the batch maps leaves the object field null while the id stays set.
        entry.set("material", entityKeyToBasedataMap.getOrDefault("bd_material", new HashMap<>())
                .get(materialId));

        entry.set("goodsimg", malPlaceOrderItem.getThumbnail());
        entry.set("goodsdesc", malPlaceOrderItem.getProductDesc());

        entry.set("erpsourceid", malPlaceOrderItem.getErpSourceId());
        entry.set("erpsourceentryid", malPlaceOrderItem.getErpSourceEntryId());
        entry.set("erpsourcebilltype", malPlaceOrderItem.getErpSourceBillType());

        entry.set("protocolno", malPlaceOrderItem.getProtocolNo());
        entry.set("taxrateid_id", malPlaceOrderItem.getTaxRateId());
        entry.set("taxrateid",
                entityKeyToBasedataMap.getOrDefault("bd_taxrate", new HashMap<>())
                        .get(malPlaceOrderItem.getTaxRateId()));
        entry.set("taxrate", malPlaceOrderItem.getTaxRate());

        entry.set("compareid", malPlaceOrderItem.getCompareId());

        entry.set("goodsuse_id", malPlaceOrderItem.getGoodsUseId());
        entry.set("goodsuse",
                entityKeyToBasedataMap.getOrDefault("pmm_goods_use", new HashMap<>())
                        .get(malPlaceOrderItem.getGoodsUseId()));

        entry.set("taxamount", malPlaceOrderItem.getTaxAmount());

        entry.set("taxprice", malPlaceOrderItem.getTaxPrice());

        entry.set("supplier_id", malPlaceOrderItem.getSupplierId());
        entry.set("supplier",
                entityKeyToBasedataMap.getOrDefault("bd_supplier", new HashMap<>())
                        .get(malPlaceOrderItem.getSupplierId()));

        entry.set("unit_id", malPlaceOrderItem.getProductUnitId());
        entry.set("unit", malPlaceOrderItem.getProductUnitId());
        entry.set("goods_id", malPlaceOrderItem.getGoodsId());
        entry.set("goods",
                entityKeyToBasedataMap.getOrDefault("pmm_prodmanage", new HashMap<>())
                        .get(malPlaceOrderItem.getGoodsId()));
        entry.set("purtype_id", malPlaceOrderItem.getPurTypeId());
        entry.set("purtype",
                entityKeyToBasedataMap.getOrDefault("pbd_mallextdata", new HashMap<>())
                        .get(malPlaceOrderItem.getPurTypeId()));
        entry.set("linetype_id", malPlaceOrderItem.getLineTypeId());
        entry.set("linetype",
                entityKeyToBasedataMap.getOrDefault("bd_linetype", new HashMap<>())
                        .get(malPlaceOrderItem.getLineTypeId()));
        entry.set("entrycostproject_id", malPlaceOrderItem.getCostProjectId());
        entry.set("entrycostproject",
                entityKeyToBasedataMap.getOrDefault("er_expenseitemedit", new HashMap<>())
                        .get(malPlaceOrderItem.getCostProjectId()));

        entry.set("compareresult", malPlaceOrderItem.getCompareResult());
        entry.set("compareremark", malPlaceOrderItem.getCompareRemark());

        entry.set("protocolsourceid", malPlaceOrderItem.getProtocolId());
        entry.set("protocolsourceentryid", malPlaceOrderItem.getProtocolEntryId());

        // Every written row is marked with the common entry status and the fixed add-way value,
        // whether it is new or reused.
        entry.set("entrystatus", BillEntryStatusEnum.COMMON.getVal());

        // 行新增方式
        entry.set("addvalue", "2");

        entry.set("note", malPlaceOrderItem.getNote());

        if (isNewRow) {
            entryentityCol.add(entry);
        }
    }

    /**
     * Fills the order header from the entity, its org relation and the batch base data. Because a
     * shared order is refilled for each entity in its group, the last entity handled decides the
     * header.
     */
    private void handleHeadInfo(DynamicObject malOrderDyn, MalPlaceOrderEntity malPlaceOrderEntity,
            Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap, DynamicObject billtypeDyn) {
        malOrderDyn.set("curr_id", malPlaceOrderEntity.getCurr());
        malOrderDyn.set("creator_id", RequestContext.get()
                .getCurrUserId());
        malOrderDyn.set("creator", entityKeyToBasedataMap.getOrDefault("bos_user", new HashMap<>())
                .get(RequestContext.get()
                        .getCurrUserId()));
        malOrderDyn.set("loccurr", MalOrderUtil.getEcCurrencyId(malPlaceOrderEntity.getPlatform()));
        malOrderDyn.set("org_id", malPlaceOrderEntity.getMalOrgRelation()
                .getPurOrgId());
        malOrderDyn.set("org", entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
                .get(malPlaceOrderEntity.getMalOrgRelation()
                        .getPurOrgId()));
        malOrderDyn.set("remark", malPlaceOrderEntity.getRemark());
        malOrderDyn.set("businesstype_id", malPlaceOrderEntity.getBusinessTypeId());
        malOrderDyn.set("businesstype",
                entityKeyToBasedataMap.getOrDefault("bd_biztype", new HashMap<>())
                        .get(malPlaceOrderEntity.getBusinessTypeId()));
        malOrderDyn.set("delidate", malPlaceOrderEntity.getDeliDate());
        malOrderDyn.set("receipt_id", malPlaceOrderEntity.getMalReceipt()
                .getReceiptId());
        malOrderDyn.set("receipt",
                entityKeyToBasedataMap.getOrDefault("mal_address", new HashMap<>())
                        .get(malPlaceOrderEntity.getMalReceipt()
                                .getReceiptId()));
        malOrderDyn.set("billtype", billtypeDyn);

        // Settlement type, payment condition and mall pay type are set only when the entity
        // carries a pay type id whose record loads; self-platform entities have no id, so these
        // fields stay as they were.
        if (null != malPlaceOrderEntity.getMalPayTypeId()) {
            DynamicObject payTypeDyn = BusinessDataServiceHelper.loadSingleFromCache(
                    malPlaceOrderEntity.getMalPayTypeId(),
                    "pbd_paytype");
            if (null != payTypeDyn) {
                malOrderDyn.set("settletype_id", payTypeDyn.getLong("settletypeid.id"));
                malOrderDyn.set("settletype", payTypeDyn.get("settletypeid"));
                malOrderDyn.set("paycond_id", payTypeDyn.getLong("purcondition.id"));
                malOrderDyn.set("paycond", payTypeDyn.get("purcondition"));
                malOrderDyn.set("malpaytype_id", payTypeDyn.getPkValue());
                malOrderDyn.set("malpaytype", payTypeDyn);
            }
        }

        // The entity's invoice type is written first and may be replaced below by the number
        // stored on a matching invoice type record.
        malOrderDyn.set("invtype", malPlaceOrderEntity.getInvoiceType());

        malOrderDyn.set("freight", malPlaceOrderEntity.getFreight());
        malOrderDyn.set("platform", malPlaceOrderEntity.getPlatform());

        // 结算关系
        malOrderDyn.set("settleorg_id", malPlaceOrderEntity.getMalOrgRelation()
                .getSettleOrgId());
        malOrderDyn.set("settleorg",
                entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
                        .get(malPlaceOrderEntity.getMalOrgRelation()
                                .getSettleOrgId()));
        // 收货关系
        malOrderDyn.set("rcvorg_id", malPlaceOrderEntity.getMalOrgRelation()
                .getRcvOrgId());
        malOrderDyn.set("rcvorg",
                entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
                        .get(malPlaceOrderEntity.getMalOrgRelation()
                                .getRcvOrgId()));
        // 需求关系
        malOrderDyn.set("deporg_id", malPlaceOrderEntity.getMalOrgRelation()
                .getDepOrgId());
        malOrderDyn.set("deporg",
                entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
                        .get(malPlaceOrderEntity.getMalOrgRelation()
                                .getDepOrgId()));
        // 成本核算
        malOrderDyn.set("costorg_id", malPlaceOrderEntity.getMalOrgRelation()
                .getCostOrgId());
        malOrderDyn.set("costorg",
                entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
                        .get(malPlaceOrderEntity.getMalOrgRelation()
                                .getCostOrgId()));
        // 开票关系
        malOrderDyn.set("invoiceorg_id", malPlaceOrderEntity.getMalOrgRelation()
                .getInvoiceOrgId());
        malOrderDyn.set("invoiceorg",
                entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
                        .get(malPlaceOrderEntity.getMalOrgRelation()
                                .getInvoiceOrgId()));
        // 报销关系
        malOrderDyn.set("expenseorg_id", malPlaceOrderEntity.getMalOrgRelation()
                .getExpenseOrgId());
        malOrderDyn.set("expenseorg", malPlaceOrderEntity.getMalOrgRelation()
                .getExpenseOrgId());

        malOrderDyn.set("reqperson_id", entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
                .get(malPlaceOrderEntity.getMalOrgRelation()
                        .getInvoiceOrgId()));

        // 申请人
        malOrderDyn.set("reqperson_id", malPlaceOrderEntity.getReqPersonId());
        malOrderDyn.set("reqperson", entityKeyToBasedataMap.getOrDefault("bos_user", new HashMap<>())
                .get(malPlaceOrderEntity.getReqPersonId()));

        // 采购员
        malOrderDyn.set("person_id", malPlaceOrderEntity.getPersonId());
        malOrderDyn.set("person", entityKeyToBasedataMap.getOrDefault("pur_bizperson", new HashMap<>())
                .get(malPlaceOrderEntity.getPersonId()));

        // 采购来源
        malOrderDyn.set("ecsource", MalNewOrderUtils.getPlatformId(malPlaceOrderEntity.getPlatform()));

        // When the entity's invoice type id is empty or "0", or its record is not found, the
        // platform's default invoice type id is used instead. That id is looked up only when it is
        // not "0", so when both are missing the header keeps the entity's invoice type number.
        String invoiceTypeId = malPlaceOrderEntity.getInvoiceTypeId();
        // 平台默认的发票类型id
        String bdInvoiceTypeId = "0";
        if (!StringUtils.isEmpty(invoiceTypeId) && !StringUtils.equals(invoiceTypeId, "0")) {
            // 获取基础资料--发票类型 中的 基础发票类型
            DynamicObject bdInvoiceTypeDyn = getBdInvoiceTypeId(invoiceTypeId);
            if (null != bdInvoiceTypeDyn) {
                malOrderDyn.set("malinvtype_id", bdInvoiceTypeDyn.getString("bdinvoicetype.id"));// 获取基础发票类型id
                malOrderDyn.set("invtype", bdInvoiceTypeDyn.getString("emalinvoicenumber"));// 发票类型
            } else {
                bdInvoiceTypeId = EmalParamsUtil.getBdInvoiceTypeId(malPlaceOrderEntity.getPlatform());
            }
        } else {
            bdInvoiceTypeId = EmalParamsUtil.getBdInvoiceTypeId(malPlaceOrderEntity.getPlatform());
        }
        if (!StringUtils.equals(bdInvoiceTypeId, "0")) {
            // 获取基础资料--发票类型 中的 基础发票类型
            DynamicObject bdInvoiceTypeDyn = getBdInvoiceTypeId(bdInvoiceTypeId);
            if (null != bdInvoiceTypeDyn) {
                malOrderDyn.set("malinvtype_id", bdInvoiceTypeDyn.getString("bdinvoicetype.id"));// 获取基础发票类型id
                malOrderDyn.set("invtype", bdInvoiceTypeDyn.getString("emalinvoicenumber"));// 发票类型
            }
        }
    }

    /**
     * 根据发票类型id获取发票类型（含基础发票类型）
     */
    private DynamicObject getBdInvoiceTypeId(String emalType) {
        // The id is parsed as a long, so callers pass only ids already checked to be non-empty and
        // not "0"; a non-numeric id would raise a number format error.
        QFilter filter = new QFilter("id", "=", Long.parseLong(emalType));
        return BusinessDataServiceHelper.loadSingleFromCache("pbd_invoicetype",
                "bdinvoicetype.id,emalinvoicenumber", filter.toArray());
    }

    /**
     * Picks the purchase type linked to the given line type with the highest number, since rows
     * are sorted by number descending; when none exists, 0 is returned and lines keep a purchase
     * type of 0.
     */
    private Long getDefalutPurType(Long defaultLineType) {
        DynamicObjectCollection purTypeCol =
                QueryServiceHelper.query("pbd_mallextdata", "id", new QFilter[] {new QFilter("linetype", "=",
                        defaultLineType)}, "number desc");
        if (!Objects.isNull(purTypeCol) && purTypeCol.size() > 0) {
            return purTypeCol.get(0).getLong("id");
        }
        return 0L;
    }

    /**
     * A null or zero business type gives line type 0 without asking the business type helper.
     */
    private Long getDefaultLineType(Long businessType) {
        if (null == businessType || businessType.equals(0L)) {
            return 0L;
        }
        return BizTypeHelper.getDefaultLineType(businessType);
    }

    /**
     * Builds one preview line: request values first, then defaults for line type, purchase type
     * and material, then goods, surcharge and freight data with the prices. When the goods is not
     * in the map only the request fields are set, but toPlaceOrder has already thrown for such
     * goods.
     */
    private MalPlaceOrderItem initMalOrderItem(MalToPlaceOrderItem malToPlaceOrderItem, Map<Long, MalGoods> malGoodsMap,
            Map<Long, Long> goodsIdToMaterialIdMap, Long defaultLineType, Long defaultPurType,
            MalSurchargeResult malSurchageResult, MalFreightResult malFreightResult, int pricePrecision) {
        MalPlaceOrderItem malPlaceOrderItem = new MalPlaceOrderItem();
        malPlaceOrderItem.setQty(malToPlaceOrderItem.getQty());
        malPlaceOrderItem.setCostProjectId(malToPlaceOrderItem.getCostProjectId());
        malPlaceOrderItem.setGoodsUseId(malToPlaceOrderItem.getGoodsUseId());
        malPlaceOrderItem.setErpSourceBillType(malToPlaceOrderItem.getErpSourceBillType());
        malPlaceOrderItem.setErpSourceEntryId(malToPlaceOrderItem.getErpSourceEntryId());
        malPlaceOrderItem.setErpSourceId(malToPlaceOrderItem.getErpSourceId());
        
        // A null or zero line type or purchase type on the request falls back to the defaults
        // computed once per order.
        Long lineTypeId = malToPlaceOrderItem.getLineTypeId();
        if (lineTypeId == null || lineTypeId == 0L) {
            lineTypeId = defaultLineType;
        }
        malPlaceOrderItem.setLineTypeId(lineTypeId);

        Long purTypeId = malToPlaceOrderItem.getPurTypeId();
        if (purTypeId == null || purTypeId == 0L) {
            purTypeId = defaultPurType;
        }
        malPlaceOrderItem.setPurTypeId(purTypeId);

        // A chosen material is kept as material id; otherwise the mapped material, or 0 when the
        // mapping has none, goes to the auto-mapping field and material id stays null, which
        // handleEntryInfo then resolves.
        Long materialId = malToPlaceOrderItem.getMaterialId();
        if (materialId == null || materialId == 0L) {
            materialId = goodsIdToMaterialIdMap.getOrDefault(malToPlaceOrderItem.getGoodsId(), 0L);
            malPlaceOrderItem.setAutoMappingMaterialId(materialId);
        } else {
            malPlaceOrderItem.setMaterialId(materialId);
        }

        MalGoods malGoods = malGoodsMap.get(malToPlaceOrderItem.getGoodsId());
        if (null != malGoods) {
            // Takes the compare id of the first compare price entry, if any.
            if(!ObjectUtils.isEmpty(malGoods.getComparePrices())){
                malPlaceOrderItem.setCompareId(malGoods.getComparePrices().get(0).getCompareId());
            }
            malPlaceOrderItem.setCompareResult(this.getCompareResult(malGoods));
            malPlaceOrderItem.setGoodsId(malGoods.getId());
            malPlaceOrderItem.setPlatform(malGoods.getPlatform());

            malPlaceOrderItem.setGoodsName(malGoods.getName());
            malPlaceOrderItem.setGoodsNumber(malGoods.getNumber());
            malPlaceOrderItem.setThumbnail(malGoods.getThumbnail());
            malPlaceOrderItem.setProductModel(malGoods.getProductModel());
            malPlaceOrderItem.setProductDesc(malGoods.getGoodsInfo()
                    .getProductDesc());
            // 售卖单位id
            malPlaceOrderItem.setProductUnitId(Long.valueOf(malGoods.getProductUnitID()));
            malPlaceOrderItem.setTaxRateId(malGoods.getTaxrateId());
            malPlaceOrderItem.setTaxRate(malGoods.getTaxRate());
            malPlaceOrderItem.setSupplierId(Long.valueOf(malGoods.getSupplierId()));
            malPlaceOrderItem.setMinOrderQty(malGoods.getMinOrderQty());

            malPlaceOrderItem.setProtocolId(malGoods.getGoodsInfo()
                    .getProtocolId());
            malPlaceOrderItem.setProtocolEntryId(malGoods.getGoodsInfo()
                    .getProtocolEntryId());

            malPlaceOrderItem.setProtocolNo(malGoods.getProtocolBillno());

            malPlaceOrderItem.setStockDesc(malGoods.getStockDesc());
            // The goods amount uses the goods' own tax price, before surcharges and freight, for
            // example 10 times 3 is 30.
            malPlaceOrderItem.setGoodsAmount(malGoods.getTaxPrice()
                    .multiply(malToPlaceOrderItem.getQty()));
            malPlaceOrderItem.setSupplierId(Long.valueOf(malGoods.getSupplierId()));
            malPlaceOrderItem.setSupplierName(malGoods.getSupplierName());

            // A missing surcharge entry leaves the per-unit surcharge at zero and does not set the
            // line's extra amount.
            MalSurchargeInfo malSurchargeInfo =
                    malSurchageResult.getGoodsIdToSurchargeInfo()
                            .get(malToPlaceOrderItem.getGoodsId());
            BigDecimal perAmount = BigDecimal.ZERO;
            if (null != malSurchargeInfo) {
                // setExtAmount行总杂费
                malPlaceOrderItem.setExtAmount(malSurchargeInfo.getRowTotalExtAmount() == null ?
                        BigDecimal.ZERO :
                        malSurchargeInfo.getRowTotalExtAmount());
                perAmount = malSurchargeInfo.getPerAmount();
            }

            // The average freight defaults to zero when the freight result has none for this
            // goods; the per-unit average freight is kept as it is for the no-tail-difference
            // branch below.
            BigDecimal avgFreight = malFreightResult.getGoodsIdToAvgFreightMap()
                    .get(malToPlaceOrderItem.getGoodsId());
            malPlaceOrderItem.setAvgFreight(null == avgFreight ? BigDecimal.ZERO : avgFreight);

            BigDecimal singleAvgFreight = malFreightResult.getGoodsIdToSingleAvgFreightMap()
                    .get(malToPlaceOrderItem.getGoodsId());

            malPlaceOrderItem.setGoodsPrice(malGoods.getTaxPrice());

            malPlaceOrderItem.setUnTaxGoodsPrice(malGoods.getPrice());
            malPlaceOrderItem.setUnTaxGoodsAmount(
                    malGoods.getPrice()
                            .multiply(malToPlaceOrderItem.getQty()));

            // 供应商存在尾差处理时，tax_amount = goods_amount + ext_amount + avgFreight
            MalFreightInfo malFreightInfo =
                    malFreightResult.getSupplierIdToFreightInfoMap()
                            .get(Long.valueOf(malGoods.getSupplierId()));
            // With tail difference handling, the amount is fixed first and the unit price derived
            // from it: goods 30, extra 1.5 and freight 3 give an amount of 34.5, which over
            // quantity 3 gives 11.5 at the currency's price precision.
            if (null != malFreightInfo && malFreightInfo.isHasTailDiff()) {
                BigDecimal taxAmount = malPlaceOrderItem.getGoodsAmount()
                        .add(malPlaceOrderItem.getExtAmount())
                        .add(malPlaceOrderItem.getAvgFreight());
                malPlaceOrderItem.setTaxAmount(taxAmount);

                // 含税单价 = 含税金额 / 采购数量
                BigDecimal taxPrice = CalculateUtils.calTaxPrice(taxAmount, malToPlaceOrderItem.getQty(),
                        BigDecimal.ZERO, pricePrecision);
                malPlaceOrderItem.setTaxPrice(taxPrice);
            } else {
                // 无尾差处理时
                BigDecimal taxPrice = malGoods.getTaxPrice()
                        .add(null == singleAvgFreight ? BigDecimal.ZERO : singleAvgFreight)
                        .add(perAmount);

                malPlaceOrderItem.setTaxPrice(taxPrice);
                BigDecimal taxAmount = taxPrice.multiply(malPlaceOrderItem.getQty());
                malPlaceOrderItem.setTaxAmount(taxAmount);
            }

            // The untaxed price comes from the final tax price and the goods' tax rate; the
            // untaxed amount is that price times the quantity, and the line tax is the difference,
            // for example 113 minus 100 gives 13.
            BigDecimal price = CalculateUtils.calPrice(malPlaceOrderItem.getTaxPrice(), malGoods.getTaxRate(),
                    pricePrecision);
            malPlaceOrderItem.setPrice(price);
            malPlaceOrderItem.setAmount(malPlaceOrderItem.getPrice()
                    .multiply(malToPlaceOrderItem.getQty()));

            // 本行税额
            malPlaceOrderItem.setTax(
                    malPlaceOrderItem.getTaxAmount()
                            .subtract(malPlaceOrderItem.getAmount()));

        }
        return malPlaceOrderItem;
    }

    /**
     * 获取商品的比价结果：无比价信息为 A；
     * 有当前商品比价成功（结果为"1"）的比价信息为 B；否则为 C
     */
    private String getCompareResult(MalGoods malGoods) {
        // Only entries whose goods id equals this goods count. The first such entry with result
        // "1" returns B at once, while a non-empty list with no matching success, even one made
        // only of other goods' entries, gives C.
        String res = "A";
        if (!ObjectUtils.isEmpty(malGoods.getComparePrices())) {
            for (ComparePriceInfo info : malGoods.getComparePrices()) {
                if (!info.getGoodsId()
                        .equals(malGoods.getId())) {
                    continue;
                } else if (info.getCompareResult()
                        .equals("1")) {
                    // 比价成功，且比价的商品是当前下单商品
                    res = "B";
                    return res;
                }
            }
            res = "C";
        }
        return res;
    }

    /**
     * 调用物料映射服务，获取商品id到物料id的映射
     */
    @SuppressWarnings("unchecked")
    private Map<Long, Long> getGoodsIdToMaterialIdMap(MalToPlaceOrderParam malToPlaceOrderParam,
            Map<Long, MalGoods> malGoodsMap, Long defaultPurType) {
        // Sends one request per item with goods id, category id (0 when the goods has none), the
        // default purchase type and the protocol number. It throws for the first item whose goods
        // did not load, naming that item's goods number.
        List<Map<String, Object>> params = new ArrayList<>(malToPlaceOrderParam.getMalToPlaceOrderItemList()
                .size());
        for (MalToPlaceOrderItem malToPlaceOrderItem : malToPlaceOrderParam.getMalToPlaceOrderItemList()) {
            MalGoods malGoods = malGoodsMap.get(malToPlaceOrderItem.getGoodsId());
            if (null == malGoods) {
                throw new KDBizException(
                        ResManager.loadKDString("商品“{0}”不存在。",
                                "MalPlaceOrderServiceImpl_6",
                                "scm-mal-business",
                                malToPlaceOrderItem.getGoodsNumber()));
            } else {
                Map<String, Object> param = new HashMap<>();
                // 商品ID
                param.put("goodsId",
                        malToPlaceOrderItem.getGoodsId());
                // 品类ID
                param.put("categoryId", StringUtils.isEmpty(malGoods.getCategoryId()) ?
                        0L : Long.parseLong(malGoods.getCategoryId()));
                // 采购类型ID
                param.put("purchaseTypeId", defaultPurType);
                // 协议号
                param.put("protocolNo", malGoods.getProtocolBillno());
                params.add(param);
            }
        }
        // The mapping service is called through the business service dispatcher and its result is
        // cast to a goods-id-to-material-id map; callers read it with a default of 0, so goods
        // without a mapping get material 0.
        return (Map<Long, Long>) DispatchServiceHelper.invokeBizService("scm",
                "pmm",
                "IPmmMatMappingService",
                "queryProdMaterialMapping", new Object[] {params});
    }

    /**
     * A null or zero business type on the request falls back to the default business type of the
     * mal_order default bill type.
     */
    private Long getBusinessType(MalToPlaceOrderParam malToPlaceOrderParam) {
        if (malToPlaceOrderParam.getBusinessType() != null
                && !malToPlaceOrderParam.getBusinessType()
                .equals(0L)) {
            return malToPlaceOrderParam.getBusinessType();
        }
        return BizTypeHelper.getDefaultBizType("mal_order",
                BillTypeApHelper.getDefaultBillTypeId("mal_order"));
    }

    // ---- 以下，抽离商品校验部分公共逻辑 --------

    @Override
    public MalPlaceOrderValidateResult validateGoodsForPlaceOrder(Map<Long, BigDecimal> goodsIdToQtyMap,
            Map<Long, MalGoods> malGoodsMap, boolean validateMinOrderQty, long orgId) {
        // Stock is always checked and at most 10 suppliers are allowed; the minimum order quantity
        // is checked as the caller asks.
        MalPlaceOrderValidateOption malPlaceOrderValidateOption = new MalPlaceOrderValidateOption();
        malPlaceOrderValidateOption.setValidateMinOrderQty(validateMinOrderQty);
        malPlaceOrderValidateOption.setValidateStock(true);
        malPlaceOrderValidateOption.setMaxSupplierCount(10);
        // This overload sets no address division on the validation params, so the region and
        // org-plus-region saleability checks are left out.
        return validateGoods(goodsIdToQtyMap, malGoodsMap, orgId, malPlaceOrderValidateOption);
    }

    @Override
    public MalPlaceOrderValidateResult validateGoods(Map<Long, BigDecimal> goodsIdToQtyMap,
            Map<Long, MalGoods> malGoodsMap, Long orgId, MalPlaceOrderValidateOption malPlaceOrderValidateOption) {
        // One param per loaded goods; a goods with no entry in the quantity map is checked with a
        // null quantity, and every param gets the same org id.
        List<MalPlaceOrderValidateParam> malPlaceOrderValidateParams = new ArrayList<>(malGoodsMap.size());
        for (Map.Entry<Long, MalGoods> entry : malGoodsMap.entrySet()) {
            MalPlaceOrderValidateParam malPlaceOrderValidateParam = new MalPlaceOrderValidateParam();
            malPlaceOrderValidateParam.setGoodsId(entry.getKey());
            malPlaceOrderValidateParam.setQty(goodsIdToQtyMap.get(entry.getKey()));
            malPlaceOrderValidateParam.setMalGoods(entry.getValue());
            malPlaceOrderValidateParam.setOrgId(orgId);
            malPlaceOrderValidateParams.add(malPlaceOrderValidateParam);
        }
        return this.validateGoods(malPlaceOrderValidateParams, malPlaceOrderValidateOption);
    }

    @Override
    public MalPlaceOrderValidateResult validateGoods(List<MalPlaceOrderValidateParam> malPlaceOrderValidateParams,
            MalPlaceOrderValidateOption malPlaceOrderValidateOption) {
        // Org names are loaded once for all distinct org ids and used only to fill the error
        // texts.
        Set<Long> orgIds = malPlaceOrderValidateParams.stream()
                .map(MalPlaceOrderValidateParam::getOrgId)
                .collect(Collectors.toSet());
        Map<Long, String> orgIdAndName = new HashMap<>(orgIds.size());
        DynamicObjectCollection orgDyns =
                QueryServiceHelper.query("bos_org", "id,name", new QFilter[] {new QFilter("id", "in", orgIds)});
        orgDyns.forEach((orgDyn) -> orgIdAndName.put(orgDyn.getLong("id"), orgDyn.getString("name")));

        MalPlaceOrderValidateResult malPlaceOrderValidateResult = new MalPlaceOrderValidateResult();
        Set<String> supplierIdSet = new HashSet<>(malPlaceOrderValidateParams.size());
        // Read once per call; when self-platform stock is unlimited, the extra self-platform stock
        // service check below is skipped for every goods.
        boolean selfInventoryUnlimited = MalOrderParamUtil.isSelfInventoryUnlimited();
        for (MalPlaceOrderValidateParam malPlaceOrderValidateParam : malPlaceOrderValidateParams) {
            MalGoods malGoods = malPlaceOrderValidateParam.getMalGoods();
            // 申请组织
            Long orgId = malPlaceOrderValidateParam.getOrgId();
            String orgName = orgIdAndName.get(orgId);
            // 地址
            MalAdminDivisionInfo malAdminDivisionInfo = malPlaceOrderValidateParam.getMalAdminDivisionInfo();

            BigDecimal qty = malPlaceOrderValidateParam.getQty();

            // The supplier is counted before any check, so goods that fail and are skipped still
            // count toward the supplier limit.
            supplierIdSet.add(malGoods.getSupplierId());

            // The first four checks (mall status, org, region, then org and region together) each
            // skip the rest of the checks for that goods once one fails, and an org id of 0 or a
            // missing division turns the related checks off.
            if (!malGoods.validateMallStatus()) {
                malPlaceOrderValidateResult.getInvalidMallStatusProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidMallStatusProdIDList()
                        .add(malGoods.getId());
                malPlaceOrderValidateResult.getInvalidProdIDList()
                        .add(malGoods.getId());
                continue;
            }
            if (orgId != 0
                    && !malGoods.validateOrgSaleable(orgId)) {
                malPlaceOrderValidateResult.getInvalidOrgProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidOrgProdIDList()
                        .add(malGoods.getId());
                malPlaceOrderValidateResult.getInvalidProdIDList()
                        .add(malGoods.getId());

                malPlaceOrderValidateResult.getErrorInfos()
                        .add(ResManager.loadKDString("您所选择的商品在申请组织【{0}】下不可售，请联系企业采购运营专员处理。商品编码：{1}",
                                "MalPlaceOrderServiceImpl_19", "scm-mal-business",
                                orgName, malGoods.getNumber()));
                continue;
            }
            if (null != malAdminDivisionInfo
                    && !malGoods.validateAllRegionSaleable(malAdminDivisionInfo)) {
                malPlaceOrderValidateResult.getInvalidRegionProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidRegionProdIDList()
                        .add(malGoods.getId());
                malPlaceOrderValidateResult.getInvalidProdIDList()
                        .add(malGoods.getId());

                malPlaceOrderValidateResult.getErrorInfos()
                        .add(ResManager.loadKDString("您所选择的商品在区域【{0}】下不可售，请联系企业采购运营专员处理。商品编码：{1}",
                                "MalPlaceOrderServiceImpl_21", "scm-mal-business",
                                malAdminDivisionInfo.getFullName(), malGoods.getNumber()));
                continue;
            }
            if (orgId != 0
                    && null != malAdminDivisionInfo
                    && !malGoods.validateDimensionsSaleable(
                            new MalGoodsSaleDimension(orgId, malAdminDivisionInfo))) {
                malPlaceOrderValidateResult.getInvalidSaleDimensionProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidSaleDimensionProdIDList()
                        .add(malGoods.getId());
                malPlaceOrderValidateResult.getInvalidProdIDList()
                        .add(malGoods.getId());

                malPlaceOrderValidateResult.getErrorInfos()
                        .add(ResManager.loadKDString("您所选择的商品在申请组织【{0}】和地址【{1}】的组合下不可售，请联系企业采购运营专员处理。商品编码：{2}",
                                "MalPlaceOrderServiceImpl_22", "scm-mal-business",
                                orgName, malAdminDivisionInfo.getFullName(),
                                malGoods.getNumber()));
                continue;
            }
            // Price, stock, minimum order and package checks do not skip the rest, so one goods
            // can show up in several invalid lists at once.
            if (malGoods.getTaxPrice()
                    .compareTo(BigDecimal.ZERO) <= 0) {
                malPlaceOrderValidateResult.getInvalidPriceProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidPriceProdIDList()
                        .add(malGoods.getId());
                malPlaceOrderValidateResult.getInvalidProdIDList()
                        .add(malGoods.getId());
            }

            if (malPlaceOrderValidateOption.isValidateStock() && !malGoods.validateStock(qty)) {
                malPlaceOrderValidateResult.getInvalidStockProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidStockProdIDList()
                        .add(malGoods.getId());
                malPlaceOrderValidateResult.getInvalidProdIDList()
                        .add(malGoods.getId());
            }

            // 自营库存无限制时不校验
            if (malPlaceOrderValidateOption.isValidateStock() && !selfInventoryUnlimited) {
                // 自营商品调用自营库存接口校验库存
                if (EcPlatformEnum.ECPLATFORM_SELF.getVal()
                        .equals(malGoods.getPlatform())) {
                    boolean validGoodsStock = MalBusinessFactory.serviceOf(MalStockService.class)
                            .validGoodsStock(malGoods, qty);
                    if (!validGoodsStock) {
                        malPlaceOrderValidateResult.getInvalidStockProdNumberList()
                                .add(malGoods.getNumber());
                        malPlaceOrderValidateResult.getInvalidProdNumberList()
                                .add(malGoods.getNumber());
                        malPlaceOrderValidateResult.getInvalidStockProdIDList()
                                .add(malGoods.getId());
                        malPlaceOrderValidateResult.getInvalidProdIDList()
                                .add(malGoods.getId());
                    }
                }
            }

            // For example, a minimum order quantity of 5 with a quantity of 3 marks the goods; a
            // null minimum turns this check off.
            if (malPlaceOrderValidateOption.isValidateMinOrderQty() && malGoods.getMinOrderQty() != null
                    && malGoods.getMinOrderQty()
                            .compareTo(qty) > 0) {
                malPlaceOrderValidateResult.getInvalidMinOrderQtyList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidMinOrderQtyIDList()
                        .add(malGoods.getId());
                malPlaceOrderValidateResult.getInvalidProdIDList()
                        .add(malGoods.getId());
            }
            // Uses the remainder of quantity over minimum package size, for example 7 over 3
            // leaves 1 and is rejected while 6 is accepted; a package size of 0 turns this check
            // off.
            if (malPlaceOrderValidateOption.isValidateMinPackageQty() && malGoods.getMinPackageQty() != 0
                    && qty.remainder(new BigDecimal(malGoods.getMinPackageQty()))
                            .compareTo(BigDecimal.ZERO) != 0) {
                malPlaceOrderValidateResult.getInvalidMinPackageQtyList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidProdNumberList()
                        .add(malGoods.getNumber());
                malPlaceOrderValidateResult.getInvalidMinPackageQtyIDList()
                        .add(malGoods.getId());
                malPlaceOrderValidateResult.getInvalidProdIDList()
                        .add(malGoods.getId());

                malPlaceOrderValidateResult.getErrorInfos()
                        .add(ResManager.loadKDString(
                                "您所选择的商品“{0}”的采购数量不是最小包装量“{1}”的整数倍。",
                                "MalPlaceOrderServiceImpl_23", "scm-mal-business",
                                malGoods.getNumber(), malGoods.getMinPackageQty()));
            }

        }

        // A limit of zero or less turns the supplier count check off; otherwise 11 distinct
        // suppliers against a limit of 10 adds an error asking to order in batches.
        if (malPlaceOrderValidateOption.getMaxSupplierCount() > 0
                && supplierIdSet.size() > malPlaceOrderValidateOption.getMaxSupplierCount()) {
            malPlaceOrderValidateResult.getErrorInfos()
                    .add(ResManager.loadKDString("系统支持的最大下单商家数量为{0}，目前已超出，请分批下单。",
                            "MalPlaceOrderServiceImpl_20", "scm-mal-business",
                            malPlaceOrderValidateOption.getMaxSupplierCount()));
        }
        // The mall status, price, stock and minimum order failures are reported here as one
        // message each, listing the goods numbers joined by commas, after all goods have been
        // checked.
        if (!malPlaceOrderValidateResult.getInvalidMallStatusProdNumberList()
                .isEmpty()) {
            malPlaceOrderValidateResult.getErrorInfos()
                    .add(ResManager.loadKDString("您所选择的商品“{0}”已下架或供应商已被冻结，请联系商家或管理员。",
                            "MalPlaceOrderServiceImpl_15", "scm-mal-business",
                            String.join(",", malPlaceOrderValidateResult.getInvalidMallStatusProdNumberList())));
        }
        if (!malPlaceOrderValidateResult.getInvalidPriceProdNumberList()
                .isEmpty()) {
            malPlaceOrderValidateResult.getErrorInfos()
                    .add(ResManager.loadKDString("您所选择的商品“{0}”价格异常，请联系商家或管理员。",
                            "MalPlaceOrderServiceImpl_16", "scm-mal-business",
                            String.join(",", malPlaceOrderValidateResult.getInvalidPriceProdNumberList())));
        }
        if (!malPlaceOrderValidateResult.getInvalidStockProdNumberList()
                .isEmpty()) {
            malPlaceOrderValidateResult.getErrorInfos()
                    .add(ResManager.loadKDString("您所选择的商品“{0}”缺货或地址参数错误，请联系商家或管理员。",
                            "MalPlaceOrderServiceImpl_17", "scm-mal-business",
                            String.join(",", malPlaceOrderValidateResult.getInvalidStockProdNumberList())));
        }
        if (!malPlaceOrderValidateResult.getInvalidMinOrderQtyList()
                .isEmpty()) {
            malPlaceOrderValidateResult.getErrorInfos()
                    .add(ResManager.loadKDString("您所选择的商品“{0}”的采购数量未达起订量。",
                            "MalPlaceOrderServiceImpl_18", "scm-mal-business",
                            String.join(",", malPlaceOrderValidateResult.getInvalidMinOrderQtyList())));
        }
        return malPlaceOrderValidateResult;
    }

    // ---- 以上，抽离商品校验部分公共逻辑 --------
}
