/*
 * Turns loaded goods into one page of search results, in the order given by a list of goods IDs.
 * buildResult first collects the distinct purchase-type values on the page and translates them
 * once through the product pool's combo-field metadata. It then builds, for each goods, a map row
 * for resultData and a matching row in the search object's search_entryentity. The same resultData
 * list, total and search object are placed both on MalSearchResult and on its EsResultVo.
 */
package kd.scm.mal.business.search.service.impl.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.scm.common.es.storage.EsResultVo;
import kd.scm.common.util.CommonUtil;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.search.MalSearchResult;

/**
 * 商品搜索结果映射器
 *
 * <p>将查询到的商品数据映射为搜索结果：
 * <ul>
 *   <li>构建结果列表（MalSearchResult）</li>
 *   <li>处理 centralpurtype 字段翻译（查询 pmm_prodpool 的 centralpurtype 枚举）</li>
 *   <li>填充搜索 DynamicObject 的 search_entryentity</li>
 * </ul>
 *
 */
public class MalDbSearchResultMapper {

    /** 新检索 */
    private static final String ENTITY_MAL_NEWSEARCH = "mal_newsearch_v1";

    /** 自采商品池 */
    private static final String ENTITY_PMM_PRODPPOOL = "pmm_prodpool";

    /** 采购类型字段 */
    private static final String FIELD_CENTRALPURTYPE = "centralpurtype";

    // ==================== 公共入口方法 ====================

    /**
     * 构建搜索结果
     * <p>
     * 按 orderedGoodsIds 顺序将查询到的商品数据映射为结果列表，
     * 同时将商品数据写入 malSearchDyn 的 entryentity 中
     * </p>
     *
     * @param malGoodsMap     商品ID到商品数据的映射
     * @param orderedGoodsIds 按检索结果排序的商品ID列表
     * @param totalCount      总命中数
     * @param malSearchDyn           搜索 DynamicObject（用于写入 entryentity）
     * @return 搜索结果 MalSearchResult
     */
    public MalSearchResult buildResult(Map<Long, MalGoods> malGoodsMap,
                                        List<Long> orderedGoodsIds,
                                        long totalCount,
                                        DynamicObject malSearchDyn) {
        // totalCount is the overall hit count and is kept as given, even when some IDs on this
        // page have no loaded goods.
        MalSearchResult result = new MalSearchResult();
        result.setTotals(totalCount);
        // 构建结果列表
        List<Map<String, Object>> resultData = new ArrayList<>(orderedGoodsIds.size());
        // 获取或创建搜索 DynamicObject
        if (malSearchDyn == null) {
            // Without a search object, a default mal_newsearch_v1 object is created, so the entry
            // rows always have a target.
            malSearchDyn = CommonUtil.createDefaultDyn(ENTITY_MAL_NEWSEARCH);
        }
        // 清空 entryentity
        DynamicObjectCollection entryCol = malSearchDyn.getDynamicObjectCollection("search_entryentity");
        // Rows left from a previous search are removed, so the entry rows hold only this page.
        entryCol.clear();
        // 构建 centralpurtype 名称映射（从字段元数据获取）
        // 先收集所有需要的 centralpurtype 值
        Set<String> centralpurtypeValues = new HashSet<>();
        // Values are gathered before the main loop so the metadata is read once per page rather
        // than once per goods.
        for (Long goodsId : orderedGoodsIds) {
            MalGoods goods = malGoodsMap.get(goodsId);
            if (goods != null && goods.getCentralpurtype() != null) {
                centralpurtypeValues.add(goods.getCentralpurtype());
            }
        }
        // 构建 centralpurtype 名称映射
        Map<String, String> centralpurtypeNameMap = buildCentralpurtypeNameMap(centralpurtypeValues);
        // 按 orderedGoodsIds 顺序处理分页数据
        for (Long goodsId : orderedGoodsIds) {
            MalGoods goods = malGoodsMap.get(goodsId);
            // IDs with no loaded goods are skipped, so resultData and the entry rows can be
            // shorter than orderedGoodsIds while keeping its order.
            if (goods == null) {
                continue;
            }
            // 构建 resultData 项
            Map<String, Object> item = mapGoodsToResultData(goods, centralpurtypeNameMap);
            resultData.add(item);
            // 写入 entryentity
            DynamicObject entry = entryCol.addNew();
            fillSearchEntry(entry, goods, centralpurtypeNameMap);
        }
        result.setResultData(resultData);
        result.setMalNewSearchDyn(malSearchDyn);
        // 构建 EsResultVo
        EsResultVo esResultVo = new EsResultVo();
        // EsResultVo is given the same list and search object instances that MalSearchResult
        // holds.
        esResultVo.setResultData(resultData);
        esResultVo.setTotalHits(totalCount);
        esResultVo.setTargetDyn(malSearchDyn);
        result.setEsResultVo(esResultVo);
        return result;
    }

    // ==================== 构建结果列表并填充 entry 辅助方法 ====================

