/*
 * Gathers goods helpers for the mall. The core path reads e-commerce goods, their price and
 * listing-status rows, and the platform admission settings. It then fills goods-management objects
 * with the same ids, either freshly created or already loaded; one entry point saves them and the
 * other only returns them. The remaining methods are independent queries and formatters: platform
 * lookup by goods id, image addresses, tax-rate ids, self-operated attributes, sales text, cart
 * deletion and product pools.
 */
package kd.scm.mal.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;

/**
 * 商城商品工具：电商商品（pbd_mallgoods 及其价格、上下架状态）转为商品管理（pmm_prodmanage，与 pbd_goods 同表、同id）的商品
 */
public class MalProductUtil {

    /**
     * Threshold and divisor for the sales text: below it sales show as a plain number, at or above
     * it in units of ten thousand.
     */
    private static final BigDecimal TEN_THOUSAND = BigDecimal.valueOf(10000);

    /**
     * 电商商品同步到商品管理：按电商商品的当前信息新增同id的商品或更新已有商品的这些字段；不是电商商品的id跳过
     *
     * @return 保存的商品
     */
    public static DynamicObject[] syncEcGoodsToGoodsManage(Set<Long> goodsIdSet) {
        // Capacity is twice the id count so loading existing goods does not trigger a rehash.
        Map<Long, DynamicObject> existGoodsMap = new HashMap<>(goodsIdSet.size() << 1);
        // Existing goods are loaded as full data objects so that convert updates them in place
        // instead of creating new ones.
        for (DynamicObject goodsDyn : BusinessDataServiceHelper.load(goodsIdSet.toArray(), EntityMetadataCache.getDataEntityType("pmm_prodmanage"))) {
            existGoodsMap.put(goodsDyn.getLong("id"), goodsDyn);
        }
        // Ids absent from pbd_mallgoods are dropped by convert, so the array may be shorter than
        // the id set; its order follows the pbd_mallgoods query rows.
        DynamicObject[] goodsDyns = convert(goodsIdSet, existGoodsMap).values().toArray(new DynamicObject[0]);
        // An empty array skips the save call entirely.
        if (goodsDyns.length > 0) {
            SaveServiceHelper.save(goodsDyns);
        }
        return goodsDyns;
    }

    /**
     * 电商商品转为商品管理的商品对象（不保存）：价格取电商商品价格，供应商取该平台电商准入的商城供应商，币别取该平台的商品币别
     *
     * @return key 为电商商品id
     */
    public static Map<Long, DynamicObject> covertEcGoodsToProdManage(Set<Long> ecGoodsIds) {
        // Passing an empty existing-goods map makes every result a new pmm_prodmanage object
        // carrying the e-commerce goods id.
        return convert(ecGoodsIds, new HashMap<>());
    }

