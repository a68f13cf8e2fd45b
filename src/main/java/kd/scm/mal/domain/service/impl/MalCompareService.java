/*
 * Keeps two kinds of data for the mall compare feature. mal_comparerecord holds each user's list
 * of goods to compare. mal_compareprice holds saved price comparisons: each one is a header with
 * one entry row per goods, and the lowest positive tax price is flagged. Public methods load goods
 * through loadGoods, build or load a header, change its rows with removeEntries and addEntry, and
 * always finish with saveCompare, which recalculates the flags and stamps the compare date. Goods
 * ids travel as Long throughout, and missing goods or missing compares raise KDBizException.
 */
package kd.scm.mal.domain.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.business.service.MalGoodsCommentService;
import kd.scm.mal.common.util.MalAddressUtil;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.compare.MalAddCompareParam;
import kd.scm.mal.domain.model.compare.MalCompareRecord;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.service.IMalCompareService;

/**
 * 商城比价：用户的比较商品（mal_comparerecord），比价记录（mal_compareprice：一次比价一单、每个商品一行，含税单价最低的行比价结果为1）
 */
public class MalCompareService implements IMalCompareService {

    /**
     * Entity holding one row per user and goods on that user's compare list.
     */
    private static final String COMPARE_RECORD = "mal_comparerecord";
    /**
     * Entity holding compare headers with their entryentity rows.
     */
    private static final String COMPARE_PRICE = "mal_compareprice";
    /**
     * Values written to each row's compareresult: "1" marks the lowest positive price and "0"
     * marks every other row.
     */
    private static final String LOWEST = "1";
    private static final String NOT_LOWEST = "0";

    @Override
    public int addCompareRecord(Long productId, Long userId, int f) {
        return addCompareRecords(Collections.singleton(productId), userId, f);
    }

    /**
     * f 为1时加入比较（已在比较中的跳过），否则移除；返回该用户比较中的商品数
     */
    @Override
    public int addCompareRecords(Set<Long> productIds, Long userId, int f) {
        // Any f other than 1, including 0 or -1, removes the goods.
        if (f != 1) {
            deleteCompareRecords(productIds, userId);
        } else {
            // Reads the goods already on the list so that adding the same goods again creates no
            // duplicate row.
            Set<Long> existIds = queryCompareRecords(userId, productIds, null, null).stream().map(MalCompareRecord::getGoodsId).collect(Collectors.toSet());
            List<DynamicObject> records = new ArrayList<>(productIds.size());
            for (Long productId : productIds) {
                if (!existIds.contains(productId)) {
                    DynamicObject record = BusinessDataServiceHelper.newDynamicObject(COMPARE_RECORD);
                    record.set("user", userId);
                    record.set("goods", productId);
                    record.set("createtime", TimeServiceHelper.now());
                    records.add(record);
                }
            }
            // When every goods is already present the array is empty and nothing new is stored.
            SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        }
        // The count is read again after the save or delete, so it reflects the list as stored.
        return queryCompareRecords(userId, null, null, null).size();
    }

    @Override
    public void deleteCompareRecords(Set<Long> productIds, Long userId) {
        // Deletes only the given user's rows, and only for the listed goods.
        DeleteServiceHelper.delete(COMPARE_RECORD, new QFilter("user", "=", userId).and("goods", "in", productIds).toArray());
    }

    @Override
    public List<MalCompareRecord> queryCurrentUserCompareRecords() {
        return queryCompareRecords(RequestContext.get().getCurrUserId(), null, null, null);
    }

    /**
     * 商品、起止时间为null时不限；按加入时间排序
     */
    @Override
    public List<MalCompareRecord> queryCompareRecords(Long userId, Set<Long> productIds, Date startTime, Date endTime) {
        // Each null argument simply adds no condition. Passing a non-null set of productIds
        // restricts the result to those goods.
        QFilter filter = new QFilter("user", "=", userId);
        if (productIds != null) {
            filter.and("goods", "in", productIds);
        }
        if (startTime != null) {
            filter.and("createtime", ">=", startTime);
        }
        if (endTime != null) {
            filter.and("createtime", "<=", endTime);
        }
        List<MalCompareRecord> res = new ArrayList<>();
        // The results are ordered by when the goods joined the list, with the oldest first.
        for (DynamicObject row : QueryServiceHelper.query(COMPARE_RECORD, "id,user,goods,createtime", filter.toArray(), "createtime asc")) {
            res.add(new MalCompareRecord(row.getLong("id"), row.getLong("user"), row.getLong("goods"), row.getDate("createtime")));
        }
        return res;
    }

