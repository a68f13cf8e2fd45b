/*
 * Wraps a MalGoodsInfo record as a mall goods object and builds such objects in batches. Batch
 * building groups initialisation parameters by platform and lets each platform's MalProductService
 * load the infos. When details are requested, three enrichments fill further fields of the same
 * info objects concurrently: same-kind goods, ES sales data and the material mapping. Instance
 * methods mostly read through to the wrapped info, check saleability by status, organisation and
 * region, HTML-escape rich text, and build sale-attribute dimensions across sibling goods. Static
 * helpers load ladder prices, start goods synchronisation service flows and keep a tenant-scoped
 * local cache.
 */
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.entity.SaleAttrInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.thread.IThreadPoolService;
import kd.scm.common.thread.ThreadPoolServiceFactory;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.product.entity.MalCategory;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.common.util.MalAddressUtil;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.MalEntity;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.malcore.domain.GoodsSameRule;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.scm.malcore.enums.MalRegionRestriction;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.scm.malcore.util.MalSysParamUtil;
import kd.sdk.annotation.SdkPublic;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Every instance delegates to a single MalGoodsInfo. getGoodsInfo creates an empty one on demand,
 * so accessors that go through it never see a null info.
 */
@SdkPublic
public class MalGoods extends MalEntity {

    /**
     * Created once at class load around a fresh empty info and shared by every caller, so a setter
     * such as setOrg called on it changes that one shared info for all users.
     */
    @Deprecated
    public static final MalGoods EMPTY_GOODS = new MalGoods(new MalGoodsInfo());

    private static final Log log = LogFactory.getLog(MalGoods.class.getName());
    /**
     * Joins the tenant id, the caller's cache key and the goods id into one cache key; tenant
     * "t1", key "cart" and goods 42 give "t1_cart_42".
     */
    private static final String SPLIT = "_";
    private MalGoodsInfo goodsInfo;
    /**
     * Together with MAL_REGION below, identifies the local memory cache that holds MalGoods
     * objects.
     */
    private static final String TYPE_MALGOODS = "malgoods";
    private static final String MAL_REGION = "mal_region";
    // 标签内的任一事件属性（on...=）
    private static final Pattern EVENT_HANDLER = Pattern.compile("<[^>]*[\\s/\"']on[a-z]+\\s*=");

    /**
     * Builds a new config on each call, allowing at most 1000 entries that each live 600 seconds,
     * and obtains the local cache for the region and type pair through the common cache factory.
     */
    private static LocalMemoryCache getMalGoodsCache() {
        CacheConfigInfo localConfig = new CacheConfigInfo();
        localConfig.setMaxItemSize(1000);//设置可存储的元素个数
        localConfig.setTimeout(600);//单位 秒 缓存时长10分钟
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(MAL_REGION, TYPE_MALGOODS, localConfig);
    }

    @Deprecated
    public MalGoods() {

    }


    /**
     * Stores the given info by reference, so later changes made through the caller's reference
     * show up in this object and the reverse.
     */
    public MalGoods(MalGoodsInfo goodsInfo){
        this.goodsInfo = goodsInfo;
    }

    @Deprecated
    public MalGoods(Long id) {

    }

    /**
     * Builds one parameter for the request's current org and the goods' mapped platform, then
     * loads the goods without stock or detail enrichment.
     */
    @Deprecated
    public static MalGoods of(Long goodsId) {
        List<Long> goodsIds = Stream.of(goodsId).collect(Collectors.toList());
        MalMatGoodsInitParam malMatGoodsInitParam = new MalMatGoodsInitParam();
        malMatGoodsInitParam.setGoodsId(goodsId);
        malMatGoodsInitParam.setOrgId(RequestContext.get().getOrgId());
        //获取goodsId2PlatformMap
        Map<Long, String> goodsId2PlatformMap = MalProductUtil.getGoodsId2PlatformMap(goodsIds);
        // A goods id missing from the mapping gets a null platform, which then becomes the
        // grouping key in batchInstance.
        malMatGoodsInitParam.setPlatform(goodsId2PlatformMap.get(goodsId));
        return of(malMatGoodsInitParam, false, false);
    }

    /**
     * Returns null when the batch produces nothing for this goods id, for example when no product
     * service exists for the platform or the loaded info has an empty product id.
     */
    public static MalGoods of(MalMatGoodsInitParam malMatGoodsInitParam, boolean initStock, boolean isDetail) {
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(1);
        malMatGoodsInitParams.add(malMatGoodsInitParam);
        return batchInstance(malMatGoodsInitParams, initStock, isDetail).get(malMatGoodsInitParam.getGoodsId());
    }

    @Deprecated
    public static MalGoods getFromCache(String cacheKey, Long goodsId) {
        // Returns whatever object the cache holds under the tenant-scoped key, or the cache's miss
        // result once the 600-second timeout has passed.
        return (MalGoods) getMalGoodsCache().get(RequestContext.get().getTenantId() + SPLIT + cacheKey + SPLIT + goodsId);
    }

    @Deprecated
    public static void cacheMalGoods(String cacheKey, MalGoods malGoods) {
        // Builds the key from malGoods.getId(), which parses the info's product id, so the wrapped
        // info must carry a numeric product id.
        getMalGoodsCache().put(RequestContext.get().getTenantId() + SPLIT + cacheKey + SPLIT + malGoods.getId(), malGoods);
    }

    @Deprecated
    public static void cache(String cacheKey, Long goodsId, MalGoods malGoods) {
        getMalGoodsCache().put(RequestContext.get().getTenantId() + SPLIT + cacheKey + SPLIT + goodsId, malGoods);
    }

    @Deprecated
    public static void removeCache(String cacheKey, Long goodsId) {
        getMalGoodsCache().remove(RequestContext.get().getTenantId() + SPLIT + cacheKey + SPLIT + goodsId);
    }

    @Deprecated
    public static Map<Long, MalGoods> batchInstance(Set<Long> goodsIds, boolean initStock, boolean isDetail) {
        // Takes the org from the current request context.
        long orgId = RequestContext.get().getOrgId();
        return batchInstance(goodsIds, initStock, isDetail, orgId);
    }

    @Deprecated
    public static Map<Long, MalGoods> batchInstance(Set<Long> goodsIds, boolean initStock, boolean isDetail, Long orgId) {
        // Uses the default administrative division as the address of every goods and passes an
        // empty quantity map, so every parameter gets a null quantity.
        return batchInstance(goodsIds, initStock, MalAddressUtil.getDefaultAdmindivisionId().toString(), isDetail, orgId, new HashMap<>());
    }

    /**
     * Builds one general parameter per goods id, attaching that goods' platform and quantity (null
     * when the id is not in qtyMap), then hands the list to the main batch method.
     */
    private static Map<Long, MalGoods> batchInstance(Set<Long> goodsIds, boolean initStock, String admindivisionId, boolean isDetail, Long orgId, Map<Long, BigDecimal> qtyMap) {
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(goodsIds.size());
        //获取goodsId2PlatformMap
        Map<Long, String> goodsId2PlatformMap = MalProductUtil.getGoodsId2PlatformMap(new ArrayList<>(goodsIds));
        for (Long goodsId : goodsIds) {
            malMatGoodsInitParams.add(MalMatGoodsInitParam.buildGeneralParam(goodsId, goodsId2PlatformMap.get(goodsId), qtyMap.get(goodsId), admindivisionId, orgId));
        }
        return batchInstance(malMatGoodsInitParams, initStock, isDetail);
    }

