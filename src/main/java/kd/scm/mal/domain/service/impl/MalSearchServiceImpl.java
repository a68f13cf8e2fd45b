/*
 * Builds a search request for mall goods, runs it and returns the result. The search method first
 * resolves a search field written as "field|operator". When it names a product-obtain record, a
 * scenario scheme or a package selection, it becomes a product-obtain id, and the search text is
 * cleared when a record is found. searchBySearchParam starts from an empty EsSearchParam, or from
 * the one the pmm service builds for that id. It appends category, mall status, organization,
 * text, source, aggregation-item, price and custom filters, then sets paging and sorting. Optional
 * extension services can rework the request before MalEsSearchService runs it and the result
 * afterwards. The incoming MalSearchParam is modified along the way, so callers see the cleared
 * text, the id and any forced sort. The deprecated searchMallGoods skips all of this and queries
 * the full-text engine directly with fixed filters.
 */
package kd.scm.mal.domain.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FTValue;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.es.storage.EsDataType;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.common.es.storage.EsSortField;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.common.util.MalNewSearchUtils;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalFilterItem;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalEsSearchService;
import kd.scm.mal.domain.service.MalSearchService;

/**
 * 商城商品搜索服务
 */
public class MalSearchServiceImpl implements MalSearchService {

    private static final Log logger = LogFactory.getLog(MalSearchServiceImpl.class);
    private final static String REGION = "pur";
    private final static String MALL_STATUS = "mallstatus";
    private final static String CLASS_NUMBER = "classnumber";
    private final static String NAME = "name";
    /**
     * These goods entities and returned columns are used only by the deprecated full-text query in
     * searchMallGoods.
     */
    private final static String ENTITY_GOODS[] = {"pbd_goods", "pbd_mallgoods"};
    private final static String RETURN_FILEDS = "id_string,number_string,name_zh_cn_string,source_string,classid_string,"
            + "brandid_string,classname_string,classnumber_string,brandname_string,"
            + "brandnumber_string,mainpic_string,model_string,mallstatus_string,"
            + "price_float,centralpurtype_string,suppliername_string,classlongnumber_string";
    private static final String SORT_SALES = "sales";
    private static final String SPLIT = "_";
    private static final String ESCONFIG_GOODS = "esconfig_goods";
    private static final String SEARCHFIELD_GOODS = "searchfield_goods";
    private static final String COMMA = ",";
    private static final String FIELD_SUPPLIERNAME = "suppliername";
    private static final String FIELD_SOURCE_NAME = "source_name";
    private static final String FIELD_GOODS = "goods";
    /**
     * String.split takes a regular expression, so the pipe must be escaped. An unescaped "|" would
     * split between every character.
     */
    private static final String PIPE = "\\|";
    private static final String SOURCE = "source";
    private static final String PRODOBTAIN = "prodobtain";
    /**
     * Keys under which optional MalSearchExtensionService implementations are looked up through
     * MalBusinessFactory. Each lookup may return null, and then that step is skipped.
     */
    private static final String EXT_KEY_CATEGORY_UNION = "CATEGORY_UNION";
    private static final String EXT_KEY_TEXT_SPLIT = "TEXT_SPLIT";
    private static final String EXT_KEY_TEXT_SEPARATORS = "TEXT_SEPARATORS";
    private static final String EXT_KEY_REGION = "REGION";
    private static final String EXT_KEY_OTHER = "OTHER";
    private static final String SCENESE_NAME = "scenarioscheme";
    private static final String PAKAGESELECT_NAME = "pakageselectscheme";

