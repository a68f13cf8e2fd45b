/*
 * Builds merchandise detail, price and stock views for e-commerce mall goods. The views come
 * either from local mall-goods tables or from e-commerce platform APIs reached through
 * EcGroupApiUtil. getMalGoodsInfos is the main entry and runs in a fixed order: fill missing skus,
 * load goods info (local and API lookups, with API detail and image calls sent to a thread pool),
 * copy sku and unit back onto the input parameters, and then look up prices and, optionally, stock
 * in parallel. The MalMatGoodsInitParam list is shared, mutable state: several steps write sku,
 * goods id, unit, API flag or stock quantity onto it, and later steps read those values.
 */
package kd.scm.mal.business.product.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.entity.ImageInfo;
import kd.scm.common.ecapi.entity.PriceInfo;
import kd.scm.common.ecapi.entity.StockInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.common.thread.IThreadPoolService;
import kd.scm.common.thread.ThreadPoolServiceFactory;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.common.util.MalPlaceOrderUtils;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalPrice;
import kd.scm.mal.domain.model.goods.MalStock;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description: 获取电商商品信息实现类
 */
@SdkPublic
public class MalEcGroupProductServiceImpl implements MalProductService {

    private static final Log log = LogFactory.getLog(MalEcGroupProductServiceImpl.class.getName());