    /**
     * 根据goodsID批量获取阶梯价格
     * @param goodsIds
     * @param orgId
     */
    public static Map<Long,List<LadderPriceInfo>> batchGetLadderPrice(List<Long> goodsIds, Long orgId){
        // An org id of zero stands for the current request's org.
        if(orgId==0l){
            orgId=RequestContext.get().getOrgId();
        }
        QFilter qFilter=new QFilter("goods","in",goodsIds);
        // A pool row qualifies when the goods is visible to every org, or when it is restricted
        // and the org appears among the row's entry org names.
        QFilter orgQFilter=new QFilter("isgoodvisible","=",Boolean.TRUE)
                .or(new QFilter("isgoodvisible","=",Boolean.FALSE).and(new QFilter("entryentity.orgname","=",orgId)));
        qFilter.and(orgQFilter);
        // Only rows whose mall status equals the SOLD value count.
        qFilter.and(new QFilter("mallstatus","=",MallStatusEnum.SOLD.getVal()));
        // Each returned row is one price-ladder entry, with its lower and upper quantity bounds,
        // price and the goods' currency, ordered by lower bound.
        DynamicObjectCollection prodPools= QueryServiceHelper.query("pmm_prodpool",
                "goods.curr,goods,priceentry.qtyfrom,priceentry.qtyto,priceentry.ladprice",
                qFilter.toArray(),"priceentry.qtyfrom asc");
        // Groups the ladder rows by goods id, keeping the query's ascending qtyfrom order within
        // each group.
        Map<Long, List<DynamicObject>> good_PoolsMap=new HashMap<>(1024);
        for(DynamicObject prod:prodPools){
            long id=prod.getLong("goods");
            List<DynamicObject> pools=new ArrayList<>(1024);
            if(null!=good_PoolsMap.get(id)){
                pools=good_PoolsMap.get(id);
            }
            pools.add(prod);
            good_PoolsMap.put(id,pools);
        }
        Map<Long,List<LadderPriceInfo>> goodsId_LadPriceColMap = new HashMap<>(1024);;
        for(Map.Entry<Long,List<DynamicObject>> map:good_PoolsMap.entrySet()){
            List<LadderPriceInfo> ladderPriceInfos=new ArrayList<>(1024);
            Long goodsId=map.getKey();
            List<DynamicObject> pools=map.getValue();
            // A goods with a single ladder row is left out of the result. If goods 5 has rows
            // starting at 1 and 10 while goods 6 has one row, only goods 5 appears, with two
            // entries.
            if(pools.size()<2){
                continue;
            }
            pools.forEach(pool->{
                // The currency id is read from each row's goods.curr, so every entry carries its
                // own currency.
                ladderPriceInfos.add(new LadderPriceInfo(pool.getBigDecimal("priceentry.qtyfrom"), pool
                        .getBigDecimal("priceentry.qtyto"), pool.getBigDecimal("priceentry.ladprice"),Long.valueOf(pool.getLong("goods.curr"))));
            });
            //根据qtyFrom从小到大排序
            List<LadderPriceInfo> newLadderPriceInfos=ladderPriceInfos.stream()
                    .sorted(Comparator.comparing(LadderPriceInfo::getQtyfrom))
                    .collect(Collectors.toList());
            // Goods with no qualifying rows, or with only one, have no key in the returned map.
            goodsId_LadPriceColMap.put(goodsId,newLadderPriceInfos);
        }
        return goodsId_LadPriceColMap;
    }