    /**
     * 构建 centralpurtype 名称映射
     * 从字段元数据获取枚举值到名称的映射
     *
     * @param values centralpurtype 值集合
     * @return 值到名称的映射
     */
    private Map<String, String> buildCentralpurtypeNameMap(Set<String> values) {
        // Values missing from the metadata are left out of the map, as are all values when reading
        // fails, and callers then get null for that purchase type.
        Map<String, String> map = new HashMap<>(values.size());
        if (values.isEmpty()) {
            return map;
        }
        // 从字段元数据获取枚举值到名称的映射
        try {
            // Any exception here is caught, including a failed cast when the field is not a combo
            // field, and leaves the map empty or partly filled.
            EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
                    MetadataDao.getIdByNumber(ENTITY_PMM_PRODPPOOL, MetaCategory.Entity),
                    MetaCategory.Entity);
            if (entityMetadata != null) {
                ComboField comboField = (ComboField) entityMetadata.getFieldByKey(FIELD_CENTRALPURTYPE);
                if (comboField != null) {
                    List<ComboItem> items = comboField.getItems();
                    if (items != null) {
                        for (ComboItem comboItem : items) {
                            String value = comboItem.getValue();
                            if (values.contains(value)) {
                                // The caption is taken in the current locale through
                                // getLocaleValue.
                                map.put(value, comboItem.getCaption().getLocaleValue());
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // 解析失败不阻塞主流程
        }
        return map;
    }

    /**
     * 将 MalGoods 映射为 resultData 项
     *
     * @param goods               商品数据
     * @param centralpurtypeNameMap centralpurtype 名称映射
     * @return resultData 项
     */
    private Map<String, Object> mapGoodsToResultData(MalGoods goods, Map<String, String> centralpurtypeNameMap) {
        // Both goodsid and id carry the goods ID, and the brand name is read through getGoodsInfo,
        // which must therefore be non-null.
        Map<String, Object> item = new HashMap<>(32);
        item.put("goodsid", goods.getId());
        // id 使用商品ID
        item.put("id", goods.getId());
        // 商品SKU
        item.put("number", goods.getProductNumber());
        // 商品名称
        item.put("name", goods.getProductName());
        // 商品来源
        item.put("source", goods.getProductSource());
        // 缩略图
        item.put("thumbnail", goods.getThumbnail());
        // 类目ID（保留原始）
        item.put("classid", goods.getCategoryId());
        // 分类名称（使用商品实体中的名称）
        item.put("classname", goods.getCategoryName());
        // 分类编码
        item.put("classnumber", goods.getCategoryNumber());
        // 品牌ID
        item.put("brandid", goods.getBrandId());
        // 品牌名称（使用商品实体中的 brandname）
        item.put("brandname", goods.getGoodsInfo().getBrandName());
        // 商品型号
        item.put("model", goods.getProductModel());
        // 上下架状态
        item.put("mallstatus", goods.getMallStatus());
        // 含税单价（商品实体中已有）
        item.put("price", goods.getTaxPrice());
        // 供应商名称
        item.put("suppliername", goods.getSupplierName());
        // 供应商ID
        item.put("supplierid", goods.getSupplierId());
        // 采购类型（翻译名称）
        String centralpurtype = goods.getCentralpurtype();
        // The translated caption is stored rather than the raw value, and an unmapped value gives
        // null.
        item.put("centralpurtype", centralpurtypeNameMap.get(centralpurtype));
        // 单位ID（使用商品实体中的 unitId）
        item.put("unitid", goods.getUnitId());
        return item;
    }

    /**
     * 填充 entryentity 中的一条搜索记录
     *
     * @param entry               entryentity 的一行
     * @param goods               商品数据
     * @param centralpurtypeNameMap centralpurtype 名称映射
     */
    private void fillSearchEntry(DynamicObject entry, MalGoods goods, Map<String, String> centralpurtypeNameMap) {
        String centralpurtype = goods.getCentralpurtype();
        String centralpurtypeName = centralpurtypeNameMap.get(centralpurtype);
        // Paired fields such as searchgoods_img and searchgoods_img1 receive the same value, and
        // the purchase type is the translated caption, as in the result map.
        entry.set("searchgoods_pk", goods.getId());
        entry.set("searchgoods_img", goods.getThumbnail());
        entry.set("searchgoods_img1", goods.getThumbnail());
        entry.set("searchgoods_sku", goods.getProductNumber());
        entry.set("searchgoods_name", goods.getProductName());
        entry.set("searchgoods_name1", goods.getProductName());
        entry.set("brandname1", goods.getGoodsInfo().getBrandName());
        entry.set("productgoods_source", goods.getProductSource());
        entry.set("supplier", goods.getSupplierName());
        entry.set("supplier1", goods.getSupplierName());
        entry.set("centralpurtype", centralpurtypeName);
        entry.set("centralpurtype1", centralpurtypeName);
        entry.set("searchgoods_price", goods.getTaxPrice());
        entry.set("searchgoods_price1", goods.getTaxPrice());
    }
}