    /**
     * Later steps read the input parameters after earlier steps have changed them. Stock is
     * submitted only after goods info has been loaded and preHandle has run, so the stock query
     * sees the resolved skus and the raised minimum-order quantities. Price building runs on this
     * thread while stock is fetched on the pool. If the stock future fails, the error is only
     * logged, malStockMap stays empty and no stock state is set.
     */
    @Override
    public Map<Long, MalGoodsInfo> getMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock, boolean isDetail){

        // This runs before goods info is loaded, because API lookups and id resolution by number
        // both need a sku on every parameter that goes to the API.
        handleParamSku(malMatGoodsInitParams, isDetail);

        // 查询商品信息
        Map<Long, MalGoodsInfo> malGoodsInfoMap = initEcGoodsInfo(malMatGoodsInitParams, isDetail);
        // 预处理入参数据
        preHandleMalMatGoodsInitParamsByMalGoodsInfos(malMatGoodsInitParams, malGoodsInfoMap);
        // Capacity is four times the parameter count; for example, 10 parameters give an initial
        // capacity of 40.
        Map<Long, MalStock> malStockMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        Future<Map<Long, MalStock>> malStockMapFuture = null;
        if(initStock){
            IThreadPoolService threadPoolService = ThreadPoolServiceFactory.create();
            malStockMapFuture = threadPoolService.submit(() -> getMalStocks(malMatGoodsInitParams), "scm.mal.MALGOODS_WORKER");
        }

        // This is built on the calling thread while the stock task, if any, runs on the pool.
        Map<Long, MalPrice> malPriceMap = MalPrice.batchInstance(malMatGoodsInitParams);
        // 商品库存信息
        if(malStockMapFuture != null) {
            try {
                long start1 = TimeServiceHelper.getTimeStamp();
                malStockMap = malStockMapFuture.get();
                log.info("等待malStockMapFuture耗时：" + (TimeServiceHelper.getTimeStamp() - start1));
            } catch (InterruptedException | ExecutionException e) {
                log.error(ExceptionUtil.getStackTrace(e));
            }
        }
        // Price and stock are matched to goods info by goods id, so a parameter whose id was never
        // resolved finds no entry in these maps.
        for(MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams){
            MalGoodsInfo goodsInfo = malGoodsInfoMap.getOrDefault(malMatGoodsInitParam.getGoodsId(), new MalGoodsInfo());
            // 商品来源
            goodsInfo.setProductSource(malMatGoodsInitParam.getPlatform());
            // 商品价格
            MalPrice malPrice = malPriceMap.get(malMatGoodsInitParam.getGoodsId());
            if(malPrice!=null){
                goodsInfo.setTaxPrice(malPrice.getTaxprice());
                goodsInfo.setTaxRate(malPrice.getTaxrate());
                goodsInfo.setTaxRateId(malPrice.getTaxrateId());
                goodsInfo.setPrice(malPrice.getPrice());
                goodsInfo.setShopPrice(malPrice.getShopprice());
                goodsInfo.setPriceModifyTime(malPrice.getModifytime());
                goodsInfo.setComparePrices(malPrice.getComparePrices());
            }
            // 商品库存
            MalStock malStock = malStockMap.get(malMatGoodsInitParam.getGoodsId());
            if(malStock!=null){
                goodsInfo.setStockState(malStock.stockStateDesc());
            }
        }
        return malGoodsInfoMap;
    }

    /**
     * 处理入参中的sku值
     * @param malMatGoodsInitParams
     * @param isDetail
     */
    private void handleParamSku(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean isDetail) {
        // Keyed by goods id; every parameter of that id gets its sku filled.
        Map<Long, List<MalMatGoodsInitParam>> needHandleSkuGoodsId2ParamMap = new HashMap<>(malMatGoodsInitParams.size());
        for(MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams){
            if(StringUtils.isBlank(malMatGoodsInitParam.getSku()) && (malMatGoodsInitParam.isQueryFromEcApi() || isDetail)){
                needHandleSkuGoodsId2ParamMap.computeIfAbsent(malMatGoodsInitParam.getGoodsId(), k -> new ArrayList<>()).add(malMatGoodsInitParam);
            }
        }
        // When the map is empty, no query is run.
        if(!needHandleSkuGoodsId2ParamMap.isEmpty()) {
            // The DataSet is opened in try-with-resources so it is closed after iteration.
            try(DataSet mallGoodsDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                    "pbd_mallgoods", "id,number",
                    new QFilter[]{new QFilter("id", "in", needHandleSkuGoodsId2ParamMap.keySet())}, null);) {
                for (Row row : mallGoodsDs) {
                    for (MalMatGoodsInitParam malMatGoodsInitParam : needHandleSkuGoodsId2ParamMap.getOrDefault(row.getLong("id"), new ArrayList<>())) {
                        malMatGoodsInitParam.setSku(row.getString("number"));
                    }
                }
            }
        }
    }

    /**
     * 预处理入参数据，商品信息已经查出来，在查询价格和库存前对商品进行部分信息的处理
     */
    private static void preHandleMalMatGoodsInitParamsByMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams,
                                                                      Map<Long, MalGoodsInfo> goodsInfoMap) {
        // Parameters whose goods id has loaded goods info get that info's product number as their
        // sku, which overwrites any earlier value. They also get its unit id, parsed as a long,
        // when one is present. A unit id that is not numeric would throw NumberFormatException
        // here.
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            MalGoodsInfo malGoodsInfo = goodsInfoMap.get(malMatGoodsInitParam.getGoodsId());
            if(malGoodsInfo!=null) {
                // 处理SKU
                malMatGoodsInitParam.setSku(malGoodsInfo.getProductNumber());
                String productUnitID = malGoodsInfo.getProductUnitID();
                if(StringUtils.isNotEmpty(productUnitID)){
                    malMatGoodsInitParam.setGoodsUnitId(Long.valueOf(productUnitID));
                }
            }
        }
    }

    /**
     * 给商品信息补充图片
     * @param goodsInfoMap
     * @param ecSkuImgMap
     */
    private static void initImageInfo( Map<Long, MalGoodsInfo> goodsInfoMap, Map<String, Map<String, List<ImageInfo>>> ecSkuImgMap){
        // Each goods entry is looked up first by its product source and then by its product
        // number. If either level is missing, an empty list is passed, so that goods keeps its
        // existing pictures.
        if(!ObjectUtils.isEmpty(ecSkuImgMap)) {
            for (Map.Entry<Long, MalGoodsInfo> entry : goodsInfoMap.entrySet()) {
                Map<String, List<ImageInfo>> skuImgMap = ecSkuImgMap.getOrDefault(entry.getValue().getProductSource(), new HashMap<>());
                List<ImageInfo> imageInfos = skuImgMap.getOrDefault(entry.getValue().getProductNumber(), new ArrayList<>());
                fillImageInGoodsInfo(entry.getValue(), imageInfos);
            }
        }
    }


    /**
     * 获取电商api响应处理后的sku图片
     * @param goodsInfoMap
     * @return
     */
    private static Map<String, Map<String, List<ImageInfo>>> getEcSkuImgMapFromApi(Map<Long, MalGoodsInfo> goodsInfoMap) {
        // Groups product numbers by product source into the request shape the image API takes:
        // {source=[sku, ...]}. Two goods sharing a source end up in one list.
        Map<String, List<String>> imgParams = new HashMap<>(goodsInfoMap.size() << 2);
        for (Map.Entry<Long, MalGoodsInfo> entry : goodsInfoMap.entrySet()) {
            List<String> skuList = imgParams.getOrDefault(entry.getValue().getProductSource(),
                    new ArrayList<>(goodsInfoMap.size()));
            skuList.add(entry.getValue().getProductNumber());
            imgParams.put(entry.getValue().getProductSource(), skuList);
        }
        return EcGroupApiUtil.getEcSkuImgMap(imgParams);
    }

    /**
     * 给商品详情实体填充图片
     * @param goodsInfo
     * @param imageInfos
     */
    private static void fillImageInGoodsInfo(GoodsInfo goodsInfo, List<ImageInfo> imageInfos) {
        // Images with orderSort 1 become the main image and do not use a picture slot. The other
        // images fill picture1 to picture4 in list order. Once four slots are used, every later
        // image, including any with orderSort 1, is skipped. For example, orderSorts [2,1,3,4,5,6]
        // give picture1 from the first image, the main image from the second, picture2 to picture4
        // from the third to fifth, and the sixth is ignored.
        int index = 0;
        for(ImageInfo pic : imageInfos) {
            if(index < 4) {
                if(pic.getOrderSort() == 1) {
                    goodsInfo.setProductImgPath(pic.getImgPath());
                    continue;
                }
                if(index == 0) {
                    goodsInfo.setPicture1(pic.getImgPath());
                    index++;
                    continue;
                }
                if(index == 1) {
                    goodsInfo.setPicture2(pic.getImgPath());
                    index++;
                    continue;
                }
                if(index == 2) {
                    goodsInfo.setPicture3(pic.getImgPath());
                    index++;
                    continue;
                }
                if(index == 3) {
                    goodsInfo.setPicture4(pic.getImgPath());
                    index++;
                }
            }
        }
    }

    /**
     * 从商详接口获取商详api
     * @param malMatGoodsInitParamForApi
     * @return
     */
    private static Map<Long, MalGoodsInfo> initDetailInfoFromDetailApi(List<MalMatGoodsInitParam> malMatGoodsInitParamForApi) {
        // Each parameter gets its own detail API call in sequence. A blank sku or a missing detail
        // throws KDBizException. Because this runs inside a pool task, the exception reaches the
        // caller as an ExecutionException from Future.get, so all API goods are left out of the
        // result.
        Map<Long, MalGoodsInfo> res = new HashMap<>(malMatGoodsInitParamForApi.size() << 2);

        // 获取上下架状态
        Map<String, Map<String, String>> source2StatusMap = getStatusFormApi(malMatGoodsInitParamForApi);

        for(MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParamForApi) {
            if(StringUtils.isEmpty(malMatGoodsInitParam.getSku())) {
                throw new KDBizException(ResManager.loadKDString("sku不能为空。", "MalEcGroupProductServiceImpl_0", "scm-mal-business", new Object[0]));
            }
            GoodsInfo goodsInfoFormApi = queryEcGoodsFromApi(malMatGoodsInitParam.getSku(), malMatGoodsInitParam.getPlatform());

            // 这里处理的很简单，如果查不到，直接抛异常
            if(goodsInfoFormApi == null) {
                throw new KDBizException(ResManager.loadKDString("从接口获取的商品信息为空。", "MalEcGroupProductServiceImpl_1", "scm-mal-business", new Object[0]));
            }
            // Copying through a JSON round trip turns the API GoodsInfo into a MalGoodsInfo,
            // keeping the fields whose JSON names match.
            MalGoodsInfo malGoodsInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(goodsInfoFormApi), MalGoodsInfo.class);
            malGoodsInfo.setProtocolId(malMatGoodsInitParam.getProtocolId());
            // The product id is set to the parameter's goods id. The later mall-status step uses
            // this id to look up the local status table.
            malGoodsInfo.setProductId(String.valueOf(malMatGoodsInitParam.getGoodsId()));
            malGoodsInfo.setSupplierName(malGoodsInfo.getSupplier());
            malGoodsInfo.setGoodsVisible(true);
            // The status is looked up by platform and then by the product number returned from the
            // detail call, not by the request sku. If no status exists, the result is null.
            malGoodsInfo.setMallStatus(source2StatusMap.getOrDefault(malMatGoodsInitParam.getPlatform(), new HashMap<>()).get(malGoodsInfo.getProductNumber()));
            res.put(malMatGoodsInitParam.getGoodsId(), malGoodsInfo);
        }
        return res;
    }

    /**
     * 获取上下架状态
     * @return
     */
    private static Map<String, Map<String, String>> getStatusFormApi(List<MalMatGoodsInitParam> malMatGoodsInitParamForApis) {
        // Skus are grouped per platform into {platform=[sku, ...]} so that one API call covers
        // every platform.
        Map<String, List<String>> source_skuIdsMap = new HashMap<>(1);
        for(MalMatGoodsInitParam malMatGoodsInitParamForApi : malMatGoodsInitParamForApis) {
            List<String> skuIds = source_skuIdsMap.getOrDefault(malMatGoodsInitParamForApi.getPlatform(), new ArrayList<>());
            skuIds.add(malMatGoodsInitParamForApi.getSku());
            source_skuIdsMap.put(malMatGoodsInitParamForApi.getPlatform(), skuIds);
        }

        // 结构：{来源={sku=上下架状态}}
        return EcGroupApiUtil.getEcSkuStateMap(source_skuIdsMap);

    }

    /**
     * 查询电商接口返回商品信息处理异常
     * @param sku
     * @param source
     * @return
     */
    private static GoodsInfo queryEcGoodsFromApi(String sku, String source) {
        // The request is shaped as {source={skuId=sku}}.
        Map<String,Object> params = new HashMap<>(1);
        Map<String,Object> paramMap = new HashMap<>(1);
        paramMap.put("skuId", sku);
        params.put(source,paramMap);
        Map<String, Map<String, GoodsInfo>> ecProdDetail = EcGroupApiUtil.getEcProdDetail(params);
        // The empty GoodsInfo is returned when the response has no map for this source. Only a map
        // that lacks this sku yields null, which the caller treats as an error.
        GoodsInfo goodsInfo = new GoodsInfo();
        // 结构：{来源={sku=商品详情实体类}}
        Map<String, GoodsInfo> detailMap = ecProdDetail.get(source);
        if(null != detailMap){
            goodsInfo = detailMap.get(sku);

            if(goodsInfo == null) {
                log.warn("queryEcGoodsFromApi.detailMap:{}, paramMap:{}", SerializationUtils.toJsonString(detailMap), SerializationUtils.toJsonString(paramMap));
            }

        }
        return goodsInfo;
    }


    /**
     * 根据电商商品Id集初始化其本地商品信息
     * @param malMatGoodsInitParams 商品入参
     * @return Map 商品信息
     */
    private Map<Long, MalGoodsInfo> initEcGoodsInfo(List<MalMatGoodsInitParam> malMatGoodsInitParams, Boolean isDetail){
        // An empty input returns an empty map before any query or pool task is started.
        if(malMatGoodsInitParams.isEmpty()){
            return new HashMap<>();
        }

        Map<Long, MalGoodsInfo> res = new HashMap<>(malMatGoodsInitParams.size() << 2);
        // 调用电商商品信息接口获取商品信息的malMatGoodsInitParam
        List<MalMatGoodsInitParam> malMatGoodsInitParamForApi = new ArrayList<>(malMatGoodsInitParams.size());
        Set<Long> ecGoodsIdSet = new HashSet<>(malMatGoodsInitParams.size());
        Set<Long> localEcGoodsIdSet = new HashSet<>(malMatGoodsInitParams.size());
        // 电商商品编码
        List<String> ecGoodsNumbers = new ArrayList<>(malMatGoodsInitParams.size());

        for(MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams){
            // Ids that are null or 0 count as unresolved and are left out of the id set.
            if(malMatGoodsInitParam.getGoodsId() != null && 0 != malMatGoodsInitParam.getGoodsId()) {
                ecGoodsIdSet.add(malMatGoodsInitParam.getGoodsId());
            }
            if(StringUtils.isNotEmpty(malMatGoodsInitParam.getSku())) {
                ecGoodsNumbers.add(malMatGoodsInitParam.getSku());
            }
        }

        // Numbers are used to find ids only when no parameter carries a usable id. The query
        // filters on the first parameter's platform as the source, so it assumes every parameter
        // shares that platform. Each parameter whose sku equals a loaded goods number gets that
        // goods id.
        if(ecGoodsIdSet.isEmpty()) {
            // 电商商品编码查询商品id
            QFilter goodsFilter = (new QFilter("number", "in", ecGoodsNumbers)).and("source", "=", malMatGoodsInitParams.get(0).getPlatform());
            Map<Object, DynamicObject> id2GoodsDynMap = BusinessDataServiceHelper.loadFromCache("pbd_mallgoods", new QFilter[] { goodsFilter });
            for (DynamicObject goodsDyn : id2GoodsDynMap.values()) {
                for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
                    if (StringUtils.equals(malMatGoodsInitParam.getSku(), goodsDyn.getString("number"))) {
                        malMatGoodsInitParam.setGoodsId(goodsDyn.getLong("id"));
                    }
                }
            }
        }

        for(MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams){
            // Parameters on the self platform are handled by neither branch and get no entry here.
            // The API flag is set to true so that later price lookups in ecPrice also go to the
            // API for detail-mode parameters.
            if(!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malMatGoodsInitParam.getPlatform())) {
                if (malMatGoodsInitParam.isQueryFromEcApi() || isDetail) {
                    malMatGoodsInitParamForApi.add(malMatGoodsInitParam);
                    malMatGoodsInitParam.setQueryFromEcApi(true);
                } else {
                    localEcGoodsIdSet.add(malMatGoodsInitParam.getGoodsId());
                }
            }
        }

        // 从本地获取商品信息
        if(!localEcGoodsIdSet.isEmpty()) {
            res.putAll(getEcGoodsInfoLocal(localEcGoodsIdSet));
        }
        // The API detail task is submitted before the local status query, so the two run in
        // parallel.
        IThreadPoolService threadPool = ThreadPoolServiceFactory.create();
        Future<Map<Long, MalGoodsInfo>> malGoodsInfoMapFuture = null;
        Future<Map<String, Map<String, List<ImageInfo>>>> ecSkuImgMapFuture = null;
        if(!malMatGoodsInitParamForApi.isEmpty()){
            // 线程池异步处理
            malGoodsInfoMapFuture = threadPool.submit(() -> initDetailInfoFromDetailApi(malMatGoodsInitParamForApi), "scm.mal.MALGOODS_WORKER");
        }

        // 合并商品信息列表
        // 查询本地商品的上架状态
        Map<Long, DynamicObject> goodsIdMallStatusMap = queryEcMallStatus(res.keySet());
        // If the API task failed, the error is logged and only local goods remain in res.
        if(malGoodsInfoMapFuture != null) {
            try {
                long start1 = System.currentTimeMillis();
                res.putAll(malGoodsInfoMapFuture.get());
                log.info("等待malGoodsInfoMapFuture耗时：" + (TimeServiceHelper.getTimeStamp() - start1));
            } catch (Exception e) {
                log.error(ExceptionUtil.getStackTrace(e));
            }
            // 详情补充图片逻辑（接口商品合并后再取图片）
            if (isDetail){
                try {
                    ecSkuImgMapFuture= threadPool.submit(() -> getEcSkuImgMapFromApi(res), "scm.mal.MALGOODS_WORKER");
                } catch (Exception e) {
                    log.error(ExceptionUtil.getStackTrace(e));
                }
            }
        }
        // Image failures are logged and leave the pictures as they are.
        if(ecSkuImgMapFuture != null) {
            try {
                long start2 = System.currentTimeMillis();
                Map<String, Map<String, List<ImageInfo>>> ecSkuImgMap = ecSkuImgMapFuture.get();
                log.info("等待ecSkuImgMap耗时：" + (TimeServiceHelper.getTimeStamp() - start2));
                initImageInfo(res, ecSkuImgMap);
            } catch (InterruptedException | ExecutionException e) {
                log.error(ExceptionUtil.getStackTrace(e));
            }
        }
        // Every goods entry takes its shipping address from the parameter that shares its goods
        // id. When several parameters share an id, the last one wins.
        for(MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams){
            MalGoodsInfo malGoodsInfo = res.get(malMatGoodsInitParam.getGoodsId());
            if(malGoodsInfo!=null) {
                // 收货地址
                malGoodsInfo.setShippingAddress(malMatGoodsInitParam.getAddressId());
                // 设置上架状态
                if (!"0".equals(malGoodsInfo.getProductId()) && !StringUtils.isEmpty(malGoodsInfo.getProductId())) {
                    DynamicObject ecStatusDyn = goodsIdMallStatusMap.get(Long.parseLong(malGoodsInfo.getProductId()));
                    if(ecStatusDyn != null){
                        malGoodsInfo.setMallStatus(ecStatusDyn.getString("mallstatus"));
                    }
                }

                // 处理最小起订量
                BigDecimal minOrderQty = malGoodsInfo.getMinOrderQty();
                // The stock query quantity is raised to the minimum order quantity when it is
                // lower. For example, a quantity of 1 with a minimum of 5 becomes 5, so the stock
                // call later checks 5.
                if(minOrderQty != null && malMatGoodsInitParam.getQtyForQueryStock().compareTo(minOrderQty) < 0){
                    malMatGoodsInitParam.setQtyForQueryStock(minOrderQty);
                }

            }
        }

        return res;

    }

    /**
     * 从本地数据获取电商商品信息
     * @param localEcGoodsIdSet 电商商品Id
     * @return Map 商品信息
     */
    private Map<Long, MalGoodsInfo> getEcGoodsInfoLocal(Set<Long> localEcGoodsIdSet){
        // Goods appear in the result only when they pass the audited-and-enabled filter in
        // queryMallGoods and also have a product-management record from covertEcGoodsToProdManage.
        // The content comes from the product-management object, not from the mall-goods row.
        Map<Long, MalGoodsInfo> res = new HashMap<>(localEcGoodsIdSet.size() << 2);
        // Product-management records are keyed by mall-goods id.
        Map<Long, DynamicObject> ecGoodsToProdManageMap = MalProductUtil.covertEcGoodsToProdManage(localEcGoodsIdSet);

        // The set is copied before it is passed to the query.
        DynamicObjectCollection ecGoodsDyns = queryMallGoods(new HashSet<>(localEcGoodsIdSet));
        for(DynamicObject ecGoodsDyn : ecGoodsDyns){
            DynamicObject goodsDyn = ecGoodsToProdManageMap.get(ecGoodsDyn.getLong("id"));
            if(goodsDyn!=null){
                res.put(ecGoodsDyn.getLong("id"), convertProdManageToGoodsInfo(goodsDyn));
            }
        }
        return res;
    }


    /**
     * 商品管理RCO转商品详情实体
     * @param goodsDyn 商品管理动态实体
     * @return 商品详情实体
     */
    private static MalGoodsInfo convertProdManageToGoodsInfo(DynamicObject goodsDyn) {
        // Fields are copied from the product-management object. Picture fields pass through
        // MalProductUtil.getPictureUrl, and both supplier and supplierName take the supplier name.
        MalGoodsInfo goodsInfo = new MalGoodsInfo();
        goodsInfo.setProductId(goodsDyn.getString("id"));
        goodsInfo.setProductNumber(goodsDyn.getString("number"));
        goodsInfo.setProductImgPath(MalProductUtil.getPictureUrl(goodsDyn.getString("thumbnail")));
        goodsInfo.setProductName(goodsDyn.getString("name"));
        goodsInfo.setProductDesc(goodsDyn.getString("description"));
        goodsInfo.setProductModel(goodsDyn.getString("model"));
        goodsInfo.setRemark(goodsDyn.getString("remark"));
        goodsInfo.setProductSource(goodsDyn.getString("source"));
        goodsInfo.setSupplier(goodsDyn.getString("supplier.name"));
        goodsInfo.setSupplierName(goodsDyn.getString("supplier.name"));
        goodsInfo.setSupplierId(goodsDyn.getLong("supplier.id"));
        goodsInfo.setProductUnitID(goodsDyn.getString("unit"));
        goodsInfo.setProductCurrID(goodsDyn.getString("curr"));
        goodsInfo.setSupplierMallStatus(goodsDyn.getString("supplier.mallstatus"));
        goodsInfo.setTaxRate(goodsDyn.getBigDecimal("taxrate"));

        goodsInfo.setBrandId(goodsDyn.getString("brand"));
        goodsInfo.setBrandName(goodsDyn.getString("brand.name"));
        goodsInfo.setBrandNumber(goodsDyn.getString("brand.number"));
        goodsInfo.setPicture1(MalProductUtil.getPictureUrl(goodsDyn.getString("picture1")));
        goodsInfo.setPicture2(MalProductUtil.getPictureUrl(goodsDyn.getString("picture2")));
        goodsInfo.setPicture3(MalProductUtil.getPictureUrl(goodsDyn.getString("picture3")));
        goodsInfo.setPicture4(MalProductUtil.getPictureUrl(goodsDyn.getString("picture4")));
        goodsInfo.setCategoryNumber(goodsDyn.getString("category.number"));
        goodsInfo.setCategoryName(goodsDyn.getString("category.name"));
        goodsInfo.setCategoryId(goodsDyn.getString("category.id"));
        goodsInfo.setCentralpurtype(goodsDyn.getString("centralpurtype"));

        // A non-empty content_tag is preferred as the product detail, with content used as the
        // fallback.
        String content_tag = goodsDyn.getString("content_tag");
        if (!StringUtils.isEmpty(content_tag)) {
            goodsInfo.setProductDetail(content_tag);
        } else {
            goodsInfo.setProductDetail(goodsDyn.getString("content"));
        }
        goodsInfo.setGuarantee(goodsDyn.getString("guarantee"));
        goodsInfo.setPackinglist(goodsDyn.getString("packinglist"));
        goodsInfo.setBarCode(goodsDyn.getString("barcode"));
        goodsInfo.setCreateTime(goodsDyn.getDate("createtime"));
        goodsInfo.setGoodsVisible(true);
        return goodsInfo;
    }


    /**
     * 获取商品上架状态
     * @param goodsIdSet 商品ID集
     * @return Map 商品上下架状态信息
     */
    private static Map<Long, DynamicObject> queryEcMallStatus(Set<Long> goodsIdSet){
        // The ids are copied first because the caller passes res.keySet(), a live view. Running
        // removeIf on it directly would delete goods entries from res. Id 0 is removed because it
        // marks an unresolved goods.
        Set<Long> tempGoodsIdSet = new HashSet<>(goodsIdSet);
        tempGoodsIdSet.removeIf(goodsId -> 0 == goodsId);
        Map<Long, DynamicObject> res = new HashMap<>(tempGoodsIdSet.size());
        if(tempGoodsIdSet.isEmpty()){
            return res;
        }

        DynamicObjectCollection statusDynCol = QueryServiceHelper.query("pbd_mallgoods_status", "mallgoods,mallstatus,saleable",
                new QFilter[]{new QFilter("mallgoods", "in", tempGoodsIdSet)});

        // When a goods id has several status rows, the last one returned wins.
        for(DynamicObject ecStatusDyn : statusDynCol){
            res.put(ecStatusDyn.getLong("mallgoods"), ecStatusDyn);
        }

        return res;
    }


    /**
     * 通过商城商品基础资料获取商品基础信息
     * @param nonSyncGoodsIdSet 电商商品ID
     * @return DynamicObjectCollection 商品信息
     */
    private static DynamicObjectCollection queryMallGoods(Set<Long> nonSyncGoodsIdSet) {
        // Only audited (BillStatusEnum.AUDIT) and enabled rows are returned.
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("status", "=", BillStatusEnum.AUDIT.getVal()));
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("id", "in", nonSyncGoodsIdSet));
        String selectFields = "id,number,name,mainpic,source,model,group,group.number,group.name,unitid,brandid,createtime,barcode";
        return QueryServiceHelper.query("pbd_mallgoods", selectFields,
                filters.toArray(new QFilter[0]));
    }

    /**
     * 获取商品价格
     * @param malMatGoodsInitParams 商品入参
     * @return Map 商品价格信息
     */
    @Override
    public Map<Long, MalPrice> getMalPrices(List<MalMatGoodsInitParam> malMatGoodsInitParams){
        return ecPrice(malMatGoodsInitParams);
    }


    /**
     * 获取电商价格，实现方式为选择从本地或者api查询
     * @return
     */
    private static Map<Long, MalPrice> ecPrice(List<MalMatGoodsInitParam> malMatGoodsInitParams){
        // Self-platform parameters get no price here. Others use the API when flagged for API
        // price or API detail, and the local price table otherwise. API results are merged last,
        // so they overwrite local ones for the same goods id.
        Map<Long, MalPrice> res = new HashMap<>();
        if(malMatGoodsInitParams.isEmpty()){
            return res;
        }
        List<Long> goodsIds = new ArrayList<>();
        List<MalMatGoodsInitParam> malMatGoodsInitParamsQueryFromEcApis = new ArrayList<>(malMatGoodsInitParams.size());
        for(MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams){
            if(!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malMatGoodsInitParam.getPlatform())) {
                if (malMatGoodsInitParam.isQueryPriceFromApi() || malMatGoodsInitParam.isQueryFromEcApi()) {
                    malMatGoodsInitParamsQueryFromEcApis.add(malMatGoodsInitParam);
                } else {
                    goodsIds.add(malMatGoodsInitParam.getGoodsId());
                }
            }
        }

        if(!goodsIds.isEmpty()){
            res.putAll(getEcPriceLocal(goodsIds));
        }
        if(!malMatGoodsInitParamsQueryFromEcApis.isEmpty()){
            res.putAll(getEcPriceFromApi(malMatGoodsInitParamsQueryFromEcApis));
        }

        return res;
    }


    /**
     * 从api获取电商商品价格
     * @param malMatGoodsInitParamsQueryFromEcApis 从api查询价格的商品
     * @return Map 商品价格信息
     */
    private static Map<Long, MalPrice> getEcPriceFromApi(List<MalMatGoodsInitParam> malMatGoodsInitParamsQueryFromEcApis){
        // The tax-rate-to-id map is used to fill the tax rate id on each price.
        Map<BigDecimal, Long> taxrate2TaxrateIdMap = MalProductUtil.getTaxrate2TaxrateIdMap();
        Map<Long, MalPrice> res = new HashMap<>(malMatGoodsInitParamsQueryFromEcApis.size() << 2);
        // The request map holds a common_params entry with cityId plus one entry per platform,
        // shaped as {platform={skuIds=[...]}}. The cityId comes from the first parameter's address
        // only.
        Map<String, Object> params = new HashMap<>(malMatGoodsInitParamsQueryFromEcApis.size() << 2);
        Map<String, String> commonParam = new HashMap<>(8);
        String cityId = MalPlaceOrderUtils.getCityId(malMatGoodsInitParamsQueryFromEcApis.get(0).getAddressId());
        commonParam.put("cityId", cityId);
        params.put("common_params", commonParam);
        Set<String> platformSet = new HashSet<>(4);
        // Skus map back to goods ids. If two parameters share a sku, the later goods id replaces
        // the earlier one.
        Map<String, Long> sku2GoodsIdMap = new HashMap<>(malMatGoodsInitParamsQueryFromEcApis.size() << 2);
        for(MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParamsQueryFromEcApis) {
            Map<String, Object> platformParams = (Map<String, Object>)params.getOrDefault(malMatGoodsInitParam.getPlatform(), new HashMap<>(8));
            List<String> skuIds = (List<String>)platformParams.getOrDefault(
                    "skuIds", new ArrayList<>(malMatGoodsInitParamsQueryFromEcApis.size()));
            skuIds.add(malMatGoodsInitParam.getSku());
            platformParams.put("skuIds", skuIds);
            params.put(malMatGoodsInitParam.getPlatform(), platformParams);
            platformSet.add(malMatGoodsInitParam.getPlatform());
            sku2GoodsIdMap.put(malMatGoodsInitParam.getSku(), malMatGoodsInitParam.getGoodsId());
        }
        log.info("查询电商价格的参数为：" + params);
        Map<String, Map<String, PriceInfo>> platform2PriceInfoMap = EcGroupApiUtil.getEcPrice(params);
        log.info("查询电商价格的结果为：" + platform2PriceInfoMap);
        // Every requested platform must have a price map in the response. If one is missing, a
        // KDBizException is thrown with the platform name added to the message.
        for(String platform : platformSet) {
            Map<String, PriceInfo> priceInfoMap = platform2PriceInfoMap.get(platform);
            if(priceInfoMap == null){
                String msg = ResManager.loadKDString("获取电商商品价格为空。"
                        , "MalEcGroupProductServiceImpl_2", "scm-mal-business", new Object[0]);
                throw new KDBizException(
                        new ErrorCode("getMalGoodsPrice error", EcPlatformEnum.fromVal(platform).getName() + msg)
                );
            }
            for (Map.Entry<String, PriceInfo> priceInfoEntry : priceInfoMap.entrySet()) {
                PriceInfo priceInfo = priceInfoEntry.getValue();
                Long goodsId = sku2GoodsIdMap.get(priceInfo.getSkuId());
                // The tax rate is normalised with stripTrailingZeros before the id lookup, so
                // 0.130 and 0.13 find the same entry. A rate with no match gets id 0. The modify
                // time is the current server time.
                MalPrice malPrice = new MalPrice(String.valueOf(goodsId), priceInfo.getTaxPrice(),
                        priceInfo.getPrice(), priceInfo.getEcPrice(),priceInfo.getTaxRate(),
                        taxrate2TaxrateIdMap.getOrDefault(priceInfo.getTaxRate().stripTrailingZeros(), 0L), TimeServiceHelper.now());
                malPrice.setSku(priceInfo.getSkuId());
                res.put(goodsId, malPrice);
            }
        }
        return res;
    }


    /**
     * 从本地获取电商商品价格
     * @param goodsIds 电商商品ID
     * @return Map 电商商品本地价格
     */
    private static Map<Long, MalPrice> getEcPriceLocal(List<Long> goodsIds){
        // Each price row is keyed by its mall-goods id, and its sku is the mall-goods number.
        Map<Long, MalPrice> res = new HashMap<>(goodsIds.size() << 2);
        DynamicObjectCollection ecPriceDynCol = QueryServiceHelper.query("pbd_mallgoods_price",
                "mallgoods,mallgoods.number,price,nakedprice,taxrate,modifytime,mallprice",
                new QFilter[]{new QFilter("mallgoods", "in", goodsIds)});
        Map<BigDecimal, Long> taxrate2TaxrateIdMap = MalProductUtil.getTaxrate2TaxrateIdMap();
        for(DynamicObject ecPriceDyn : ecPriceDynCol){
            MalPrice malPrice = new MalPrice(ecPriceDyn.getString("mallgoods"), ecPriceDyn.getBigDecimal("price"),
                    ecPriceDyn.getBigDecimal("nakedprice"), ecPriceDyn.getBigDecimal("mallprice"), ecPriceDyn.getBigDecimal("taxrate"),
                    taxrate2TaxrateIdMap.getOrDefault(ecPriceDyn.getBigDecimal("taxrate"), 0L), ecPriceDyn.getDate("modifytime"));
            malPrice.setSku(ecPriceDyn.getString("mallgoods.number"));
            res.put(ecPriceDyn.getLong("mallgoods"), malPrice);
        }
        return res;
    }


    /**
     * 获取库存--批量
     * @param malMatGoodsInitParams 商品入参
     * @return Map 库存信息
     */
    @Override
    public Map<Long, MalStock> getMalStocks(List<MalMatGoodsInitParam> malMatGoodsInitParams){
        // Parameters with an empty platform are skipped. For each platform and sku, only the first
        // quantity is kept. The address sent with the call is the one from the last counted
        // parameter.
        long start = System.currentTimeMillis();
        Map<Long, MalStock> res = new HashMap<>(malMatGoodsInitParams.size() << 2);
        Map<String, Map<String, Object>> stockParam = new HashMap<>(16);
        String[] addressId = new String[1];
        Map<String, Long> skuGoodsIdMap = new HashMap<>(malMatGoodsInitParams.size());
        for(MalMatGoodsInitParam goodsIdInitParam : malMatGoodsInitParams) {
            if(StringUtils.isNotEmpty(goodsIdInitParam.getPlatform())){
                Map<String, Object> param = stockParam.computeIfAbsent(goodsIdInitParam.getPlatform(), s -> new HashMap<>());
                addressId[0] = goodsIdInitParam.getAddressId();
                param.putIfAbsent(goodsIdInitParam.getSku(), goodsIdInitParam.getQtyForQueryStock());
                skuGoodsIdMap.put(goodsIdInitParam.getSku(), goodsIdInitParam.getGoodsId());
            }
        }

        // The empty map stays in use if the stock API throws, so the method then returns an empty
        // result instead of failing.
        Map<String, Map<String, StockInfo>> stockResMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        try {
            stockResMap = EcGroupApiUtil.getEcStock(stockParam, addressId[0]);
        }catch(Exception e){
            log.error(e.getMessage());
        }

        // Stock entries map back to goods ids through the sku. When several parameters share a
        // sku, the id from the last one is used.
        for(Map.Entry<String, Map<String, StockInfo>> stockResEntry : stockResMap.entrySet()){
            for(Map.Entry<String, StockInfo> stockEntry : stockResEntry.getValue().entrySet()){
                res.put(skuGoodsIdMap.get(stockEntry.getKey()), new MalStock(stockEntry.getValue()));
            }
        }
        log.info( "获取电商库存耗时：" + (System.currentTimeMillis() - start));
        return res;
    }

    /**
     * Returns an empty string as the flow number.
     */
    @Override
    public String getEcSyncServiceFlowNumber(){
        return "";
    }

}