    @Override
    public List<MalGoods> getSimpleCompareGoods(Long userId) {
        return getCompareGoods(userId, null, false);
    }

    @Override
    public List<MalGoods> getSimpleCompareGoods(Long userId, Long categoryId) {
        return getCompareGoods(userId, categoryId, false);
    }

    @Override
    public List<MalGoods> getDetailCompareGoods(Long userId) {
        return getCompareGoods(userId, null, true);
    }

    @Override
    public List<MalGoods> getDetailCompareGoods(Long userId, Long categoryId) {
        return getCompareGoods(userId, categoryId, true);
    }

    /**
     * 只留好评率（%）不低于 score 的商品
     */
    @Override
    public List<MalGoods> getDetailCompareGoods(Long userId, Long categoryId, BigDecimal score) {
        // With a null score the method returns the same list as the two-argument overload.
        List<MalGoods> goodsList = getCompareGoods(userId, categoryId, true);
        if (score == null) {
            return goodsList;
        }
        MalGoodsCommentService commentService = new MalGoodsCommentService();
        return goodsList.stream().filter(malGoods -> {
            // Each goods costs one comment query asking for page 1 with size 1. Only the
            // statistics map is read, and its positiveRate is read as an Integer.
            Map<?, ?> statistics = (Map<?, ?>) commentService.queryGoodsComment(malGoods.getId(), 1, 1, null).get("statistics");
            // Goods at exactly the threshold are kept, e.g. a positiveRate of 80 passes a score of
            // 80.
            return BigDecimal.valueOf((Integer) statistics.get("positiveRate")).compareTo(score) >= 0;
        }).collect(Collectors.toList());
    }