    /**
     * Shared by both entry points. Objects found in existGoodsMap are modified in place and
     * returned; the others are created with the same id.
     */
    private static Map<Long, DynamicObject> convert(Set<Long> ecGoodsIds, Map<Long, DynamicObject> existGoodsMap) {
        Map<Long, DynamicObject> res = new LinkedHashMap<>(ecGoodsIds.size() << 1);
        // Empty input returns before any query runs.
        if (ecGoodsIds.isEmpty()) {
            return res;
        }
        // Price and status rows are keyed by goods id; if a goods has several rows, the last one
        // read wins.
        Map<Long, DynamicObject> priceMap = rowsOfMallGoods("pbd_mallgoods_price", "mallgoods,price,nakedprice,mallprice,taxrate", ecGoodsIds);
        Map<Long, DynamicObject> statusMap = rowsOfMallGoods("pbd_mallgoods_status", "mallgoods,mallstatus", ecGoodsIds);
        Map<String, Long> platform2CurrIdMap = new HashMap<>(8);
        Map<String, Long> platform2SupplierIdMap = new HashMap<>(8);
        // All admission rows are read without a filter. For a platform with several rows, the
        // supplier comes from the last row read, while the currency comes from the first because
        // of putIfAbsent.
        for (DynamicObject ecAdmit : QueryServiceHelper.query("pmm_ecadmit", "platform,malsupplier,currency", new QFilter[0])) {
            platform2SupplierIdMap.put(ecAdmit.getString("platform"), ecAdmit.getLong("malsupplier"));
            platform2CurrIdMap.putIfAbsent(ecAdmit.getString("platform"), ecAdmit.getLong("currency"));
        }
        for (DynamicObject ecGoods : QueryServiceHelper.query("pbd_mallgoods", "id,number,name,mainpic,source,model,group,unitid,brandid,createtime,barcode",
                new QFilter("id", "in", ecGoodsIds).toArray())) {
            // The goods source is the platform code used below to pick currency and supplier.
            String source = ecGoods.getString("source");
            DynamicObject goodsDyn = existGoodsMap.get(ecGoods.getLong("id"));
            if (goodsDyn == null) {
                goodsDyn = BusinessDataServiceHelper.newDynamicObject("pmm_prodmanage");
                goodsDyn.set("id", ecGoods.getLong("id"));
            }
            goodsDyn.set("number", ecGoods.getString("number"));
            goodsDyn.set("name", ecGoods.getString("name"));
            goodsDyn.set("thumbnail", ecGoods.getString("mainpic"));
            goodsDyn.set("source", source);
            goodsDyn.set("model", ecGoods.getString("model"));
            goodsDyn.set("category", ecGoods.getLong("group"));
            goodsDyn.set("unit", ecGoods.getLong("unitid"));
            goodsDyn.set("brand", ecGoods.getLong("brandid"));
            goodsDyn.set("createtime", ecGoods.getDate("createtime"));
            goodsDyn.set("barcode", ecGoods.getString("barcode"));
            // A platform without admission rows gets 0 for currency and supplier rather than null.
            goodsDyn.set("curr", platform2CurrIdMap.getOrDefault(source, 0L));
            goodsDyn.set("supplier", platform2SupplierIdMap.getOrDefault(source, 0L));
            DynamicObject priceDyn = priceMap.get(ecGoods.getLong("id"));
            // Without a price row the four price fields are left untouched, so an existing goods
            // keeps its old prices and a new one keeps its defaults.
            if (priceDyn != null) {
                goodsDyn.set("taxprice", priceDyn.getBigDecimal("price"));
                goodsDyn.set("price", priceDyn.getBigDecimal("nakedprice"));
                goodsDyn.set("shopprice", priceDyn.getBigDecimal("mallprice"));
                goodsDyn.set("taxrate", priceDyn.getBigDecimal("taxrate"));
            }
            DynamicObject statusDyn = statusMap.get(ecGoods.getLong("id"));
            // Unlike prices, the listing status is always overwritten, becoming null when the
            // goods has no status row.
            goodsDyn.set("mallstatus", statusDyn == null ? null : statusDyn.getString("mallstatus"));
            res.put(ecGoods.getLong("id"), goodsDyn);
        }
        return res;
    }

    /**
     * Queries a child table linked through its mallgoods field and indexes the rows by that goods
     * id.
     */
    private static Map<Long, DynamicObject> rowsOfMallGoods(String entity, String fields, Set<Long> ecGoodsIds) {
        Map<Long, DynamicObject> res = new HashMap<>(ecGoodsIds.size() << 1);
        for (DynamicObject row : QueryServiceHelper.query(entity, fields, new QFilter("mallgoods", "in", ecGoodsIds).toArray())) {
            res.put(row.getLong("mallgoods"), row);
        }
        return res;
    }

    /**
     * 商品id对应的平台编码：电商商品取 pbd_mallgoods 的来源，其余取 pbd_goods 的来源；都找不到的id不在其中
     */
    public static Map<Long, String> getGoodsId2PlatformMap(List<Long> goodsIds) {
        // Both tables are always queried. Because pbd_mallgoods is read first and putIfAbsent is
        // used, its source wins when an id exists in both tables.
        Map<Long, String> res = new HashMap<>(goodsIds.size() << 1);
        for (String entity : new String[]{"pbd_mallgoods", "pbd_goods"}) {
            for (DynamicObject row : QueryServiceHelper.query(entity, "id,source", new QFilter("id", "in", goodsIds).toArray())) {
                res.putIfAbsent(row.getLong("id"), row.getString("source"));
            }
        }
        return res;
    }

