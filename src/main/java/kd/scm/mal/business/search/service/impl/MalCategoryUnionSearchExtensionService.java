/*
 * Widens a mall search across category mappings provided by the remote pmm
 * IPmmCategoryMappingService. beforeSearch scans the ES filter fields and sends category numbers,
 * names, ids and long numbers to that service. It then rewrites the filter list so each category,
 * long-number and source condition also matches the mapped categories and platforms. afterSearch
 * runs only when the search configuration enables it: it replaces category aggregation entries
 * that have a pmm_categoryunion row with that row's self category. Both methods return the same
 * object they were given.
 */
package kd.scm.mal.business.search.service.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalFilterBar;
import kd.scm.mal.domain.model.search.MalFilterItem;
import kd.scm.mal.domain.model.search.MalFilterItemValue;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.malcore.domain.PmmCategoryMappingInfo;

/**
 * @描述: 检索扩展服务，商城分类归一检索过滤
 */
public class MalCategoryUnionSearchExtensionService implements MalSearchExtensionService {
    private static final Log log = LogFactory.getLog(MalCategoryUnionSearchExtensionService.class.getName());
    /**
     * Boolean field of the search configuration object that decides whether afterSearch rewrites
     * the category aggregation.
     */
    private static final String SHOW_MAPPPED_SELFCLASS = "show_mappped_selfclass";
    /**
     * Matched against MalFilterBar.getAggId() in afterSearch; the item value ids of the matching
     * bar are parsed as category ids.
     */
    private static final String CLASS_AGG_ID = "1574541439164164096";
    /**
     * Matched with == against MalFilterItem.getAggId(); the value id of the matching item replaces
     * the source condition in the rewritten filters.
     */
    private static final long SOURCE_AGG_ID = 1575581956186615808L;