    @Override
    public MalSearchResult search(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
        // Only the part before the pipe is compared, so "prodobtain|like" and "prodobtain" both
        // take this branch. The three prefix checks are exclusive, so at most one of them applies
        // to a request.
        if (StringUtils.isNotEmpty(malSearchParam.getSearchField()) &&
                PRODOBTAIN.equals(malSearchParam.getSearchField().split(PIPE)[0])) {
            // getCp gives the text after the pipe, or "match" when there is none. Here "match" is
            // replaced by "=" for this database lookup.
            String cp = getCp(malSearchParam.getSearchField());
            if ("match".equals(cp)) {
                cp = "=";
            }
            String searchText = malSearchParam.getSearchText();
            if ("like".equals(cp)) {
                // With "prodobtain|like" and text "pen", the lookup becomes name like "%pen%".
                searchText = "%"+ searchText +"%";
            }
            DynamicObject prodObtainDyn = BusinessDataServiceHelper.loadSingleFromCache("pmm_product_obtain", new QFilter[]{new QFilter("name", cp, searchText)});
            // The text is cleared only when a record is found. Otherwise the text stays and later
            // becomes an ordinary filter on the field named by the prefix.
            if (prodObtainDyn != null) {
                malSearchParam.setProductObtainId(prodObtainDyn.getLong("id"));
                malSearchParam.setSearchText("");
            }
        }

        if (StringUtils.isNotEmpty(malSearchParam.getSearchField()) &&
                SCENESE_NAME.equals(malSearchParam.getSearchField().split(PIPE)[0])) {
            // The type value passed here is compared with the type field of pmm_packageselection
            // records.
            handleByProdObtain(malSearchParam, "2");
        }
        if (StringUtils.isNotEmpty(malSearchParam.getSearchField()) &&
                PAKAGESELECT_NAME.equals(malSearchParam.getSearchField().split(PIPE)[0])) {
            handleByProdObtain(malSearchParam, "3");
        }

        return searchBySearchParam(malSearchParam, malSearchDyn);
    }

    /**
     * When the current org may use pmm_scenarioscheme, this looks for a pmm_packageselection
     * record whose name contains the search text. The record must be enabled, have status "C",
     * match the given type and be visible to the current org. Its id becomes the product-obtain id
     * and the text is cleared. A blank search text leaves the parameter untouched.
     */
    private void handleByProdObtain(MalSearchParam malSearchParam, String type) {
        boolean iscontainsOrg = checkOrg();
        if (iscontainsOrg) {
            String searchText = malSearchParam.getSearchText();
            if (StringUtils.isNotBlank(searchText)) {
                QFilter filter = new QFilter("name", "like", "%" + searchText + "%");
                QFilter orgfilter = BaseDataServiceHelper.getBaseDataFilter("pmm_packageselection", Long.valueOf(RequestContext.get().getOrgId()));

                filter.and(new QFilter("enable", "=", "1"));
                filter.and(new QFilter("status", "=", "C"));
                filter.and(new QFilter("type", "=", type));

                DynamicObjectCollection col = QueryServiceHelper.query("pmm_packageselection",
                        "id", new QFilter[]{orgfilter, filter}, "modifytime desc");
                // Rows are ordered by modifytime descending, so when several names contain the
                // text, the most recently modified record wins.
                if (col.size() > 0) {
                    malSearchParam.setProductObtainId(col.get(0).getLong("id"));
                    malSearchParam.setSearchText("");
                }
            }
        } else {
            // An org outside the allowed list gets id 0 and no text, so the search that follows
            // applies no keyword filter.
            malSearchParam.setProductObtainId(0L);
            malSearchParam.setSearchText("");
        }
    }

    /**
     * Compares the current request org with every org allowed to use pmm_scenarioscheme. It
     * returns false when that collection is empty.
     */
    private boolean checkOrg() {
        DynamicObjectCollection colorgs = BaseDataServiceHelper.getAllUseOrg("pmm_scenarioscheme");
        long curOrg = RequestContext.get().getOrgId();
        boolean iscontainsOrg = false;
        for (DynamicObject org : colorgs) {
            if (org.getLong("id") == curOrg) {
                iscontainsOrg = true;
                break;
            }
        }
        return iscontainsOrg;
    }