    /**
     * 图片的完整地址：相对路径转为图片服务地址，已是 http(s) 地址或为空时原样返回
     */
    public static String getPictureUrl(String pictureUrl) {
        // The check is contains, not a prefix test, so any path holding "http" anywhere is
        // returned unchanged.
        return StringUtils.isEmpty(pictureUrl) || pictureUrl.contains("http") ? pictureUrl : UrlService.getImageFullUrl(pictureUrl);
    }

    /**
     * 税率到税率id（bd_taxrate）：税率按存储值和去掉末尾0的值（13.00 与 13）都可查
     */
    public static Map<BigDecimal, Long> getTaxrate2TaxrateIdMap() {
        // BigDecimal equality depends on scale, so each rate is stored under its stored value and
        // under its stripped value; e.g. 13.00 gives keys 13.00 and 13 mapped to the same id. If
        // two rows share a rate, the later row's id wins.
        Map<BigDecimal, Long> res = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("bd_taxrate", "id,taxrate", new QFilter[0])) {
            res.put(row.getBigDecimal("taxrate"), row.getLong("id"));
            res.put(row.getBigDecimal("taxrate").stripTrailingZeros(), row.getLong("id"));
        }
        return res;
    }

    /**
     * 自营商品的属性：属性分组id -> (属性id -> 属性值名称列表)
     */
    @SuppressWarnings("unchecked")
    public static Map<Object, Map<Object, Object>> getGoodsInfoAttr(String productId) {
        // Each query row is one attribute-value entry of the goods; LinkedHashMap keeps groups and
        // attributes in the order rows arrive.
        Map<Object, Map<Object, Object>> res = new LinkedHashMap<>();
        String fields = "prodattributeentry.prodattribute.prodattributegroup groupid,prodattributeentry.prodattribute attrid,"
                + "prodattributeentry.prodattributevalue.name valuename";
        // productId must be numeric; Long.valueOf throws otherwise.
        for (DynamicObject row : QueryServiceHelper.query("pmm_prodmanage", fields, new QFilter("id", "=", Long.valueOf(productId)).toArray())) {
            // Rows whose attribute id is 0 are skipped; repeated values for one attribute are
            // appended, not deduplicated.
            if (row.getLong("attrid") != 0L) {
                ((List<String>) res.computeIfAbsent(row.getLong("groupid"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(row.getLong("attrid"), k -> new ArrayList<String>())).add(row.getString("valuename"));
            }
        }
        return res;
    }

    /**
     * 销量描述，如 "已售25"、"已售1.2万+"；没有销量时为空串
     */
    public static String getSalesDesc(BigDecimal sales) {
        // Null, zero and negative sales all give the empty string.
        if (sales == null || sales.signum() <= 0) {
            return "";
        }
        // Below ten thousand the number is shown exactly, e.g. 25.50 becomes "25.5". Otherwise it
        // is divided and cut down to one decimal: 12345 becomes 1.2, 19999 becomes 1.9, and 10000
        // becomes "1" after stripTrailingZeros. toPlainString avoids exponent notation.
        String qty = sales.compareTo(TEN_THOUSAND) < 0 ? sales.stripTrailingZeros().toPlainString()
                : ResManager.loadKDString("{0}万+", "MalProductUtil_1", "scm-mal-business",
                        sales.divide(TEN_THOUSAND, 1, RoundingMode.DOWN).stripTrailingZeros().toPlainString());
        return ResManager.loadKDString("已售{0}", "MalProductUtil_0", "scm-mal-business", qty);
    }

    /**
     * 从当前用户在当前组织的购物车（含各组织共享的行）中删除这些商品
     */
    public static void deleteCartProds(List<Long> goodsIds) {
        // Org id 0 is included alongside the current org so that cart rows shared across
        // organizations are removed too.
        QFilter filter = new QFilter("goods.id", "in", goodsIds).and("person.id", "=", RequestContext.get().getCurrUserId())
                .and("org.id", "in", Arrays.asList(0L, RequestContext.get().getOrgId()));
        DeleteServiceHelper.delete("mal_shopcartbill", filter.toArray());
    }

    /**
     * 按条件查商品池（pmm_prodpool）
     */
    public static List<DynamicObject> getProdPools(QFilter[] filters, String selectFields) {
        // Copies the query result into a new ArrayList so the caller gets a mutable list.
        return new ArrayList<>(QueryServiceHelper.query("pmm_prodpool", selectFields, filters));
    }
}