    @Override
    public MalEsSearchParam beforeSearch(MalEsSearchParam esSearchParam, MalSearchParam malSearchParam) {

        List<EsFilterField> esFilterFields = esSearchParam.getEsSearchParam().getEsFilterFields();
        // With no filter fields nothing is mapped, and the parameter is returned untouched.
        if (esFilterFields.size() > 0) {
            List<EsFilterField> categoryUnionEsFilterFields = new ArrayList<>(16);
            List<String> categoryLongNumnberList = new ArrayList<>();
            for (EsFilterField esFilterField : esFilterFields) {
                // 分类编码和名称用于将自定义类目映射生命式类目
                if ("classnumber".equals(esFilterField.getName()) || "classname".equals(esFilterField.getName())) {
                    categoryUnionEsFilterFields.add(esFilterField);
                }
                // 类目id转为Long后参与映射
                if ("classid".equals(esFilterField.getName())) {
                    // Keywords arrive as arbitrary objects; each is parsed through its string
                    // form, so "123" becomes 123L and a non-numeric keyword throws
                    // NumberFormatException. The field is changed in place, so the entry in the
                    // original list holds the Long values too.
                    Long[] classIdArr = new Long[esFilterField.getKeywords().length];
                    int i = 0;
                    for (Object classId : esFilterField.getKeywords()) {
                        classIdArr[i++] = Long.valueOf(String.valueOf(classId));
                    }
                    esFilterField.setKeywords(classIdArr);
                    categoryUnionEsFilterFields.add(esFilterField);
                }
                // 收集长编码
                if ("classlongnumber".equals(esFilterField.getName())) {
                    for (Object keyword : esFilterField.getKeywords()) {
                        categoryLongNumnberList.add(String.valueOf(keyword));
                    }
                }
            }

            // 映射后的来源平台集合
            Set<Object> sourceSet = new HashSet<>(16);
            // Mapping by long number runs only when a source is given and at least one
            // classlongnumber keyword was collected; otherwise sourceSet stays empty and the list
            // keeps only the original keywords.
            if (!StringUtils.isEmpty(malSearchParam.getSources()) && !categoryLongNumnberList.isEmpty()) {
                if (malSearchParam.getSources().equals(EcPlatformEnum.ECPLATFORM_SELF.getVal())) {
                    // 自营平台类目转生命式类目编码
                    log.info("getEcCategoryMapBySelf参数：" + categoryLongNumnberList);
                    // Self-platform case: the service returns, per requested long number, a set of
                    // mapped categories. Their long numbers are appended to the list and their
                    // platforms gathered. For example, [A] mapping to B on platform P gives [A, B]
                    // and {P}.
                    Map<String, Set<PmmCategoryMappingInfo>> cols = (Map<String, Set<PmmCategoryMappingInfo>>) DispatchServiceHelper.invokeBizService("scm", "pmm",
                            "IPmmCategoryMappingService", "getEcCategoryMapBySelf", new Object[]{new HashSet<>(categoryLongNumnberList)});
                    log.info("getEcCategoryMapBySelf结果：" + JSON.toJSONString(cols));
                    for(Map.Entry<String, Set<PmmCategoryMappingInfo>> entry : cols.entrySet()){
                        for(PmmCategoryMappingInfo info : entry.getValue()){
                            categoryLongNumnberList.add(info.getLongNumber());
                            sourceSet.add(info.getPalform());
                        }
                    }
                } else {
                    // 生命式类目转第三方平台自营类目（根据source）
                    log.info("getEcCategoryMapBySelf参数：categoryLongNumnberList:{},Sources:{}", categoryLongNumnberList, malSearchParam.getSources());
                    // Other platforms: each requested long number maps to at most one category for
                    // the given source. Results are appended the same way, so the final filter
                    // holds both original and mapped long numbers.
                    Map<String, PmmCategoryMappingInfo> cols = (Map<String, PmmCategoryMappingInfo>) DispatchServiceHelper.invokeBizService("scm", "pmm",
                            "IPmmCategoryMappingService", "getSelfCategoryMapByEc", new Object[]{new HashSet<>(categoryLongNumnberList), malSearchParam.getSources()});
                    log.info("getEcCategoryMapBySelf结果：" + JSON.toJSONString(cols));
                    for (Map.Entry<String, PmmCategoryMappingInfo> entry : cols.entrySet()) {
                        PmmCategoryMappingInfo info = entry.getValue();
                        categoryLongNumnberList.add(info.getLongNumber());
                        sourceSet.add(info.getPalform());
                    }
                }
            }

            // 映射后的类目编码集合
            Set<Object> classNumbers = new HashSet<>(16);
            // 映射后的类目id集合
            Set<Object> classIds = new HashSet<>(16);
            if (!categoryUnionEsFilterFields.isEmpty()) {
                // 名称和自定义类目转生命式类目
                log.info("getCategorySetCustomEsFilterFields参数：" + JSON.toJSONString(categoryUnionEsFilterFields));
                // Number, name and id conditions are resolved in one remote call; an empty result
                // leaves classNumbers and classIds empty, and the category fields keep their
                // original conditions.
                Set<PmmCategoryMappingInfo> pmmCategoryMappingInfos = (Set<PmmCategoryMappingInfo>) DispatchServiceHelper.invokeBizService("scm", "pmm",
                        "IPmmCategoryMappingService", "getCategorySetCustomEsFilterFields", new Object[]{categoryUnionEsFilterFields});
                log.info("getCategorySetCustomEsFilterFields结果：" + JSON.toJSONString(pmmCategoryMappingInfos));

                for (EsFilterField esFilterField : esFilterFields) {
                    if ("source".equals(esFilterField.getName())){
                        categoryUnionEsFilterFields.add(esFilterField);
                    }
                }

                if (!pmmCategoryMappingInfos.isEmpty()) {
                    // 取结果中分类编码、来源平台和类目id
                    for (PmmCategoryMappingInfo info : pmmCategoryMappingInfos) {
                        // Blank numbers and platforms are skipped; the id is added for every
                        // returned mapping.
                        if(StringUtils.isNotEmpty(info.getNumber())){
                            classNumbers.add(info.getNumber());
                        }
                        if(StringUtils.isNotEmpty(info.getPalform())){
                            sourceSet.add(info.getPalform());
                        }
                        classIds.add(info.getId());
                    }
                }
            }

            // 从商城检索参数中获取卖点条件
            String sourceFromFilterItem = "";
            // If several items carry the source aggregation id, the last one wins.
            for(MalFilterItem malFilterItem : malSearchParam.getMalFilterItemList()){
                 if(SOURCE_AGG_ID == malFilterItem.getAggId()){
                     sourceFromFilterItem = malFilterItem.getFilterItemValueId();
                 }
            }

            List<EsFilterField> newEsFilterFields = new ArrayList<>(16);
            for (EsFilterField esFilterField : esFilterFields) {
                // 原来卖点参数
                if(!sourceSet.isEmpty() && "source".equals(esFilterField.getName())){
                    if(StringUtils.isNotEmpty(sourceFromFilterItem)){
                        esFilterField = new EsFilterField("source", "=", new Object[]{sourceFromFilterItem});
                    } else {
                        esFilterField.or(new EsFilterField("source", "in", sourceSet.toArray(new Object[]{})));
                    }
                }
                // 类目条件
                if ("classnumber".equals(esFilterField.getName()) || "classname".equals(esFilterField.getName()) || "classid".equals(esFilterField.getName())){
                    if(!classNumbers.isEmpty()){
                        esFilterField.or(new EsFilterField("classnumber", "in", classNumbers.toArray(new Object[]{})));
                    }
                    if(!classIds.isEmpty()){
                        esFilterField.or(new EsFilterField("classid", "in", classIds.toArray(new Object[]{})));
                    }
                }
                // 长编码条件
                if ("classlongnumber".equals(esFilterField.getName())) {
                    // Replaced rather than ORed: the new in-condition lists the original keywords
                    // plus every mapped long number, as strings.
                    esFilterField = new EsFilterField("classlongnumber", "in", categoryLongNumnberList.toArray());
                }
                // Every field is carried over in its original order, whether changed or not.
                newEsFilterFields.add(esFilterField);
            }
            esSearchParam.getEsSearchParam().setEsFilterFields(newEsFilterFields);
        }
        return esSearchParam;
    }

