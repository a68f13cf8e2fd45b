/*
 * Runs a goods search through the pbd search service and turns its raw result into a
 * MalSearchResult: thumbnails become full URLs, aggregations become filter bars, entries without a
 * SKU are dropped, sales text is filled in, and supplier names are added for goods from non-self
 * platforms using open admission records keyed by platform. searchBySales reuses search with sales
 * enabled and then orders the entries by sales, highest first. suggest and getSearchOption serve
 * the search box, one through the same remote service, the other from the combo items of the
 * searchfield field on the mal_newshop entity metadata.
 */
package kd.scm.mal.domain.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.es.storage.EsResultVo;
import kd.scm.common.es.storage.EsSuggestParam;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalFilterBar;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.model.search.SearchOption;
import kd.scm.mal.domain.service.MalEsSearchService;
import kd.scm.malcore.util.MalConfigUtil;

public class MalEsSearchServiceImpl implements MalEsSearchService {

	private static final Log log = LogFactory.getLog(MalEsSearchServiceImpl.class.getName());
	/**
	 * Entry field holding the goods' source platform; its value is compared with the self-operated
	 * platform value and used as the key into the admission-record map.
	 */
	private static final String PRODUCT_SOURCE = "productgoods_source";

	@Override
	public MalSearchResult search(MalEsSearchParam malEsSearchParam) {
		// check param
		if (malEsSearchParam == null) {
			// A null parameter yields an empty result with zero totals and an empty filter-bar
			// list, so callers can read both without null checks; otherwise a null or zero config
			// id falls back to MalConfigUtil.DEFAULT_ESCONFIGID for the remote call.
			MalSearchResult emptyRes = new MalSearchResult();
			emptyRes.setMalFilterBars(new ArrayList<>());
			emptyRes.setTotals(0L);
			return emptyRes;
		}
		// scm.pbd 为 goodsEsConfigId 为空的时候，使用默认的
		EsResultVo esResultVo = (EsResultVo) DispatchServiceHelper.invokeBizService("scm", "pbd",
				"PbdEsSearchService", "search", new Object[]{malEsSearchParam.getEsSearchParam(),
						malEsSearchParam.getGoodsEsConfigId() == null
								|| malEsSearchParam.getGoodsEsConfigId() == 0L ? MalConfigUtil.DEFAULT_ESCONFIGID : malEsSearchParam.getGoodsEsConfigId()});
		// resolve response
		MalSearchResult malSearchResult = this.resolveEsResult(esResultVo);
		// 检验搜索的结果数据是否含有sku
		DynamicObjectCollection entryCol = esResultVo.getTargetDyn().getDynamicObjectCollection("search_entryentity");
		// Entries without a SKU are removed before any enrichment, so the loop below works on
		// SKU-bearing rows.
		entryCol.removeIf(entry -> StringUtils.isBlank(entry.getString("searchgoods_sku")));
		// The platform-to-admission-record map is built once per search and shared by the
		// result-data enrichment and the entry loop.
		Map<String, DynamicObject> sourceToSupplierNameMap = getSourceToSupplierNameMap();
		// Fills supplierid and suppliername into the raw result maps, separately from the entry
		// objects handled below.
		complementSupplierInfo(sourceToSupplierNameMap, esResultVo.getResultData());
		Iterator<DynamicObject> iterator = entryCol.iterator();
		while (iterator.hasNext()){
			DynamicObject entry = iterator.next();
			if(StringUtils.isBlank(entry.getString("searchgoods_sku"))){
				iterator.remove();
			}else{
				BigDecimal salebigDecimal = BigDecimal.ZERO;
				// Only Integer sales values are converted; a missing or differently typed value
				// leaves the figure at zero before it becomes display text, which is written to
				// both sales_desc and sales_desc1.
				if((null != entry.get("sales"))&&(entry.get("sales") instanceof Integer)) {
					salebigDecimal = new BigDecimal(String.valueOf(entry.get("sales")));
				}
				String salesDesc = MalProductUtil.getSalesDesc(salebigDecimal);
				entry.set("sales_desc", salesDesc);
				entry.set("sales_desc1", salesDesc);
				// 非自营商品需将供应商名称赋值给商品对象中的供应商字段，供列表搜索页面使用
				if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(entry.getString(PRODUCT_SOURCE))) {
					DynamicObject ecAdminDyn = sourceToSupplierNameMap.get(entry.getString(PRODUCT_SOURCE));
					// Supplier is filled only when an admission record exists for the entry's
					// platform and the entry has no supplier yet, so a supplier already present is
					// kept.
					if (ecAdminDyn != null && StringUtils.isBlank(entry.get("supplier"))) {
						entry.set("supplier", ecAdminDyn.getString("malsupplier.name"));
						entry.set("supplier1", ecAdminDyn.getString("malsupplier.name"));
					}
				}
			}
		}
		return malSearchResult;
	}

	/**
	 * 商城内部补全供应商信息
	 * @param sourceToSupplierNameMap 渠道与准入记录的映射
	 * @param resultData 搜索结果数据
	 */
	private void complementSupplierInfo(Map<String, DynamicObject> sourceToSupplierNameMap, List<Map<String, Object>> resultData) {
		for (Map<String, Object> goodsObj : resultData) {
			// The source is turned into a string before lookup, so a missing source becomes the
			// text null and normally finds no record; unmatched rows get no supplier fields.
			DynamicObject ecAdminRow = sourceToSupplierNameMap.get(String.valueOf(goodsObj.get("source")));
			if (ecAdminRow != null) {
				goodsObj.put("supplierid", ecAdminRow.getLong("malsupplier.id"));
				goodsObj.put("suppliername", ecAdminRow.getString("malsupplier.name"));
			}
		}
	}

	/**
	 * 获取账号管理里的渠道信息-供应商映射
	 * 渠道为key，对应的账号管理记录为value
	 * @return 映射关系
	 */
	private Map<String, DynamicObject> getSourceToSupplierNameMap() {
		Map<String, DynamicObject> res = new HashMap<>(16);
		// openstatus = '2'
		QFilter filter = new QFilter("openstatus", "=", "2");
		// and platform != self
		filter.and("platform", "!=", EcPlatformEnum.ECPLATFORM_SELF.getVal());
		// Loads from cache only admission records with open status 2 on platforms other than self,
		// with just the platform and the supplier id and name.
		Map<Object, DynamicObject> ecAdminDynMap = BusinessDataServiceHelper.loadFromCache("pmm_ecadmit", "platform,malsupplier.id,malsupplier.name", new QFilter[]{filter});
		for (DynamicObject ecAdminDyn : ecAdminDynMap.values()) {
			// Keyed by platform; when several records share a platform, the one iterated last
			// replaces the others.
			res.put(ecAdminDyn.getString("platform"), ecAdminDyn);
		}
		return res;
	}

	@Override
	public MalSearchResult searchBySales(MalEsSearchParam malEsSearchParam) {
		// Sets withSales on the caller's own parameter object, then runs the normal search.
		malEsSearchParam.setWithSales(true);
		MalSearchResult res = this.search(malEsSearchParam);
		DynamicObjectCollection entryCol = res.getMalNewSearchDyn().getDynamicObjectCollection("search_entryentity");
		// Sorts entries by sales in descending order, e.g. sales 5, 12, 3 become 12, 5, 3; only
		// the entry collection is reordered, not resultData.
		entryCol.sort((a, b) -> b.getInt("sales") - a.getInt("sales"));
		return res;
	}

	@Override
	public List<String> suggest(EsSuggestParam esSuggestParam, Long esConfigId) {
		List<String> res = new ArrayList<>();
		// Without a usable config id (null or 0) no remote call is made and an empty list is
		// returned; a failing call is logged as a warning and also yields an empty list.
		if (esConfigId != null && esConfigId != 0L) {
			try {
				res = (List) DispatchServiceHelper.invokeBizService("scm", "pbd", "PbdEsSearchService", "suggest",
						new Object[]{esSuggestParam, esConfigId});
			} catch (Exception e) {
				log.warn("kd.scm.mal.domain.service.impl.MalEsSearchServiceImpl.suggest:" + ExceptionUtil.getStackTrace(e));
			}
		}
		return res;
	}

	@Override
	public List<SearchOption> getSearchOption() {
		// Options keep the combo item order, with the localized caption as name and the item value
		// as search field.
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber("mal_newshop", MetaCategory.Entity), MetaCategory.Entity);
		List<ComboItem> items = ((ComboField) entityMetadata.getFieldByKey("searchfield")).getItems();
		List<SearchOption> searchOptions = new ArrayList<>(items.size());
		for (ComboItem comboItem : items) {
			SearchOption searchOption = new SearchOption();
			searchOption.setName(comboItem.getCaption().getLocaleValue());
			searchOption.setSearchfield(comboItem.getValue());
			searchOptions.add(searchOption);
		}
		return searchOptions;
	}

	private String getPictureUrl(String pictureUrl) {
		// Only non-empty paths without http in them are expanded by UrlService into full image
		// URLs; absolute URLs and empty values are returned as given.
		if (!StringUtils.isEmpty(pictureUrl) && !pictureUrl.contains("http")
				&& !pictureUrl.contains("https")) {
			return UrlService.getImageFullUrl(pictureUrl);
		}
		return pictureUrl;
	}

	private MalSearchResult resolveEsResult(EsResultVo esResultVo) {
		MalSearchResult searchResult = new MalSearchResult();
		searchResult.setEsResultVo(esResultVo);
		searchResult.setTotals(esResultVo.getTotalHits());
		searchResult.setMalNewSearchDyn(esResultVo.getTargetDyn());
		List<Map<String, Object>> resultList = esResultVo.getResultData();
		// Thumbnails are rewritten with put on each map of the result data before that data is
		// handed to the result.
		for (Map<String, Object> goodsObj : resultList) {
			Object thumbnail = goodsObj.get("thumbnail");
			if (thumbnail != null) {
				goodsObj.put("thumbnail", getPictureUrl(thumbnail.toString()));
			}
		}
		searchResult.setResultData(esResultVo.getResultData());
		Map<String, Map<String, Object>> convertedAggResult = esResultVo.getConvertedAggResult();
		// Capacity is four times the aggregation count, e.g. 3 aggregations start at 12 slots,
		// since a list-valued aggregation adds one bar per item.
		List<MalFilterBar> malFilterBars = new ArrayList<>(convertedAggResult.size() << 2);
		for (Map<String, Object> aggs : convertedAggResult.values()) {
			Object aggItem = aggs.get("result");
			// A list under result yields one filter bar per item, each converted by a JSON round
			// trip; these bars keep whatever ids they carry.
			if (aggItem instanceof List) {
				List aggItems = (List) aggItem;
				for (Object item : aggItems) {
					MalFilterBar malFilterBar = JSON.parseObject(JSON.toJSONString(item), MalFilterBar.class);
					malFilterBars.add(malFilterBar);
				}
				continue;
			}
			// A single object is converted the same way, and its filter item id and name are
			// copied into aggId and aggName; a conversion that yields null adds nothing.
			MalFilterBar malFilterBar = JSON.parseObject(JSON.toJSONString(aggItem), MalFilterBar.class);
			if (malFilterBar != null) {
				malFilterBar.setAggId(malFilterBar.getFilterItemId());
				malFilterBar.setAggName(malFilterBar.getFilterItemName());
				malFilterBars.add(malFilterBar);
			}
		}
		searchResult.setMalFilterBars(malFilterBars);
		return searchResult;
	}

}