    /**
     * 批量根据商品ID、物料信息、订单量实例化商品信息，并初始化基础信息
     *
     * @param malMatGoodsInitParams
     * @param initStock             是否初始化库存
     * @param isDetail              是否获取详情
     * @return
     */
    public static Map<Long, MalGoods> batchInstance(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock, boolean isDetail) {
        // The start time is measured so the total duration can be logged at the end.
        long start = TimeServiceHelper.getTimeStamp();
        log.info("malMatGoodsInitParams:" + malMatGoodsInitParams + ", initStock:" + initStock + ", isDetail:" + isDetail);

        // Capacity is four times the input size, and the map keeps insertion order. That order
        // follows iteration over the collected infos (a HashMap), not the order of the input list.
        Map<Long, MalGoods> res = new LinkedHashMap<>(malMatGoodsInitParams.size() << 2);
        if (ObjectUtils.isEmpty(malMatGoodsInitParams)) {
            return res;
        }

        Map<String, List<MalMatGoodsInitParam>> platform2InitParamMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        String addressId = "";
        boolean containNullAddress = false;
        // Stops at the first parameter with a blank address, because one blank address is enough
        // to need the default receipt.
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            if (StringUtils.isBlank(malMatGoodsInitParam.getAddressId())) {
                containNullAddress = true;
                break;
            }
        }
        if (containNullAddress) {
            // The default receipt of the first parameter's org supplies the address for every
            // blank-address parameter, whatever each parameter's own org is.
            MalReceipt defaultReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class)
                    .getDefaultReceiptByOrg(malMatGoodsInitParams.get(0).getOrgId());
            addressId = String.valueOf(defaultReceipt.getAdmindivisionId());
        }

        Map<Long, MalMatGoodsInitParam> malMatGoodsInitParamMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // Parameters are changed in place: blank addresses are overwritten here. If a goods id
            // appears twice, the later parameter wins in this map, but both stay in the platform
            // list.
            malMatGoodsInitParamMap.put(malMatGoodsInitParam.getGoodsId(), malMatGoodsInitParam);
            if (StringUtils.isBlank(malMatGoodsInitParam.getAddressId())) {
                malMatGoodsInitParam.setAddressId(addressId);
            }
            // Builds the platform-to-parameters grouping so that each platform service receives
            // all of its goods in one call.
            List<MalMatGoodsInitParam> malMatGoodsInitParamsList =
                    platform2InitParamMap.getOrDefault(malMatGoodsInitParam.getPlatform(), new ArrayList<>());
            malMatGoodsInitParamsList.add(malMatGoodsInitParam);
            platform2InitParamMap.put(malMatGoodsInitParam.getPlatform(), malMatGoodsInitParamsList);
        }
        Map<Long, MalGoodsInfo> malGoodsInfoMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        for (Map.Entry<String, List<MalMatGoodsInitParam>> entry : platform2InitParamMap.entrySet()) {
            // Looks up the product service for the platform. Platforms without a service are
            // skipped, and their goods are missing from the result.
            MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class, entry.getKey());
            if (malProductService != null) {
                // Merges every platform's infos by goods id. If two platforms return the same id,
                // the later platform processed overwrites the earlier one.
                malGoodsInfoMap.putAll(malProductService.getMalGoodsInfos(entry.getValue(), initStock, isDetail));
            }
        }

        // Enrichment runs on the info objects before they are wrapped; the MalGoods objects built
        // below share those same objects.
        if (isDetail) {
            initDetailInfo(malGoodsInfoMap);
        }

        for (MalGoodsInfo malGoodsInfo : malGoodsInfoMap.values()) {
            // Infos with an empty product id are dropped, so an id asked for but not loaded yields
            // no entry.
            if (StringUtils.isNotEmpty(malGoodsInfo.getProductId())) {
                Long goodsId = Long.valueOf(malGoodsInfo.getProductId());
                // The quantity and org set just after wrapping are still visible through this
                // MalGoods, because it holds the same info object.
                res.put(goodsId, new MalGoods(malGoodsInfo));

                MalMatGoodsInitParam malMatGoodsInitParam = malMatGoodsInitParamMap.get(goodsId);
                if (malMatGoodsInitParam != null) {
                    malGoodsInfo.setQty(malMatGoodsInitParam.getQty());
                    long orgId = RequestContext.get().getOrgId();
                    // A missing or zero org on the parameter falls back to the request context's
                    // org.
                    if (malMatGoodsInitParam.getOrgId() != null && malMatGoodsInitParam.getOrgId() != 0) {
                        orgId = malMatGoodsInitParam.getOrgId();
                    }
                    malGoodsInfo.setOrgId(orgId);
                }
            }
        }

        log.info("kd.scm.mal.domain.model.goods.MalGoods.batchInstance耗时：" + (TimeServiceHelper.getTimeStamp() - start));
        return res;
    }


    /**
     * Runs the same-kind lookup on a pool thread and, in ES search mode, the ES enrichment on a
     * second pool thread, while material mapping runs on the calling thread. Each one writes
     * different fields of the shared info objects and only reads the map itself, and this method
     * returns only after both futures complete.
     */
    private static void initDetailInfo(Map<Long, MalGoodsInfo> goodsInfoMap) {
        long start = TimeServiceHelper.getTimeStamp();
        IThreadPoolService threadPoolService = ThreadPoolServiceFactory.create();
        // Failures inside the task are logged and swallowed, so get() below returns normally even
        // when the lookup fails.
        Future<Object> initSameKindGoodsInfoFuture = threadPoolService.submit(() -> {
            try {
                log.info("获取同类商品信息");
                initSameKindGoodsInfo(goodsInfoMap);
            } catch (Exception e) {
                log.error(ExceptionUtil.getStackTrace(e));
            }
            return null;
        }, "scm.mal.MALGOODS_WORKER");

        Future<Object> initByEsGoodsFuture = null;
        String searchMode = MalSysParamUtil.getSearchMode();
        // The ES enrichment starts only when the system parameter's search mode equals "es",
        // ignoring case; otherwise its future stays null and is not awaited.
        if ("es".equalsIgnoreCase(searchMode)) {
            initByEsGoodsFuture = threadPoolService.submit(() -> {
                try {
                    log.info("通过es补充商品信息");
                    initByEsGoods(goodsInfoMap);
                } catch (Exception e) {
                    log.error(ExceptionUtil.getStackTrace(e));
                }
                return null;
            }, "scm.mal.MALGOODS_WORKER");
        }
        try {
            // Runs while the pool tasks are working; a failure here is logged and does not stop
            // the wait for them below.
            initMaterialInfo(goodsInfoMap);
        } catch (Exception e) {
            log.error(ExceptionUtil.getStackTrace(e));
        }
        try {
            long start1 = TimeServiceHelper.getTimeStamp();
            // Blocks until the same-kind task finishes. Only an interruption or a failure outside
            // the task's own try reaches the catch, and it is logged rather than thrown.
            initSameKindGoodsInfoFuture.get();
            log.info("等待initSameKindGoodsInfoFuture耗时：" + (TimeServiceHelper.getTimeStamp() - start1));
            if (initByEsGoodsFuture != null) {
                long start2 = TimeServiceHelper.getTimeStamp();
                initByEsGoodsFuture.get();
                log.info("等待initByEsGoodsFuture耗时：" + (TimeServiceHelper.getTimeStamp() - start2));
            }
        } catch (InterruptedException | ExecutionException e) {
            log.error(ExceptionUtil.getStackTrace(e));
        }

        log.info("kd.scm.mal.domain.model.goods.MalGoods.initDetailInfo耗时：" + (TimeServiceHelper.getTimeStamp() - start));
    }

    /**
     * 通过es补充商品信息：sales，centralpurtype_name
     *
     * @param goodsInfoMap
     */
    private static void initByEsGoods(Map<Long, MalGoodsInfo> goodsInfoMap) {
        // Searches ES for exactly the goods in the map.
        EsFilterField goodsIdFilter = new EsFilterField("goodsid", "in", goodsInfoMap.keySet().toArray());
        MalSearchParam malSearchParam = new MalSearchParam();
        malSearchParam.setCustomEsFilterFields(Collections.singletonList(goodsIdFilter));
        malSearchParam.setPageNum(0);
        // A page size equal to the number of goods, on page 0, lets one search return every goods
        // in the map.
        malSearchParam.setPageSize(goodsInfoMap.size());
        MalSearchResult malSearchResult = MalBusinessFactory.serviceOf(MalSearchService.class).search(malSearchParam, null);
        List<Map<String, Object>> resultData = malSearchResult.getResultData();
        if (resultData != null) {
            for (Map<String, Object> goodsObj : resultData) {
                // Hits without a goods id, or whose id is not in the map, are skipped.
                Object goodsId = goodsObj.get("goodsid");
                if (ObjectUtils.isEmpty(goodsId)) {
                    continue;
                }
                MalGoodsInfo malGoodsInfo = goodsInfoMap.get(Long.valueOf(String.valueOf(goodsId)));
                if (ObjectUtils.isEmpty(malGoodsInfo)) {
                    continue;
                }
                Object sales = goodsObj.get("sales");
                if (!ObjectUtils.isEmpty(sales)) {
                    // The sales value is parsed from its string form, so any numeric type ES
                    // returns becomes a BigDecimal.
                    malGoodsInfo.setSales(new BigDecimal(String.valueOf(sales)));
                }
                Object centralPurtypeName = goodsObj.get("centralpurtype_name");
                if (!ObjectUtils.isEmpty(centralPurtypeName)) {
                    malGoodsInfo.setCentralpurtypeName(String.valueOf(centralPurtypeName));
                }
            }
        }
    }

    private static void initMaterialInfo(Map<Long, MalGoodsInfo> goodsInfoMap) {
        // Works on a copy so that removing zero ids leaves the caller's key set unchanged; if only
        // zero ids remain, nothing is queried.
        Set<Long> goodsIdSet = new HashSet<>(goodsInfoMap.keySet());
        goodsIdSet.removeIf(goodsId -> goodsId == 0);
        if (goodsIdSet.isEmpty()) {
            return;
        }
        // The try-with-resources closes the DataSet even if filling the maps fails.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "pmm_prodmatmapping",
                "material.id,material.name,material.number,goods.id",
                new QFilter[]{new QFilter("goods.id", "in", goodsIdSet)},
                null)) {
            Map<Long, Long> goodsIdAndMaterialIdMap = new HashMap<>(goodsIdSet.size() << 2);
            Map<Long, String> goodsIdAndMaterialNameMap = new HashMap<>(goodsIdSet.size() << 2);
            Map<Long, String> goodsIdAndMaterialNumberMap = new HashMap<>(goodsIdSet.size() << 2);
            for (Row row : dataSet) {
                // When one goods maps to several materials, the last row read overwrites the
                // earlier ones in all three maps.
                goodsIdAndMaterialIdMap.put(row.getLong("goods.id"), row.getLong("material.id"));
                goodsIdAndMaterialNameMap.put(row.getLong("goods.id"), row.getString("material.name"));
                goodsIdAndMaterialNumberMap.put(row.getLong("goods.id"), row.getString("material.number"));
            }
            for (MalGoodsInfo malGoodsInfo : goodsInfoMap.values()) {
                // Looks up by the info's product id rather than by the map key, so the product id
                // must parse as a long.
                Long goodsId = Long.valueOf(malGoodsInfo.getProductId());
                Long materialId = goodsIdAndMaterialIdMap.get(goodsId);
                // Goods with no mapping, or a mapping to material id 0, keep whatever material
                // fields they already had.
                if (materialId == null || materialId == 0) {
                    continue;
                }
                malGoodsInfo.setMaterialId(goodsIdAndMaterialIdMap.get(goodsId));
                malGoodsInfo.setMaterialName(goodsIdAndMaterialNameMap.get(goodsId));
                malGoodsInfo.setMaterialNumber(goodsIdAndMaterialNumberMap.get(goodsId));
            }
        }
    }

    @Deprecated
    public static Map<Long, MalGoodsInfo> getSameKindGoods(Map<Long, MalGoods> goodsInfoMap) {
        return new HashMap();
    }

    /**
     * One same-goods rule, looked up for a single goods, is applied to every info in the map.
     */
    private static void initSameKindGoodsInfo(Map<Long, MalGoodsInfo> goodsInfoMap) {
        long goodsId = 0;
        String source = "";
        // After this loop, goodsId and source hold the last entry that map iteration visits.
        for (Map.Entry<Long, MalGoodsInfo> map : goodsInfoMap.entrySet()) {
            goodsId = map.getKey();
            source = map.getValue().getProductSource();
        }
        // An empty map leaves goodsId at 0, so nothing is looked up or changed.
        if (0 != goodsId) {
            GoodsSameRule goodsSameRule = (GoodsSameRule) DispatchServiceHelper.invokeBizService("scm", "pmm", "IPmmGoodsSameRuleService",
                    "getSameGoodsRuleEsFilterByGoodsId", new Object[]{goodsId, source});
            // When the rule has no ES filter fields, each info only receives the rule's samekind,
            // similar and autoCompare flags, and no same-kind list is built.
            if (goodsSameRule.getEsFilterFields() == null || goodsSameRule.getEsFilterFields().size() == 0) {
                for (Map.Entry<Long, MalGoodsInfo> malMap : goodsInfoMap.entrySet()) {
                    MalGoodsInfo goodsInfo = goodsInfoMap.get(malMap.getKey());
                    goodsInfo.setSamekind(goodsSameRule.isSamekind());
                    goodsInfo.setSimilar(goodsSameRule.isSimilar());
                    goodsInfo.setAutoCompare(goodsSameRule.isAutoCompare());
                }
                return;
            }
            MalSearchParam malSearchParam = new MalSearchParam();
            malSearchParam.setCustomEsFilterFields(goodsSameRule.getEsFilterFields());
            malSearchParam.setSort(goodsSameRule.getSort());
            malSearchParam.setPageNum(0);
            // Only the first ten hits of page 0, in the rule's sort order, are fetched, and all
            // infos share this one result set.
            malSearchParam.setPageSize(10);
            MalSearchResult malSearchResult = MalBusinessFactory.serviceOf(MalSearchService.class).search(malSearchParam, null);
            List<Map<String, Object>> resultData = malSearchResult.getResultData();
            for (Map.Entry<Long, MalGoodsInfo> malMap : goodsInfoMap.entrySet()) {
                MalGoodsInfo goodsInfo = goodsInfoMap.get(malMap.getKey());
                goodsInfo.setSamekind(goodsSameRule.isSamekind());
                goodsInfo.setSimilar(goodsSameRule.isSimilar());
                List<MalSameKindGoods> malSameKindGoods = new ArrayList<>(1024);
                for (Map<String, Object> map : resultData) {
                    goodsId = Long.parseLong(String.valueOf(map.get("goodsid")));
                    // Each goods leaves itself out of its own list, so a goods that is among the
                    // ten hits gets at most nine same-kind entries.
                    if (goodsId == malMap.getKey()) {
                        continue;
                    }
                    MalSameKindGoods sameKindGoods = new MalSameKindGoods();
                    sameKindGoods.setSupplierId(Long.parseLong(String.valueOf(map.get("supplierid"))));
                    sameKindGoods.setSupplierName(String.valueOf(map.get("suppliername")));
                    // A hit without a price is given zero instead of null.
                    if (null == map.get("price")) {
                        sameKindGoods.setPrice(BigDecimal.ZERO);
                    } else {
                        BigDecimal price = new BigDecimal(String.valueOf(map.get("price")));
                        sameKindGoods.setPrice(price);
                    }
                    sameKindGoods.setGoodsId(Long.parseLong(String.valueOf(map.get("goodsid"))));
                    // The unit id and unit name are filled only when the hit carries a unit id.
                    if (map.get("unitid") != null) {
                        sameKindGoods.setUnitId(Long.parseLong(String.valueOf(map.get("unitid"))));
                        sameKindGoods.setUnitName(String.valueOf(map.get("unitname")));
                    }
                    sameKindGoods.setSource(String.valueOf(map.get("source")));
                    sameKindGoods.setSku(String.valueOf(map.get("number")));
                    sameKindGoods.setName(String.valueOf(map.get("name")));
                    malSameKindGoods.add(sameKindGoods);
                }
                goodsInfo.setMalSameKindGoods(malSameKindGoods);
            }
        }
    }

    /**
     * 根据MalMatGoodsInitParamMap批量实例化商品信息
     *
     * @param planEntryIdInitParamMap
     * @return
     */
    public static Map<Long, MalGoods> batchInstanceOfInitParamMap(Map<Long, MalMatGoodsInitParam> planEntryIdInitParamMap) {
        // The result is keyed by plan entry id rather than goods id and keeps the input map's
        // iteration order.
        Map<Long, MalGoods> res = new LinkedHashMap<>(planEntryIdInitParamMap.size() << 2);
        if (planEntryIdInitParamMap.isEmpty()) {
            return res;
        }
        for (MalMatGoodsInitParam malMatGoodsInitParam : planEntryIdInitParamMap.values()) {
            // A non-zero entry requesting org replaces the parameter's org in place before
            // loading.
            if (malMatGoodsInitParam.getEntryReqOrgId() != null && malMatGoodsInitParam.getEntryReqOrgId() != 0) {
                malMatGoodsInitParam.setOrgId(malMatGoodsInitParam.getEntryReqOrgId());
            }
        }
        List<MalMatGoodsInitParam> initParams = new ArrayList<>(planEntryIdInitParamMap.values());
        // Loads with stock initialised and without detail enrichment.
        Map<Long, MalGoods> malGoodsMap = batchInstance(initParams, true, false);
        for (Map.Entry<Long, MalMatGoodsInitParam> malMatGoodsInitParamEntry : planEntryIdInitParamMap.entrySet()) {
            MalMatGoodsInitParam initParam = malMatGoodsInitParamEntry.getValue();
            // Plan entries that share a goods id get the same MalGoods object; entries whose goods
            // did not load are mapped to null.
            res.put(initParam.getPlanEntryId(), malGoodsMap.get(initParam.getGoodsId()));
        }
        return res;
    }

    /**
     * Creates an empty info on first access when none was set, so the deprecated constructors
     * still give working accessors.
     */
    public MalGoodsInfo getGoodsInfo() {
        if (goodsInfo == null) {
            goodsInfo = new MalGoodsInfo();
        }
        return goodsInfo;
    }

    public String getSku() {
        return getGoodsInfo().getProductNumber();
    }

    /**
     * An empty unit id string gives 0; otherwise the string is parsed as a long.
     */
    public Long getUnitId() {
        if (StringUtils.isEmpty(getGoodsInfo().getProductUnitID())) {
            return 0L;
        } else {
            return Long.valueOf(getGoodsInfo().getProductUnitID());
        }
    }

    /**
     * Returns "0" when the supplier value is empty; otherwise returns the supplier id as text.
     */
    public String getSupplierId() {
        return StringUtils.isEmpty(getGoodsInfo().getSupplier()) ? "0" : String.valueOf(getGoodsInfo().getSupplierId());
    }

    public String getSupplierName() {
        return getGoodsInfo().getSupplierName();
    }

    public String getSupplierPhone() {
        return getGoodsInfo().getSupplierPhone();
    }


    public boolean validateMallStatus() {
        // For the self-operated platform, both the goods' own mall status and the supplier's mall
        // status must equal "B".
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(getPlatform())) {
            // 自营商城
            return "B".equals(getGoodsInfo().getMallStatus()) && "B".equals(getGoodsInfo().getSupplierMallStatus());
        } else {
            // Every other platform needs only the goods' mall status to equal "1".
            return "1".equals(getGoodsInfo().getMallStatus());
        }
    }

    /**
     * 校验商品状态,供应商状态,库存状态是否可售卖
     *
     * @param orderQty
     * @return
     */
    public boolean validateStock(BigDecimal orderQty) {
        // Delegates to the stock service, which receives this whole object together with the
        // ordered quantity.
        return MalBusinessFactory.serviceOf(MalStockService.class).validEcGoodsStock(this, orderQty);
    }

    /**
     * 校验当前组织下的商品是否可购买
     *
     * @param orgId
     * @return
     */
    public boolean validateOrgSaleable(Long orgId) {
        // Goods visible to all orgs pass for any org; otherwise the org must be in the info's full
        // applicable org set.
        return getGoodsInfo().isGoodsVisible() || getGoodsInfo().getAllApplicableOrgSet().contains(orgId);
    }

    /**
     * 根据商品的可见组织和售卖区域校验是否可售卖
     *
     * @return
     */
    public boolean validateDimensionsSaleable(MalGoodsSaleDimension malGoodsSaleDimension) {
        // Both conditions must hold: the org must be allowed through the applicable org set, and
        // the region check must pass against the info's region set.
        return (getGoodsInfo().isGoodsVisible() || getGoodsInfo().getApplicableOrgSet().contains(malGoodsSaleDimension.getOrgId()))
                && validateRegionSaleable(malGoodsSaleDimension.getMalAdminDivisionInfo(), getGoodsInfo().getRegionSet());
    }

    /**
     * Checks against the set of all sold regions instead of the region set used by
     * validateDimensionsSaleable.
     */
    public boolean validateAllRegionSaleable(MalAdminDivisionInfo malAdminDivisionInfo) {
        return validateRegionSaleable(malAdminDivisionInfo, getGoodsInfo().getAllSoldRegionSet());
    }

    private boolean validateRegionSaleable(MalAdminDivisionInfo malAdminDivisionInfo, Set<MalAdminDivisionInfo> regionSet) {
        // A blank restriction or the all-regions value accepts any address without checking it.
        if (!StringUtils.isBlank(getGoodsInfo().getRegionRestriction()) && !MalRegionRestriction.ALL_REGIONS.getVal().equals(getGoodsInfo().getRegionRestriction())) {

            // Matching by prefix chains lets a configured parent region cover its children. For
            // address "1.23.456" the chains are "1", "1.23" and "1.23.456", so a region set
            // containing "1.23" matches.
            Set<String> addressChains = generateAddressChains(malAdminDivisionInfo.getLongNumber());

            boolean contains = false;
            for (MalAdminDivisionInfo divisionInfo : regionSet) {
                if (addressChains.contains(divisionInfo.getLongNumber())) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                // A match is saleable only under an allow-list restriction; with a deny-list
                // restriction a match makes the goods unsaleable.
                return MalRegionRestriction.ALLOW_REGIONS.getVal().equals(getGoodsInfo().getRegionRestriction());
            } else {
                // No match is saleable only under a deny-list restriction, so any other
                // restriction value returns false here.
                return MalRegionRestriction.DISALLOW_REGIONS.getVal().equals(getGoodsInfo().getRegionRestriction());
            }
        } else {
            return true;
        }
    }

    /**
     * Splits on dots and adds each growing prefix. A blank code gives an empty set, which matches
     * no region.
     */
    private Set<String> generateAddressChains(String regionCode) {
        Set<String> chains = new HashSet<>();
        if (StringUtils.isNotBlank(regionCode)) {
            String[] parts = regionCode.split("\\.");
            StringBuilder current = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    current.append(".");
                }
                current.append(parts[i]);
                chains.add(current.toString());
            }
        }
        return chains;
    }

    public String getStockDesc() {
        return getGoodsInfo().getStockState();
    }

    public String getModel() {
        return getGoodsInfo().getProductModel();
    }

    public String getThumbnail() {
        return getPictureUrl(getGoodsInfo().getProductImgPath());
    }

    /**
     * Empty values come back unchanged. Values containing "http" count as absolute URLs; anything
     * else, such as "img/a.jpg", is turned into a full image URL.
     */
    private static String getPictureUrl(String pictureUrl) {
        if (StringUtils.isEmpty(pictureUrl)) {
            return pictureUrl;
        }
        if (!pictureUrl.contains("http") && !pictureUrl.contains("https")) {
            return UrlService.getImageFullUrl(pictureUrl);
        }
        return pictureUrl;
    }

    public String getName() {
        return getGoodsInfo().getProductName();
    }

    public Long getCurrency() {
        return StringUtils.isEmpty(getGoodsInfo().getProductCurrID()) ? 0L : Long.parseLong(getGoodsInfo().getProductCurrID());
    }

    /**
     * stripTrailingZeros can produce a negative scale: 100.00 becomes 1E+2, whose toString is
     * "1E+2" while toPlainString gives "100".
     */
    public BigDecimal getPrice() {
        //精度转换(10.00->10)
        if (null == getGoodsInfo().getPrice()){
            return BigDecimal.ZERO;
        }
        return getGoodsInfo().getPrice().stripTrailingZeros();
    }

    public Date getPriceModifyTime() {
        return getGoodsInfo().getPriceModifyTime();
    }

    public BigDecimal getTaxRate() {
        return getGoodsInfo().getTaxRate();
    }

    public Long getTaxrateId() {
        return getGoodsInfo().getTaxRateId();
    }

    public Long getId() {
        // Reads the field directly and parses the product id, so a non-numeric id throws
        // NumberFormatException.
        return Long.valueOf(goodsInfo.getProductId());
    }

    public String getPlatform() {
        return getGoodsInfo().getProductSource();
    }

    public String getNumber() {
        return getGoodsInfo().getProductNumber();
    }

    public String getMallStatus() {
        return getGoodsInfo().getMallStatus();
    }

    public String getSupplierMallStatus() {
        return getGoodsInfo().getSupplierMallStatus();
    }

    public String getSaleStatus() {
        return getGoodsInfo().getSaleStatus();
    }

    public String getPicture1() {
        return getPictureUrl(getGoodsInfo().getPicture1());
    }

    public String getPicture2() {
        return getPictureUrl(getGoodsInfo().getPicture2());
    }

    public String getPicture3() {
        return getPictureUrl(getGoodsInfo().getPicture3());
    }

    public String getPicture4() {
        return getPictureUrl(getGoodsInfo().getPicture4());
    }

    public Long getBrandId() {
        return StringUtils.isEmpty(getGoodsInfo().getBrandId()) ? 0L : Long.parseLong(getGoodsInfo().getBrandId());
    }

    public Date getCreateTime() {
        return getGoodsInfo().getCreateTime();
    }

    public String getCentralpurtype() {
        return getGoodsInfo().getCentralpurtype();
    }

    public String getBarcode() {
        return getGoodsInfo().getBarCode();
    }

    public List<MalSameKindGoods> getMalSameKindGoods() {
        return getGoodsInfo().getMalSameKindGoods();
    }

    public void setIsEcLogistics(String desc) {
        getGoodsInfo().setIsJDLogistics(desc);
    }

    public void setNoReasonToReturnText(String desc) {
        getGoodsInfo().setNoReasonToReturnText(desc);
    }

    public void setGuarantee(String desc) {
        getGoodsInfo().setGuarantee(desc);
    }

    public void setPromiseTips(String desc) {
        getGoodsInfo().setPromiseTips(desc);
    }

    /**
     * The logistics flag is compared with "01" for the Suning platform and with "1" for all
     * others. On a match the supplier is named as the shipper; otherwise the localized
     * manufacturer label is used.
     */
    public String getTipsContent() {
        String tipsContent;
        String manuFacturer = ResManager.loadKDString("厂商", "MalGoods_0", "scm-mal-business");
        if (EcPlatformEnum.ECPLATFORM_SUNING.getVal().equals(getProductSource())) {
            tipsContent = String.format(ResManager.loadKDString("由“%s”发货，并提供售后服务。", "MalGoods_1", "scm-mal-business"), "01".equals(getIsEcLogistics()) ? getSupplier() : manuFacturer);
        } else {
            tipsContent = String.format(ResManager.loadKDString("由“%s”发货，并提供售后服务。", "MalGoods_1", "scm-mal-business"), "1".equals(getIsEcLogistics()) ? getSupplier() : manuFacturer);
        }
        return tipsContent;
    }

    public void setShippingAddress(String admindivisionId) {
        getGoodsInfo().setShippingAddress(admindivisionId);
    }

    public void setOrg(Long orgId) {
        getGoodsInfo().setOrgId(orgId);
    }

    @Deprecated
    public void setQty(BigDecimal qty) {

    }

    public String getProtocolBillno() {
        return getGoodsInfo().getProtocolBillno();
    }

    public String getProductNumber() {
        return getGoodsInfo().getProductNumber();
    }

    public String getProductId() {
        return getGoodsInfo().getProductId();
    }

    /**
     * Blank models come back as an empty string instead of null.
     */
    public String getProductModel() {
        return StringUtils.isBlank(getGoodsInfo().getProductModel()) ? "" : getGoodsInfo().getProductModel();
    }

    public BigDecimal getShopPrice() {
        //精度转换(10.00->10)
        if (null == getGoodsInfo().getShopPrice()){
            return BigDecimal.ZERO;
        }
        return getGoodsInfo().getShopPrice().stripTrailingZeros();
    }

    public String getSupplier() {
        return getGoodsInfo().getSupplier();
    }

    public BigDecimal getTaxPrice() {
        //精度转换(10.00->10)
        if (null == getGoodsInfo().getTaxPrice()){
            return BigDecimal.ZERO;
        }
        return getGoodsInfo().getTaxPrice().stripTrailingZeros();
    }

    /**
     * Reads the shop price, the same source as getShopPrice, and returns zero when it is null.
     */
    public BigDecimal getEcPrice() {
        //精度转换(10.00->10)
        if (null == getGoodsInfo().getShopPrice()){
            return BigDecimal.ZERO;
        }
        return getGoodsInfo().getShopPrice().stripTrailingZeros();
    }

    public Map<BigDecimal, BigDecimal> getLadderPriceRange() {
        return getGoodsInfo().getLadderPriceRange();
    }

    /**
     * A positive result means the current tax price is above the cart price. A tax price of 12 and
     * a cart price of 10 give 2.
     */
    public BigDecimal priceChange(BigDecimal cartPrice) {
        return getTaxPrice().subtract(cartPrice);
    }

    @Deprecated
    public BigDecimal getPriceChange() {
        return BigDecimal.ZERO;
    }

    public String getProductName() {
        return getGoodsInfo().getProductName();
    }

    public String getProductUnitID() {
        return getGoodsInfo().getProductUnitID();
    }

    public String getShippingAddress() {
        return getGoodsInfo().getShippingAddress();
    }

    public String getPromiseTips() {
        return StringUtils.isEmpty(getGoodsInfo().getPromiseTips()) ? "" : getGoodsInfo().getPromiseTips();
    }

    public String getNoReasonToReturnText() {
        return getGoodsInfo().getNoReasonToReturnText();
    }

    public Long getMaterialId() {
        return getGoodsInfo().getMaterialId();
    }

    public String getProductDetail() {
        return xssEscape(getGoodsInfo().getProductDetail());
    }

    public String getSpecification() {
        return xssEscape(getGoodsInfo().getSpecification());
    }

    /**
     * The whole text is escaped once any trigger is found, not just the matching part; text
     * without triggers is returned unchanged.
     */
    private String xssEscape(String text) {
        List<String> words = Arrays.asList("onerror", "<script", "<iframe", "<embed", "<object", "javascript", "@import", "<input", "<textarea", "onclick", "onmouseover");
        if (StringUtils.isNotBlank(text)) {
            String tempText = text.toLowerCase();
            // Matching runs on a lowercased copy, so "<IMG src=x OnLoad=...>" is caught by the
            // event-attribute pattern.
            if (EVENT_HANDLER.matcher(tempText).find()) {
                return StringEscapeUtils.escapeHtml(text);
            }
            // Plain substring checks, so the same words appearing in ordinary prose also cause
            // escaping.
            for (String word : words) {
                if (tempText.contains(word)) {
                    return StringEscapeUtils.escapeHtml(text);
                }
            }
        }
        return text;
    }

    public Map<Object, Map<Object, Object>> getAttributeMap() {
        return getGoodsInfo().getAttributeMap();
    }

    public String getPackinglist() {
        return getGoodsInfo().getPackinglist();
    }

    public String getGuarantee() {
        return getGoodsInfo().getGuarantee();
    }

    public List<ComparePriceInfo> getComparePrices() {
        return getGoodsInfo().getComparePrices();
    }

    public String getIsEcLogistics() {
        return getGoodsInfo().getIsJDLogistics();
    }

    public String getProductSource() {
        return getGoodsInfo().getProductSource();
    }

    public Long getOrgId() {
        return getGoodsInfo().getOrgId();
    }

    public BigDecimal getMinOrderQty() {
        return getGoodsInfo().getMinOrderQty();
    }

    public int getMinPackageQty() {
        return getGoodsInfo().getMinPackageQty();
    }

    public String getSalesDesc() {
        return MalProductUtil.getSalesDesc(getGoodsInfo().getSales());
    }

    public int getLeadtime() {
        return getGoodsInfo().getLeadtime();
    }

    public boolean isGoodsVisible() {
        return getGoodsInfo().isGoodsVisible();
    }


    public Set<Long> getApplicableOrgSet() {
        return getGoodsInfo().getApplicableOrgSet();
    }

    public List<LadderPriceInfo> getLadderPriceInfos() {
        return getGoodsInfo().getLadderPriceInfos();
    }

    public String getCategoryId() {
        return getGoodsInfo().getCategoryId();
    }

    public String getCategoryNumber() {
        return getGoodsInfo().getCategoryNumber();
    }

    public String getCategoryName() {
        return getGoodsInfo().getCategoryName();
    }

    @Override
    public String toString() {
        return "MalGoods{" +
                ", goodsInfo=" + goodsInfo +
                '}';
    }

    public static DynamicObject[] syncEcGoodsToGoodsManage(Set<Long> goodsIdSet) {
        return MalProductUtil.syncEcGoodsToGoodsManage(goodsIdSet);
    }


    /**
     * Uses the product service of this goods' platform and returns an empty list when the platform
     * has none.
     */
    public List<MalSimilarGoods> getMalSimilarGoodsList() {
        MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class, getPlatform());
        if (malProductService != null) {
            return malProductService.getMalSimilarGoodsList(getGoodsInfo());
        }
        return new ArrayList<>();
    }

    /**
     * Builds sale-attribute dimensions from sibling goods in product management that carry every
     * attribute of this goods and are sold and visible. Each dimension lists its values with the
     * goods ids holding them, and this goods' values are marked selected.
     */
    public List<MalSimilarGoods> getAllSelfSimilarGoodsList() {
        Map<Object, Map<Object, Object>> attributeMap = getGoodsInfo().getAttributeMap();
        Map<Long, MalSimilarGoods> attrId2MalSimilarGoodsMap = new LinkedHashMap<>(1024);
        if (null != attributeMap && attributeMap.size() > 0) {
            Set<Long> attributeIds = new HashSet<>(1024);
            for (Map.Entry<Object, Map<Object, Object>> map : attributeMap.entrySet()) {
                for (Map.Entry<Object, Object> attrMap : map.getValue().entrySet()) {
                    // Attribute ids are the inner map's keys parsed as longs; zero ids are
                    // ignored.
                    long attrId = Long.parseLong(String.valueOf(attrMap.getKey()));
                    if (0 != attrId) {
                        attributeIds.add(attrId);
                    }
                }
            }

            //基础属性
            Set<Long> baseAttrIds = new HashSet<>(1024);

            // The first query finds every managed goods row that uses any of these attributes.
            QFilter qFilter = new QFilter("prodattributeentry.prodattribute", "in", attributeIds);
            //先根据属性找出商品ID
            DynamicObjectCollection prodManageDyoCol = QueryServiceHelper.query("pmm_prodmanage",
                    "id,prodattributeentry.prodattribute prodattributeid,prodattributeentry.prodattribute.attributetype attributetype", new QFilter[]{qFilter});
            // Counts matching rows per goods. A goods with count 2 against attributes {A, B} is
            // kept, while one with only A (count 1) is dropped below.
            Map<Long, Integer> goodsCountMap = new HashMap<>(1024);
            for (DynamicObject row : prodManageDyoCol) {
                Long id = row.getLong("id");
                int index = 0;
                if (null != goodsCountMap.get(id)) {
                    index = goodsCountMap.get(id);
                }
                index++;
                goodsCountMap.put(id, index);
                //基类型的属性
                if (!StringUtils.isEmpty(row.getString("attributetype")) && "1".equals(row.getString("attributetype"))) {
                    // Records every attribute of base type "1" found among the matches; these
                    // attributes later serve only to filter and never become dimensions.
                    baseAttrIds.add(row.getLong("prodattributeid"));
                }
            }
            Set<Long> goodsId = new HashSet<>(1024);

            for (Map.Entry<Long, Integer> map : goodsCountMap.entrySet()) {
                if (map.getValue() >= attributeIds.size()) {
                    goodsId.add(map.getKey());
                }
            }
            if (goodsId.size() > 0) {
                // 1、通过商品ID过滤
                qFilter = new QFilter("goods.id", "in", goodsId);
                // 2、通过商品的上下架状态过滤
                qFilter.and(new QFilter("mallstatus", "=", MallStatusEnum.SOLD.getVal()));
                // 3、通过商品的可见范围过滤
                QFilter orgQfilter = new QFilter("isgoodvisible", "=", true).or(new QFilter("entryentity.orgname", "=", goodsInfo.getOrgId()));
                // Visibility uses this goods' org, and goods restricted to other orgs are
                // excluded.
                qFilter.and(orgQfilter);

                String goodsPoolSeletors = "goods.id";
                DynamicObjectCollection pmmProdpools = QueryServiceHelper.query("pmm_prodpool", goodsPoolSeletors, new QFilter[]{qFilter});
                goodsId.clear();
                for (DynamicObject row : pmmProdpools) {
                    goodsId.add(row.getLong("goods.id"));
                }
                //如果都不可售,则直接返回
                if (goodsId.size() == 0) {
                    return new ArrayList<>(attrId2MalSimilarGoodsMap.values());
                }
                qFilter = new QFilter("id", "in", goodsId);
                //找出属性值
                //基础属性也携带出去,再把数组中需要进行筛选掉
                String selectors = "prodattributeentry.prodattribute.attributetype attributetype,id,prodattributeentry,prodattributeentry.prodattribute prodattributeid,prodattributeentry.prodattribute.name attributename," +
                        "prodattributeentry.prodattributevalue attributevalueid,prodattributeentry.prodattributevalue.name attributevaluename,prodattributeentry.prodattribute.prodattributegroup prodattributegroupid,prodattributeentry.prodattribute.prodattributegroup.name attributegroupname";
                // The second query loads all attribute rows of the sold candidates, including
                // attributes outside this goods' set, so base-type mismatches can be detected.
                prodManageDyoCol = QueryServiceHelper.query("pmm_prodmanage", selectors, new QFilter[]{qFilter});

                Set<Long> removeGoodsId = new HashSet<>(1024);
                for (DynamicObject row : prodManageDyoCol) {
                    // 基类型的商品
                    if ("1".equals(row.getString("attributetype")) && !baseAttrIds.contains(row.getLong("prodattributeid"))) {
                        // A candidate with a base-type attribute not found among the base
                        // attributes collected earlier is excluded entirely.
                        removeGoodsId.add(row.getLong("id"));
                    }
                }

                Map<Long, MalSaleAttr> attrValueId2MalSaleAttrMap = new HashMap<>(1024);

                // Dimensions are numbered from 1 in the order their attribute first appears in the
                // rows.
                int dim = 1;
                for (DynamicObject row : prodManageDyoCol) {
                    // Only non-base attributes that this goods itself has become dimensions, and
                    // only for candidates that were not excluded.
                    if (!removeGoodsId.contains(row.getLong("id"))
                            && !baseAttrIds.contains(row.getLong("prodattributeid"))
                            && attributeIds.contains(row.getLong("prodattributeid"))) {
                        MalSimilarGoods malSimilarGoods = attrId2MalSimilarGoodsMap.get(row.getLong("prodattributeid"));
                        if (malSimilarGoods == null) {
                            malSimilarGoods = new MalSimilarGoods();
                            malSimilarGoods.setDim(dim++);
                            List<MalSaleAttr> malSaleAttrs = new ArrayList<>();
                            SaleAttrInfo saleAttrInfo = new SaleAttrInfo();
                            saleAttrInfo.setSaleValue(row.getString("attributevaluename"));
                            Set skuIds = new HashSet<>(1024);
                            skuIds.add(row.getLong("id"));
                            saleAttrInfo.setSkuIds(skuIds);
                            MalSaleAttr malSaleAttr = new MalSaleAttr(saleAttrInfo);
                            // Marks the value held by this goods as selected and records this
                            // goods' SKU as the dimension's selected SKU.
                            if (getId().longValue() == row.getLong("id")) {
                                malSimilarGoods.setSelectedSku(getSku());
                                malSaleAttr.setSelected(true);
                            }
                            malSaleAttrs.add(malSaleAttr);
                            malSimilarGoods.setSaleGroupName(row.getString("attributegroupname"));
                            malSimilarGoods.setSaleName(row.getString("attributename"));
                            malSimilarGoods.setMalSaleAttrs(malSaleAttrs);
                            attrId2MalSimilarGoodsMap.put(row.getLong("prodattributeid"), malSimilarGoods);
                            // Values are indexed by attribute value id alone, across all
                            // dimensions, so later rows with the same value id add their goods id
                            // to the same entry.
                            attrValueId2MalSaleAttrMap.put(row.getLong("attributevalueid"), malSaleAttr);
                        } else {

                            MalSaleAttr malSaleAttr = attrValueId2MalSaleAttrMap.get(row.getLong("attributevalueid"));
                            if (malSaleAttr == null) {
                                SaleAttrInfo saleAttrInfo = new SaleAttrInfo();
                                saleAttrInfo.setSaleValue(row.getString("attributevaluename"));
                                Set skuIds = new HashSet<>(1024);
                                skuIds.add(row.getLong("id"));
                                saleAttrInfo.setSkuIds(skuIds);
                                malSaleAttr = new MalSaleAttr(saleAttrInfo);

                                malSimilarGoods.getMalSaleAttrs().add(malSaleAttr);
                                attrValueId2MalSaleAttrMap.put(row.getLong("attributevalueid"), malSaleAttr);
                            } else {
                                // An existing value collects one more goods id, giving the set of
                                // goods that offer this value.
                                malSaleAttr.getSkuIds().add(row.getLong("id"));
                            }

                            if (getId().longValue() == row.getLong("id")) {
                                malSimilarGoods.setSelectedSku(getSku());
                                malSaleAttr.setSelected(true);
                            }
                        }
                    }
                }

                return new ArrayList<>(attrId2MalSimilarGoodsMap.values());
            }
        }
        return new ArrayList<>(attrId2MalSimilarGoodsMap.values());
    }

    /**
     * 本商品的相似商品信息
     * 比如商品的颜色,尺码信息等
     *
     * @param dim
     * @param saleAttrName
     * @return
     */
    public String getSimilarSku(int dim, String saleAttrName) {
        // Finds the goods reached by switching dimension dim to saleAttrName while keeping the
        // selected values of the other dimensions. Dimensions come from the platform's product
        // service.
        String res = "";
        List<MalSimilarGoods> malSimilarGoodsList = getMalSimilarGoodsList();
        MalSaleAttr similarMalSaleAttr = null;
        for (MalSimilarGoods malSimilarGoods : malSimilarGoodsList) {
            if (dim == malSimilarGoods.getDim()) {
                for (MalSaleAttr malSaleAttr : malSimilarGoods.getMalSaleAttrs()) {
                    // If the value appears more than once within the dimension, the last one found
                    // is used.
                    if (StringUtils.equals(malSaleAttr.getSaleValue(), saleAttrName)) {
                        similarMalSaleAttr = malSaleAttr;
                    }
                }
            }
        }
        if (similarMalSaleAttr == null) {
            // Thrown when the dimension or the value is not found.
            throw new KDBizException("dim:" + dim + ",saleAttrName:" + saleAttrName + "similar sku not exist.");
        }
        // With one dimension, the first non-empty goods id in the value's set is returned, in the
        // set's iteration order.
        if (malSimilarGoodsList.size() == 1) {
            for (Object skuId : similarMalSaleAttr.getSkuIds()) {
                if (StringUtils.isBlank(res) && !ObjectUtils.isEmpty(skuId)) {
                    return String.valueOf(skuId);
                }
            }
            return res;
        } else {
            // Intersects with the selected value of every other dimension. Red {1, 2, 3} combined
            // with a selected size M {2, 4} leaves {2}, so "2" is returned.
            Set<Object> skuSet = new HashSet<>(similarMalSaleAttr.getSkuIds());
            for (MalSimilarGoods malSimilarGoods : malSimilarGoodsList) {
                if (malSimilarGoods.getDim() != dim) {
                    for (MalSaleAttr malSaleAttr : malSimilarGoods.getMalSaleAttrs()) {
                        if (malSaleAttr.isSelected()) {
                            skuSet.retainAll(malSaleAttr.getSkuIds());
                        }
                    }
                }
            }
            // An empty intersection gives an empty string; with several ids left, any one of them
            // may be returned.
            return skuSet.isEmpty() ? "" : skuSet.iterator().next().toString();
        }
    }

    /**
     * Runs the platform's goods synchronisation flow synchronously and maps each returned goods
     * number to its id; a missing or empty output gives an empty map.
     */
    public static Map<String, Long> ecSync(List<String> goodsNumbers, String platform) {
        Map<String, Long> res = new HashMap<>();
        try {
            // The goods number list is wrapped in a one-element list, so the flow receives the
            // whole list as its single argument.
            Map<String, Object> executeRes = (Map<String, Object>) DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "execute",
                    new Object[]{getServiceFlowNumber(platform), Collections.singletonList(goodsNumbers)});
            Map<String, Object> output = (Map<String, Object>) executeRes.get("output");
            if (ObjectUtils.isEmpty(output)) {
                return res;
            }
            Object ecGoodsObjs = output.get("CQ_EC_GOODS");
            if (ObjectUtils.isEmpty(ecGoodsObjs)) {
                return res;
            }
            JSONArray goodsJa = JSONArray.fromObject(ecGoodsObjs);
            for (int i = 0; i < goodsJa.size(); i++) {
                JSONObject goodsJo = goodsJa.getJSONObject(i);
                // A repeated number in the output keeps the id of its last occurrence.
                res.put(goodsJo.getString("number"), goodsJo.getLong("id"));
            }
            return res;
        } catch (Exception e) {
            // Every failure, including a missing platform service, is logged and rethrown as
            // KDBizException carrying the original message.
            log.warn(ExceptionUtil.getStackTrace(e));
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Starts the same flow through ApiAccessor without reading any result.
     */
    public static void asyncEcSync(List<String> goodsNumbers, String platform) {
        try {
            // An empty selection is rejected before the flow is started; the catch below rethrows
            // it with the same message.
            if (goodsNumbers.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("请选择至少一行数据进行操作。", "MalGoods_3", "scm-mal-business"));
            }

            ApiAccessor.invokeServiceFlow(getServiceFlowNumber(platform), Collections.singletonList(goodsNumbers));
        } catch (Exception e) {
            log.warn(ExceptionUtil.getStackTrace(e));
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Throws when the platform has no product service, so callers never receive a flow number for
     * an unknown platform.
     */
    private static String getServiceFlowNumber(String platform) {
        String serviceFlowNumber = "";
        MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class, platform);
        if (malProductService != null) {
            serviceFlowNumber = malProductService.getEcSyncServiceFlowNumber();
        } else {
            throw new KDBizException(ResManager.loadKDString("找不到对应电商的商品初始化流程。", "MalGoods_4", "scm-mal-business"));
        }
        return serviceFlowNumber;
    }


    public boolean isSimilar() {
        return goodsInfo.isSimilar();
    }

    public boolean isSamekind() {
        return goodsInfo.isSamekind();
    }

    public BigDecimal getQty() {
        return goodsInfo.getQty();
    }


    /**
     * 查询电商商品类型
     *
     * @param categoryNumber
     * @param platform
     * @return
     */
    public static MalCategory queryMalCategory(String categoryNumber, String platform) {
        // Returns null when the platform has no product service.
        MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class, platform);
        if (malProductService != null) {
            return malProductService.queryMalCategory(categoryNumber);
        }
        return null;
    }
}