    @Override
    public MalSearchResult afterSearch(MalSearchResult malSearchResult, MalSearchParam malSearchParam) {

        DynamicObject malNewSearchDyn = malSearchResult.getMalNewSearchDyn();
        // The category rewrite is opt-in through the configuration flag; when it is off, the
        // result is returned as is.
        if (malNewSearchDyn.getBoolean(SHOW_MAPPPED_SELFCLASS)) {
            // 是否已有类目聚合
            List<MalFilterBar> malFilterBars = malSearchResult.getMalFilterBars();
            if (!ObjectUtils.isEmpty(malFilterBars)) {
                List<Long> classIds = new ArrayList<>(malFilterBars.size());
                List<MalFilterItemValue> malFilterItemValues = new ArrayList<>();
                // classIds gathers ids from every bar with the category aggregation id, while
                // malFilterItemValues ends up holding only the last such bar's list.
                for (MalFilterBar malFilterBar : malFilterBars) {
                    if (CLASS_AGG_ID.equals(malFilterBar.getAggId())) {
                        malFilterItemValues = malFilterBar.getMalFilterItemValues();
                        for(MalFilterItemValue malFilterItemValue : malFilterItemValues){
                            // Item value ids must be numeric here; Long.valueOf throws on anything
                            // else.
                            classIds.add(Long.valueOf(malFilterItemValue.getFilterItemValueId()));
                        }
                    }
                }
                if(!classIds.isEmpty()){
                    // Loads the union rows whose ecclass is one of the aggregated category ids.
                    Map<Object, DynamicObject> ecCategoryUnionDynMap = BusinessDataServiceHelper.loadFromCache("pmm_categoryunion",
                            new QFilter[]{new QFilter("ecclass.id", "in", classIds)});
                    if (!ecCategoryUnionDynMap.isEmpty() && !ObjectUtils.isEmpty(malFilterItemValues)) {
                        // Capacity of four times the item count; for example, 5 items give an
                        // initial capacity of 20.
                        Map<String, MalFilterItemValue> malFilterItemValueMap = new HashMap<>(malFilterItemValues.size() << 2);
                        for(MalFilterItemValue malFilterItemValue : malFilterItemValues){
                            malFilterItemValueMap.put(malFilterItemValue.getFilterItemValueId(), malFilterItemValue);
                        }
                        for(DynamicObject categoryUnionDyn : ecCategoryUnionDynMap.values()){
                            // Each mapped ec category leaves the aggregation and its self category
                            // takes its place, added only once. For example, values {10, 20} with
                            // a row mapping 10 to 30 become {20, 30}.
                            malFilterItemValueMap.remove(categoryUnionDyn.getString("ecclass.id"));
                            if(!malFilterItemValueMap.containsKey(categoryUnionDyn.getString("selfclass.id"))){
                                MalFilterItemValue malFilterItemValue = new MalFilterItemValue(categoryUnionDyn.getString("selfclass.name"), categoryUnionDyn.getString("selfclass.id"));
                                malFilterItemValueMap.put(malFilterItemValue.getFilterItemValueId(), malFilterItemValue);
                            }
                        }
                        // The list from the bar is cleared and refilled from the HashMap, so the
                        // original order of the values is not kept.
                        malFilterItemValues.clear();
                        malFilterItemValues.addAll(new ArrayList<>(malFilterItemValueMap.values()));
                    }
                }
            }
        }
        return malSearchResult;
    }
}