    /**
     * The filters are appended to one list in a fixed order and then handed to the extension
     * services. Each extension receives the request as built so far.
     */
    private MalSearchResult searchBySearchParam(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
        logger.info("searchBySearchParam参数：" + malSearchParam);
        MalEsSearchParam malEsSearchParam = new MalEsSearchParam();
        // The default entity built from mal_newsearch_v1 supplies the goods ES config, the
        // searchfield_goods list and the page size used below.
        if (null == malSearchDyn) {
            malSearchDyn = createDefaultMalSearchDyn();
        }
        EsSearchParam esSearchParam = new EsSearchParam();
        // A product-obtain id replaces the empty default with the ES parameter built by the pmm
        // service. The filters below are appended to the filters that service already set. The id
        // is 0 when handleByProdObtain found the org not allowed: no scheme, so no scheme order.
        if (malSearchParam.getProductObtainId() != null) {
            esSearchParam = (EsSearchParam)DispatchServiceHelper.invokeBizService("scm", "pmm", "PmmProdObtainMService", "getEsSearchParamByProdObtain", new Object[]{malSearchParam.getProductObtainId()});
            DynamicObject prodObtainDyn = BusinessDataServiceHelper.loadSingleFromCache(malSearchParam.getProductObtainId(), "pmm_product_obtain");
            String orderby = prodObtainDyn == null ? null : prodObtainDyn.getString("orderby");
            // A scheme ordered by sales forces "sales_false" unless the caller already chose a
            // sales direction. A caller sort such as "price_true" is therefore replaced.
            if ((SORT_SALES.equals(orderby)) && (!"sales_true".equals(malSearchParam.getSort())) && (
                    !"sales_false".equals(malSearchParam.getSort()))) {
                malSearchParam.setSort("sales_false");
            }
        }

        // Reads the id of the referenced goods ES config, not the reference object itself.
        malEsSearchParam.setGoodsEsConfigId(malSearchDyn.getLong("esconfig_goods.id"));
        List<EsFilterField> esFilterFields = esSearchParam.getEsFilterFields();
        // A product-obtain parameter may carry no filter list, and the empty default has none
        // either. A fresh list lets the additions below proceed.
        if (esFilterFields == null) {
            esFilterFields = new ArrayList<>();
        }

        // The set is empty when passed to getSourceEsFilter, so only the sources string and the
        // enabled platforms decide the source filter.
        Set<String> sourceSet = new HashSet<>(16);
        if (StringUtils.isNotBlank(malSearchParam.getCategoryNumber())) {
            EsFilterField classEsFilter = getClassEsFilter(malSearchParam);
            // getClassEsFilter returns null when no matching level-3 categories exist, and then
            // the search is not limited by category.
            if (null != classEsFilter) {
                esFilterFields.add(classEsFilter);
            }
        }
        // The mall status and organization filters are added on every search, whatever else the
        // request holds.
        esFilterFields.add(getMallstatusFilter());
        esFilterFields.add(getOrgEsFilter(malSearchParam));

        EsFilterField searchFieldEsFilter = getSearchFieldEsFilter(malSearchParam, malSearchDyn);
        if (null != searchFieldEsFilter) {
            esFilterFields.add(searchFieldEsFilter);
        }
        EsFilterField sourceEsFilter = getSourceEsFilter(malSearchParam.getSources(), sourceSet);
        if (null != sourceEsFilter) {
            esFilterFields.add(sourceEsFilter);
        }
        esFilterFields.addAll(getFilterItemFilters(malSearchParam.getMalFilterItemList()));
        EsFilterField priceRangeFilter = getPriceRangeFilter(malSearchParam);
        if (null != priceRangeFilter) {
            esFilterFields.add(priceRangeFilter);
        }
        esFilterFields.addAll(malSearchParam.getCustomEsFilterFields());
        esSearchParam.setEsFilterFields(esFilterFields);
        esSearchParam.setPageNum(malSearchParam.getPageNum());
        // A positive page size from the caller wins. Zero or a negative size falls back to the
        // configured "pagesize".
        if (malSearchParam.getPageSize() > 0) {
            esSearchParam.setPageSize(malSearchParam.getPageSize());
        } else {
            esSearchParam.setPageSize(malSearchDyn.getInt("pagesize"));
        }
        esSearchParam.setTargetDyn(malSearchDyn);
        // getEsSortField returns null for a blank sort or plain "sales", and that null is put into
        // the array as it is.
        esSearchParam.setEsSortFields(new EsSortField[] {getEsSortField(malSearchParam.getSort())});
        malEsSearchParam.setEsSearchParam(esSearchParam);
        // Extensions run in a fixed order: category union, text separators, text split, region,
        // other. Each receives the parameter returned by the one before it.
        MalSearchExtensionService malCategoryUnionSearchExtensionService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class, EXT_KEY_CATEGORY_UNION);
        if (null != malCategoryUnionSearchExtensionService) {
            malEsSearchParam = malCategoryUnionSearchExtensionService.beforeSearch(malEsSearchParam, malSearchParam);
        }
        MalSearchExtensionService malSearchTextSeparatorsService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class, EXT_KEY_TEXT_SEPARATORS);
        if (null != malSearchTextSeparatorsService) {
            malEsSearchParam = malSearchTextSeparatorsService.beforeSearch(malEsSearchParam, malSearchParam);
        }
        MalSearchExtensionService malSearchTextSplitService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class, EXT_KEY_TEXT_SPLIT);
        if (null != malSearchTextSplitService) {
            malEsSearchParam = malSearchTextSplitService.beforeSearch(malEsSearchParam, malSearchParam);
        }

        MalSearchExtensionService malSearchRegionExtensionService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class, EXT_KEY_REGION);
        if (null != malSearchRegionExtensionService) {
            // The region service's return value is not assigned, so only changes it makes to the
            // passed objects take effect.
            malSearchRegionExtensionService.beforeSearch(malEsSearchParam, malSearchParam);
        }

        MalSearchExtensionService otherSearchExtensionService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class, EXT_KEY_OTHER);
        if (null != otherSearchExtensionService) {
            logger.info("加载到其他扩展配置：" + otherSearchExtensionService);
            malEsSearchParam = otherSearchExtensionService.beforeSearch(malEsSearchParam, malSearchParam);
            logger.info("加载到其他扩展配置：{}, 搜索执行前介入参数：{}", otherSearchExtensionService, SerializationUtils.toJsonString(malEsSearchParam));
        }

        MalSearchResult malSearchResult = DomainServiceFactory.serviceOf(MalEsSearchService.class).search(malEsSearchParam);
        // After the search only the category union and "other" extensions get an afterSearch call,
        // in that order.
        if (malCategoryUnionSearchExtensionService != null) {
            malSearchResult = malCategoryUnionSearchExtensionService.afterSearch(malSearchResult, malSearchParam);
        }

        if (otherSearchExtensionService != null) {
            malSearchResult = otherSearchExtensionService.afterSearch(malSearchResult, malSearchParam);
            logger.info("加载到其他默认扩展配置：{}, 搜索执行后介入结果聚合信息：{}", otherSearchExtensionService, SerializationUtils.toJsonString(malSearchResult.getMalFilterBars()));
        }

        return malSearchResult;
    }

    /**
     * With no sources, this excludes every enabled external platform, or returns null when there
     * are none. Otherwise it builds an "in" list from the comma-separated sources, skipping
     * blanks, and drops enabled platforms. Duplicates are removed through a HashSet. For example,
     * "a,,b,a" with platform "b" enabled gives [a,b,a], then [a,a], then source in {a}. When every
     * listed source is an enabled platform, the in-list is empty.
     */
    private EsFilterField getSourceEsFilter(String sources, Set<String> sourceSet) {
        Set<String> enableStandardPlats = getEnableStandardPlats();

        if (StringUtils.isBlank(sources) && sourceSet.size() == 0) {
            if (enableStandardPlats.size() > 0) {
                return new EsFilterField(SOURCE, "not in", enableStandardPlats.toArray(new Object[]{}));
            } else {
                return null;
            }
        }

        List<Object> keyWords = new ArrayList<>(8);
        if (!Objects.isNull(sources)) {
            for (String source : sources.split(COMMA)) {
                if (StringUtils.isNotBlank(source)) {
                    keyWords.add(source);
                }
            }
        }

        // Entries from sourceSet are merged only when sources is null or holds a single value
        // without a comma.
        if (Objects.isNull(sources) || !sources.contains(COMMA)) {
            keyWords.addAll(sourceSet);
        }

        keyWords.removeAll(enableStandardPlats);
        return new EsFilterField(SOURCE, "in", new HashSet<>(keyWords).toArray(new Object[]{}));
    }

    /**
     * Collects the platform values of pmm_ecadmit records for the current tenant that are enabled,
     * have openstatus not "2", and are not the self platform. A platform admitted more than once
     * appears once in the set.
     */
    private Set<String> getEnableStandardPlats() {
        QFilter qFilter = new QFilter("enable", "=", true)
                .and(new QFilter("openstatus", "!=", "2").and(new QFilter("tenantid", "=", RequestContext.getOrCreate().getTenantId())))
                .and(new QFilter("platform", "!=", EcPlatformEnum.ECPLATFORM_SELF.getVal()));

        Map<Object, DynamicObject> ecadmits = BusinessDataServiceHelper.loadFromCache("pmm_ecadmit", "platform", new QFilter[] {qFilter});
        Set<String> platForms = new HashSet<>(16);
        for (Map.Entry<Object, DynamicObject> infoMap : ecadmits.entrySet()) {
            platForms.add(infoMap.getValue().getString("platform"));
        }

        return platForms;
    }

    /**
     * 获取类目长编码列表：
     * 级别小于3时，查询标准平台下对应的三级类目长编码，查询不到时返回null；
     * 三级类目直接使用原类目编码。
     */
    private List<String> getCategoryLongNumnberList(String categoryLongNumber, String source, int level) {
        // Any level below 3 is passed to getLongNumber, which returns null for levels other than 1
        // and 2, such as 0.
        List<String> categoryLongNumnberList = new ArrayList<>(10);
        // 一级、二级查询其下的三级类目长编码
        if (level < 3) {
            categoryLongNumnberList = getLongNumber(source, "" + level, categoryLongNumber);
            if (null == categoryLongNumnberList) {
                return categoryLongNumnberList;
            }
        } else {
            categoryLongNumnberList.add(categoryLongNumber);
        }

        return categoryLongNumnberList;
    }


    /**
     * Returns null for a null or empty list, so the caller adds no category filter rather than an
     * empty "in" filter.
     */
    private EsFilterField getClassEsFilter(MalSearchParam malSearchParam) {
        String categoryNumber = malSearchParam.getCategoryNumber();
        String source = malSearchParam.getSources();
        int level = malSearchParam.getCategoryLevel();

        List<String> categoryLongNumnberList = getCategoryLongNumnberList(categoryNumber, source, level);
        if (null == categoryLongNumnberList || categoryLongNumnberList.size() == 0) {
            return null;
        }
        return new EsFilterField("classlongnumber", "in", categoryLongNumnberList.toArray());
    }

    /**
     * Finds level-3 mdr_goodsclass records under the category standard that EcApiUtil maps the
     * source to. For level 1 it matches the grandparent's number against the given value. For
     * level 2 it matches the parent's longnumber.
     */
    private static List<String> getLongNumber(String source, String level, String longnumber) {
    	QFilter qFilter = new QFilter("standard", "=", Long.valueOf(EcApiUtil.getStandard(source)))
    			.and(new QFilter("level", "=", 3));
    	
    	if("1".equals(level)) {
    		qFilter.and(new QFilter("parent.parent.number", "=", longnumber));
    	} else if("2".equals(level)) {
    		qFilter.and(new QFilter("parent.longnumber", "=", longnumber));
    	} else {
    		return null;
    	}

        DynamicObjectCollection query = QueryServiceHelper.query("mdr_goodsclass",
        		"longnumber", new QFilter[] {qFilter});
        List<String> longList = new ArrayList<>(query.size());

        // An empty result gives null, not an empty list, and callers check for null.
        if (query.size() == 0) {
            return null;
        }

        for (DynamicObject dyn : query) {
            longList.add(dyn.getString("longnumber"));
        }

        return longList;
    }

    /**
     * Returns null for blank text. For "goods" it ORs one filter per "field|operator" entry in the
     * config's searchfield_goods. For "suppliername" it ORs suppliername and source_name with one
     * operator. Any other prefix gives a single filter on that field. For example, entries
     * "name|like,number" with text "pen" give name like "%pen%" OR number match "pen".
     */
    private EsFilterField getSearchFieldEsFilter(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
        String searchText = malSearchParam.getSearchText();
        String searchField = malSearchParam.getSearchField();

        if (StringUtils.isBlank(searchText)) {
            return null;
        }
        EsFilterField res = new EsFilterField();
		if (FIELD_GOODS.equals(searchField.split(PIPE)[0])) {
			String searchFieldGoods = malSearchDyn.getString(SEARCHFIELD_GOODS);
			// When searchfield_goods is blank, the empty EsFilterField created above is still
			// returned and added by the caller.
			if (StringUtils.isNotBlank(searchFieldGoods)) {
				String field;
				String[] split = searchFieldGoods.split(COMMA);
				for (String str : split) {
					if (StringUtils.isNotBlank(str)) {
						field = str;
						String cp = getCp(field);
						String innerSearchKey = searchText;
						String innerField = field.split(PIPE)[0];
						if (cp.equals("like")) {
							innerSearchKey = ("%" + searchText + "%");
						}
						// The value is trimmed in this branch and the supplier branch, but not in
						// the single-field branch.
						res.or(new EsFilterField(innerField, cp, new Object[] { innerSearchKey.trim() }));
					}
				}
			}
		} else if (Objects.equals(FIELD_SUPPLIERNAME, searchField.split(PIPE)[0])) {
			String cp = getCp(searchField);
			if (cp.equals("like")) {
				searchText = "%" + searchText + "%";
			}
			String acctualSearchField = searchField.split(PIPE)[0];
			res = new EsFilterField(acctualSearchField, cp, new Object[] { searchText.trim() })
					.or(new EsFilterField(FIELD_SOURCE_NAME, cp, new Object[] { searchText.trim() }));
		} else {

			String cp = getCp(searchField);
			if (cp.equals("like")) {
				searchText = "%" + searchText + "%";
			}

			String acctualSearchField = searchField.split(PIPE)[0];
			res = new EsFilterField(acctualSearchField, cp, new Object[] { searchText });
		}

		return res;
	}

    /**
     * The operator is taken only when the field splits into exactly two parts. "name|like" gives
     * "like", while "name" or "name|like|x" gives "match".
     */
    private String getCp(String searchField) {
        if ((StringUtils.isNotBlank(searchField)) && (searchField.split(PIPE).length == 2)) {
            return searchField.split(PIPE)[1];
        }
        return "match";
    }

    /**
     * Missing prices count as zero, and two zeros mean no price filter. A zero end price is raised
     * to 9999999999. So start 100 with no end gives 100 <= price <= 9999999999, and start 0 with
     * end 50 gives 0 <= price <= 50.
     */
    private EsFilterField getPriceRangeFilter(MalSearchParam malSearchParam) {
        BigDecimal startPrice = malSearchParam.getStartPrice();
        BigDecimal endPrice = malSearchParam.getEndPrice();
        if (startPrice == null) {
            startPrice = BigDecimal.ZERO;
        }
        if (endPrice == null) {
            endPrice = BigDecimal.ZERO;
        }

        if ((startPrice.compareTo(BigDecimal.ZERO) == 0) && (endPrice.compareTo(BigDecimal.ZERO) == 0)) {
            return null;
        }
        if (endPrice.compareTo(BigDecimal.ZERO) == 0) {
            endPrice = new BigDecimal("9999999999");
        }
        return new EsFilterField("price", ">=", new Object[]{startPrice}).and(new EsFilterField("price", "<=", new Object[]{endPrice}));
    }

    /**
     * All distinct aggregation ids are loaded in one cache call. Items whose aggregation record or
     * field is missing are skipped silently.
     */
    private List<EsFilterField> getFilterItemFilters(List<MalFilterItem> malFilterItemList) {
        List<EsFilterField> esFilterFields = new ArrayList<>();
        if (ObjectUtils.isEmpty(malFilterItemList)) {
            return esFilterFields;
        }
        Set<Long> aggIdSet = new HashSet<>(malFilterItemList.size());
        for (MalFilterItem malFilterItem : malFilterItemList) {
            aggIdSet.add(malFilterItem.getAggId());
        }
        Map<Object, DynamicObject> esAggDynMap = BusinessDataServiceHelper.loadFromCache(aggIdSet.toArray(), "pbd_esaggregation");
        for (MalFilterItem malFilterItem : malFilterItemList) {
            DynamicObject esAggDyn = esAggDynMap.get(malFilterItem.getAggId());
            if (esAggDyn == null) {
                continue;
            }
            DynamicObject fieldDyn = esAggDyn.getDynamicObject("field");
            if (fieldDyn != null) {
                String path = esAggDyn.getString("path");
                if (StringUtils.isNotBlank(path)) {
                    // With a path, the filter targets the nested field "path.fieldnumber" under
                    // that path, always using "=".
                    EsFilterField esFilterField = new EsFilterField(path, path + "." + fieldDyn.getString("number"),
                            "=", new Object[] {malFilterItem.getFilterItemValueId()});
                    esFilterFields.add(esFilterField);
                } else {
                    String cp = "=";
                    // Without a path, the operator follows the field's data type: "in" for arrays,
                    // "match" for text, "=" otherwise.
                    if (EsDataType.ARRAY.getVal().equals(fieldDyn.getString("datatype"))) {
                        cp = "in";
                    } else if (EsDataType.TEXT.getVal().equals(fieldDyn.getString("datatype"))) {
                        cp = "match";
                    }
                    EsFilterField esFilterField = new EsFilterField(fieldDyn.getString("number"), cp, new Object[] {malFilterItem.getFilterItemValueId()});
                    esFilterFields.add(esFilterField);
                }
            }
        }
        return esFilterFields;
    }

    /**
     * A sort like "price_true" becomes field "price" with flag true from Boolean.parseBoolean. Any
     * second part other than "true" gives false.
     */
    private EsSortField getEsSortField(String sort) {
        if ((StringUtils.isNotBlank(sort)) && (!SORT_SALES.equals(sort))) {
            return new EsSortField(sort.split(SPLIT)[0], Boolean.parseBoolean(sort.split(SPLIT)[1]));
        }
        return null;
    }

    /**
     * Builds an entity of the mal_newsearch_v1 parameter type filled with its default values.
     */
    private DynamicObject createDefaultMalSearchDyn() {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("mal_newsearch_v1");
        return ParameterUtils.createDefaultEntity(entityType, (DynamicObject)entityType.createInstance());
    }

    /**
     * Goods match when mallstatus equals "B" or "1".
     */
    private EsFilterField getMallstatusFilter() {
    	return new EsFilterField(MALL_STATUS, "=", new Object[] { "B" })
    			.or(new EsFilterField(MALL_STATUS, "=", new Object[] { "1" }));
    }

    /**
     * A non-null, non-zero org id from the parameter overrides the request's org. Goods pass when
     * they are visible to all, or when their orgids contain that org.
     */
    private EsFilterField getOrgEsFilter(MalSearchParam malSearchParam) {
    	long orgId = RequestContext.get().getOrgId();
    	if(malSearchParam.getOrgId() != null && malSearchParam.getOrgId() != 0) {
    		orgId = malSearchParam.getOrgId();
    	}
    	EsFilterField res = new EsFilterField("isgoodvisible", "=", new Object[] {Boolean.valueOf(true)});
    	
    	res.or(new EsFilterField("orgids", "in", new Object[] {Long.valueOf(orgId)}));
    	
    	return res;
    }

    @Override
    @Deprecated
    public List<GoodsInfo> searchGoods(SearchParam searchParam) {
        // Returns only the first page of up to 1000 rows.
        return searchMallGoods(searchParam, 1, 1000);
    }

    @Deprecated
    public static List<GoodsInfo> searchMallGoods(SearchParam searchParam, int pageNo, int pageSize) {

        List<FTRowData> result = new ArrayList<>(1);
        // Zero page number and page size become 1 and 1000. Negative values are passed on
        // unchanged.
        pageNo = pageNo == 0 ? 1 : pageNo;
        pageSize = pageSize == 0 ? 1000 : pageSize;
        logger.info("@@malsearch param:" + searchParam + "|" + pageNo + "|" + pageSize);
        FullTextQuery fq = FullTextFactory.getFullTextQuery(REGION);

        FTFilter filterSource = new FTFilter(SOURCE, FTCompare.EQ, FTValue.normal(FTDataType.STRING, new Object[] {searchParam.getSource()}));

        FTFilter filterStatus = new FTFilter(MALL_STATUS, FTCompare.EQ, FTValue.normal(FTDataType.STRING, new Object[]{"B"}))
                .or(new FTFilter(MALL_STATUS, FTCompare.EQ, FTValue.normal(FTDataType.STRING, new Object[]{"1"})));

        FTFilter filterClassNumber = new FTFilter(CLASS_NUMBER, FTCompare.EQ, FTValue.normal(FTDataType.STRING,new Object[] {searchParam.getCategoryNumber()}));
        FTFilter filterName = new FTFilter(NAME, FTCompare.MATCH, FTValue.lang(Lang.zh_CN, new String[] {searchParam.getProductName()}));

        // The source, status, category number and Chinese name-match filters are all combined with
        // AND, and the name is matched as zh_CN text.
        FTFilter filterTotal = filterSource.and(filterStatus.and(filterClassNumber.and(filterName)));

        logger.info("@@mal fulltext query filter:" + filterTotal.toExp());
        // The same query runs across both goods entities in the "pur" full-text region. It returns
        // only the columns in RETURN_FILEDS, which MalNewSearchUtils then converts to GoodsInfo.
        result = fq.searchMuiltExp(ENTITY_GOODS, RETURN_FILEDS, filterTotal.toExp(), pageNo, pageSize);

        return MalNewSearchUtils.convertResult(result);
    }
}