    /**
     * 用户比较中的商品，按加入顺序；分类不为null时只留该分类的，明细比较时带库存与详情
     */
    private List<MalGoods> getCompareGoods(Long userId, Long categoryId, boolean detail) {
        // The LinkedHashSet keeps the goods in join order and drops repeated goods ids.
        Set<Long> goodsIds = queryCompareRecords(userId, null, null, null).stream().map(MalCompareRecord::getGoodsId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (goodsIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The detail flag is passed as both batchInstance options, so a simple list skips stock
        // and detail loading.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(goodsIds, detail, detail);
        // Goods that batchInstance could not build are dropped. The category is compared as text,
        // so a categoryId of 101 matches getCategoryId() "101".
        return goodsIds.stream().map(malGoodsMap::get).filter(Objects::nonNull)
                .filter(malGoods -> categoryId == null || String.valueOf(categoryId).equals(malGoods.getCategoryId())).collect(Collectors.toList());
    }

    /**
     * 商品须存在、上架且有价格，否则抛出异常
     */
    @Override
    public void validateCompareGoods(Long goodsId) {
        // A null organization and a null region make loadGoods use the current organization and
        // the default delivery region.
        MalGoods malGoods = loadGoods(Collections.singleton(goodsId), null, null).get(goodsId);
        if (malGoods == null) {
            throw new KDBizException(ResManager.loadKDString("商品不存在，不能比较。", "MalCompareService_0", "scm-mal-mservice"));
        }
        if (!malGoods.validateMallStatus()) {
            throw new KDBizException(ResManager.loadKDString("商品“{0}”已下架，不能比较。", "MalCompareService_1", "scm-mal-mservice", malGoods.getName()));
        }
        // A zero or negative tax price counts as having no price.
        if (malGoods.getTaxPrice().signum() <= 0) {
            throw new KDBizException(ResManager.loadKDString("商品“{0}”没有价格，不能比较。", "MalCompareService_2", "scm-mal-mservice", malGoods.getName()));
        }
    }

    @Override
    public Long addComparePriceRecord(Long compareId, Long goodsId, Long skuId, Long orgId) {
        return addComparePriceRecord(compareId, goodsId, skuId, orgId, null);
    }

    /**
     * 按组织取商品当前价格加入比价（compareId 为空时新建比价，同一商品已在其中时更新其价格）；extraData 的字段（如 remark、
     * comparedetailshot、pageid）写到比价上
     *
     * @return 比价id
     */
    @Override
    public Long addComparePriceRecord(Long compareId, Long goodsId, Long skuId, Long orgId, List<Map<String, Object>> extraData) {
        // A compareId of null or 0 starts a new header for the given organization and the current
        // user, and any other id must exist or loadCompare throws.
        DynamicObject compare = compareId == null || compareId == 0L ? newCompare(orgId, null) : loadCompare(compareId);
        MalGoods malGoods = loadGoods(Collections.singleton(goodsId), orgId, null).get(goodsId);
        if (malGoods == null) {
            throw new KDBizException(ResManager.loadKDString("商品不存在，不能比较。", "MalCompareService_0", "scm-mal-mservice"));
        }
        // Rows for the same goods and SKU are removed first, so adding the same goods again
        // replaces its row with the current price instead of adding a second one.
        removeEntries(compare, goodsId, skuId);
        addEntry(compare, malGoods, skuId);
        if (extraData != null) {
            // Each map's entries are set as header fields in list order, so a key that appears in
            // a later map overwrites the earlier value.
            extraData.forEach(data -> data.forEach(compare::set));
        }
        // The id is read after the save because a newly created header only gets its id when it is
        // saved.
        saveCompare(compare);
        return compare.getLong("id");
    }

    /**
     * skuId 为null时移除该商品的所有行；比价没有行时删除比价
     */
    @Override
    public void deleteComparePriceRecord(Long compareId, Long goodsId, Long skuId) {
        // Throws KDBizException when the compare id does not exist.
        DynamicObject compare = loadCompare(compareId);
        removeEntries(compare, goodsId, skuId);
        // Removing the last row deletes the whole header, and otherwise the lowest-price flags are
        // recalculated for the rows that remain.
        if (compare.getDynamicObjectCollection("entryentity").isEmpty()) {
            DeleteServiceHelper.delete(COMPARE_PRICE, new QFilter("id", "=", compareId).toArray());
        } else {
            saveCompare(compare);
        }
    }

    @Override
    public List<ComparePriceInfo> queryComparePriceRecordShot(Long userId) {
        // Returns one ComparePriceInfo per entry row, from every compare that this user made.
        return queryComparePriceInfos(new QFilter("compareperson", "=", userId));
    }

    /**
     * 每个商品取含它的最近一次比价（组织为空或0时不限组织，compareIds 为空时不限比价）的全部行
     *
     * @return key 为商品id；没有比价的商品不在其中
     */
    @Override
    public Map<Long, List<ComparePriceInfo>> queryComparePriceRecord(List<Long> spus, Long orgId, Set<Long> compareIds) {
        QFilter filter = new QFilter("entryentity.goods", "in", spus);
        if (orgId != null && orgId != 0L) {
            filter.and("compareorg", "=", orgId);
        }
        if (compareIds != null && !compareIds.isEmpty()) {
            filter.and("id", "in", compareIds);
        }
        // The map is sized to twice the goods count to limit rehashing.
        Map<Long, Long> goodsId2CompareIdMap = new HashMap<>(spus.size() << 1);
        // Rows arrive with the newest compare first, so putIfAbsent keeps the latest compare that
        // contains each goods.
        for (DynamicObject row : QueryServiceHelper.query(COMPARE_PRICE, "id,entryentity.goods goods", filter.toArray(), "comparedate desc")) {
            goodsId2CompareIdMap.putIfAbsent(row.getLong("goods"), row.getLong("id"));
        }
        // A single query loads every row of the chosen compares, which are then grouped by compare
        // id.
        Map<Long, List<ComparePriceInfo>> compareId2InfosMap = queryComparePriceInfos(new QFilter("id", "in", goodsId2CompareIdMap.values()))
                .stream().collect(Collectors.groupingBy(ComparePriceInfo::getCompareId));
        Map<Long, List<ComparePriceInfo>> res = new HashMap<>(goodsId2CompareIdMap.size() << 1);
        // Goods that share a latest compare get the same list of infos.
        goodsId2CompareIdMap.forEach((goodsId, id) -> res.put(goodsId, compareId2InfosMap.get(id)));
        return res;
    }

    /**
     * 每个商品与其后的商品比价一次，一次至多 comparePriceMaxSize 个商品（为空或不大于0时不限），操作人为当前用户
     */
    @Deprecated
    @Override
    public Map<Long, Long> addComparePriceRecord(Map<Long, List<Long>> spuIdSet, Long orgId, Long comparePriceMaxSize) {
        Map<Long, List<Long>> goodsMap = new LinkedHashMap<>(spuIdSet.size() << 1);
        // When a list has the maximum size or more, it is cut to maxSize-1 ids, which leaves room
        // for the key goods, e.g. a maximum of 3 and five ids keeps the first two.
        spuIdSet.forEach((goodsId, compareGoodsIds) -> goodsMap.put(goodsId, comparePriceMaxSize == null || comparePriceMaxSize <= 0
                || compareGoodsIds.size() < comparePriceMaxSize ? compareGoodsIds : compareGoodsIds.subList(0, comparePriceMaxSize.intValue() - 1)));
        MalAddCompareParam param = new MalAddCompareParam();
        param.setGoodsMap(goodsMap);
        param.setOrgId(orgId);
        // The deprecated form always runs as the current user and takes no region, so loadGoods
        // uses the default delivery region.
        param.setOpUserId(RequestContext.get().getCurrUserId());
        return addComparePriceRecord(param);
    }

    /**
     * 每个商品（key）与其后的商品（value）按组织、地区的当前价格比价一次
     *
     * @return key 为商品id，value 为比价id；商品都取不到时不比价
     */
    @Override
    public Map<Long, Long> addComparePriceRecord(MalAddCompareParam malAddCompareParam) {
        // Loads the key goods and all of their compare goods in one batch, and the set removes ids
        // that appear in several lists.
        Set<Long> allGoodsIds = new LinkedHashSet<>(malAddCompareParam.getGoodsMap().keySet());
        malAddCompareParam.getGoodsMap().values().forEach(allGoodsIds::addAll);
        Map<Long, MalGoods> malGoodsMap = loadGoods(allGoodsIds, malAddCompareParam.getOrgId(), malAddCompareParam.getAdminDivisionId());
        Map<Long, Long> res = new LinkedHashMap<>();
        malAddCompareParam.getGoodsMap().forEach((goodsId, compareGoodsIds) -> {
            // Every key gets its own new header, so the result holds one compare per key.
            DynamicObject compare = newCompare(malAddCompareParam.getOrgId(), malAddCompareParam.getOpUserId());
            // The key goods comes first, and it is not added twice when it also appears in its own
            // compare list.
            Set<Long> goodsIds = new LinkedHashSet<>(Collections.singleton(goodsId));
            goodsIds.addAll(compareGoodsIds);
            // Goods that failed to load are skipped, e.g. a key of 1 with [2,3] where 3 is missing
            // gives rows for 1 and 2.
            goodsIds.stream().map(malGoodsMap::get).filter(Objects::nonNull).forEach(malGoods -> addEntry(compare, malGoods, null));
            // A compare with no rows is neither saved nor reported in the result.
            if (!compare.getDynamicObjectCollection("entryentity").isEmpty()) {
                saveCompare(compare);
                res.put(goodsId, compare.getLong("id"));
            }
        });
        return res;
    }

    /**
     * 按组织（为空时当前组织）与地区（为空时默认收货地址的地区）取商品
     */
    private static Map<Long, MalGoods> loadGoods(Collection<Long> goodsIds, Long orgId, Long adminDivisionId) {
        // Goods that have no platform entry are dropped before any goods object is built.
        Map<Long, String> goodsId2PlatformMap = MalProductUtil.getGoodsId2PlatformMap(new ArrayList<>(goodsIds));
        // The region id is passed on as text, so the default region id is looked up only when
        // adminDivisionId is null.
        String addressId = String.valueOf(adminDivisionId == null ? MalAddressUtil.getDefaultAdmindivisionId() : adminDivisionId);
        // Unlike newCompare, an orgId of 0 is kept here and only null falls back to the current
        // organization.
        Long goodsOrgId = orgId == null ? RequestContext.get().getOrgId() : orgId;
        return MalGoods.batchInstance(goodsIds.stream().filter(goodsId2PlatformMap::containsKey).map(goodsId -> MalMatGoodsInitParam
                .buildGeneralParam(goodsId, goodsId2PlatformMap.get(goodsId), null, addressId, goodsOrgId)).collect(Collectors.toList()), false, false);
    }

    private static DynamicObject newCompare(Long orgId, Long userId) {
        DynamicObject compare = BusinessDataServiceHelper.newDynamicObject(COMPARE_PRICE);
        // A null or zero organization and a null user fall back to the request's current
        // organization and user.
        compare.set("compareorg", orgId == null || orgId == 0L ? RequestContext.get().getOrgId() : orgId);
        compare.set("compareperson", userId == null ? RequestContext.get().getCurrUserId() : userId);
        return compare;
    }

    private static DynamicObject loadCompare(Long compareId) {
        DynamicObject compare = BusinessDataServiceHelper.loadSingle(compareId, COMPARE_PRICE);
        if (compare == null) {
            throw new KDBizException(ResManager.loadKDString("比价记录不存在。", "MalCompareService_3", "scm-mal-mservice"));
        }
        return compare;
    }

    private static void removeEntries(DynamicObject compare, Long goodsId, Long skuId) {
        // A goods row is matched through goods_id, and a null skuId matches every SKU of that
        // goods.
        compare.getDynamicObjectCollection("entryentity").removeIf(entry -> goodsId.equals(entry.getLong("goods_id"))
                && (skuId == null || skuId.equals(entry.getLong("sku"))));
    }

    private static void addEntry(DynamicObject compare, MalGoods malGoods, Long skuId) {
        DynamicObject entry = compare.getDynamicObjectCollection("entryentity").addNew();
        entry.set("goods", malGoods.getId());
        entry.set("sku", skuId);
        // The row takes a snapshot of the goods data at this moment, so later price changes do not
        // touch saved comparisons.
        entry.set("price", malGoods.getGoodsInfo().getTaxPrice());
        // The supplier id comes as text from MalGoods and is converted to Long here.
        entry.set("supplier", Long.valueOf(malGoods.getSupplierId()));
        entry.set("goodsnumber", malGoods.getNumber());
        entry.set("goodsname", malGoods.getName());
        entry.set("goodsdesc", malGoods.getGoodsInfo().getProductDesc());
        entry.set("goodspic", malGoods.getThumbnail());
        entry.set("goodssource", malGoods.getPlatform());
        entry.set("goodsunit", malGoods.getUnitId());
    }

    /**
     * 重算比价结果（有价格的行中最低价的为1）并保存，比价日期为当前时间
     */
    private static void saveCompare(DynamicObject compare) {
        DynamicObjectCollection entries = compare.getDynamicObjectCollection("entryentity");
        // Rows with a price of zero or less are left out when the lowest price is found.
        BigDecimal lowest = entries.stream().map(entry -> entry.getBigDecimal("price")).filter(price -> price.signum() > 0)
                .min(BigDecimal::compareTo).orElse(null);
        // Every row tied at the lowest price gets "1", e.g. prices 0, 12.5, 10 and 10 give 0, 0, 1
        // and 1. When no row has a positive price, every row gets "0".
        entries.forEach(entry -> entry.set("compareresult", lowest != null && lowest.compareTo(entry.getBigDecimal("price")) == 0 ? LOWEST : NOT_LOWEST));
        compare.set("comparedate", TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[]{compare});
    }

    private static List<ComparePriceInfo> queryComparePriceInfos(QFilter filter) {
        // Header fields are selected together with entry fields, so each result row is one entry
        // that carries a copy of its header.
        String fields = "id,compareorg,compareperson,compareperson.name personname,comparedate,remark,comparedetailshot,pageid,"
                + "entryentity.goods goods,entryentity.price price,entryentity.supplier supplier,entryentity.compareresult compareresult,"
                + "entryentity.goodsnumber goodsnumber,entryentity.goodsname goodsname,entryentity.goodsdesc goodsdesc,"
                + "entryentity.goodspic goodspic,entryentity.goodssource goodssource,entryentity.goodsunit goodsunit";
        List<ComparePriceInfo> res = new ArrayList<>();
        // Results are ordered by compare date with the newest first, which queryComparePriceRecord
        // relies on when it groups the rows.
        for (DynamicObject row : QueryServiceHelper.query(COMPARE_PRICE, fields, filter.toArray(), "comparedate desc")) {
            ComparePriceInfo info = new ComparePriceInfo();
            info.setCompareId(row.getLong("id"));
            info.setCompareOrg(row.getLong("compareorg"));
            info.setComparePerson(row.getLong("compareperson"));
            info.setComparePersonName(row.getString("personname"));
            info.setCompareDate(row.getDate("comparedate"));
            info.setRemark(row.getString("remark"));
            info.setCompareDetailShot(row.getString("comparedetailshot"));
            info.setPageId(row.getLong("pageid"));
            info.setGoodsId(row.getLong("goods"));
            info.setPrice(row.getBigDecimal("price"));
            info.setSupplierId(row.getLong("supplier"));
            info.setCompareResult(row.getString("compareresult"));
            info.setGoodsNumber(row.getString("goodsnumber"));
            info.setGoodsName(row.getString("goodsname"));
            info.setGoodsDesc(row.getString("goodsdesc"));
            info.setGoodsPic(row.getString("goodspic"));
            info.setGoodsSource(row.getString("goodssource"));
            info.setGoodsUnit(row.getLong("goodsunit"));
            res.add(info);
        }
        return res;
    }
}
