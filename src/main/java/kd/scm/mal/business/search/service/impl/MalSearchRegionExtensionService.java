/*
 * Adds a region-restriction filter to the Elasticsearch parameters before a mall search, so that a
 * product stays searchable when it has no restriction, when it is allowed for the user's
 * administrative division, or when that division is not on its disallowed list. beforeSearch first
 * resolves the ES config and checks that its index has the regionrestriction field. It then takes
 * the division from the search parameter, or from the receipt service when the parameter has none.
 * Finally it appends one OR-combined filter to the existing filter list. afterSearch hands the
 * result back untouched.
 */
package kd.scm.mal.business.search.service.impl;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsStorage;
import kd.scm.common.es.storage.EsStorageFactory;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.scm.malcore.enums.MalRegionRestriction;
import kd.scm.malcore.util.MalConfigUtil;
import kd.scm.malcore.util.MalProdPoolUtil;

/**
 * 商城搜索地区扩展类
 * 1、地区受限商品：存在，且根据用户地址判断可被搜索出来
 * 2、地区不受限商品：可被搜索出来
 *
 */
public class MalSearchRegionExtensionService implements MalSearchExtensionService {

    @Override
    public MalEsSearchParam beforeSearch(MalEsSearchParam esSearchParam, MalSearchParam malSearchParam) {
        // Falls back to the default config id when the parameter's id is null or zero.
        Long esConfigId = MalConfigUtil.DEFAULT_ESCONFIGID;
        if (esSearchParam.getGoodsEsConfigId() != null && esSearchParam.getGoodsEsConfigId() != 0L) {
            esConfigId = esSearchParam.getGoodsEsConfigId();
        }
        DynamicObject esConfig = BusinessDataServiceHelper.loadSingleFromCache(esConfigId, "pbd_esconfig");

        EsStorage esStorage = EsStorageFactory.getStorage(esConfig.getString("region"));
        // The index name is the region's prefix, then "_", then the index key, which comes from
        // the parent config when one is set.
        String indexName = CommonUtil.getIndexNamePrefix(esConfig.getString("region")) + "_" + getIndexKey(esConfig);
        // 索引没有地区受限字段时不追加过滤
        if (esStorage == null || !esStorage.isEsFieldExists(indexName, "regionrestriction")) {
            // Also reached when no storage exists for the config's region, so the search then runs
            // with no region restriction at all.
            return esSearchParam;
        }
        // This list is changed in place, so the appended filter travels inside the same
        // esSearchParam that is returned.
        List<EsFilterField> esFilterFields = esSearchParam.getEsSearchParam().getEsFilterFields();
        // 按用户当前行政区划筛选
        MalAdminDivisionInfo userCurrentAdminDivision = malSearchParam.getMalAdminDivisionInfo();
        if (userCurrentAdminDivision == null) {
            userCurrentAdminDivision = MalBusinessFactory.serviceOf(MalReceiptService.class).getUserCurrentAdminDivision();
        }
        String longNumber = userCurrentAdminDivision.getLongNumber();
        // Both restricted cases match addressids against these chains derived from the division's
        // long number, not against a single id.
        Set<String> addressChains = MalProdPoolUtil.generateAddressChains(longNumber);

        // An empty regionrestriction counts the same as ALL_REGIONS, so products with no value set
        // stay searchable.
        EsFilterField allRegionEsFilter = new EsFilterField("regionrestriction", "in",
                new Object[]{MalRegionRestriction.ALL_REGIONS.getVal(), ""});
        // 部分地区可售：addressId in addressids
        EsFilterField partAllowRegionEsFilter = new EsFilterField("regionrestriction", "=",
                new Object[]{MalRegionRestriction.ALLOW_REGIONS.getVal()});
        partAllowRegionEsFilter.and(new EsFilterField("addressids", "in",
                addressChains.toArray(new Object[0])));

        // 部分地区不可售：addressId not in addressids
        EsFilterField partNotAllowRegionEsFilter = new EsFilterField("regionrestriction", "=",
                new Object[]{MalRegionRestriction.DISALLOW_REGIONS.getVal()});
        partNotAllowRegionEsFilter.and(new EsFilterField("addressids", "not in",
                addressChains.toArray(new Object[0])));
        // The resulting condition is (ALL_REGIONS or empty) OR (ALLOW_REGIONS and addressids in
        // chains) OR (DISALLOW_REGIONS and addressids not in chains).
        allRegionEsFilter.or(partAllowRegionEsFilter).or(partNotAllowRegionEsFilter);
        esFilterFields.add(allRegionEsFilter);
        return esSearchParam;
    }

    /**
     * Prefers the parent config's index key, so a child config is checked against its parent's
     * index; otherwise it uses the config's own key.
     */
    private String getIndexKey(DynamicObject esConfig) {
        DynamicObject parentEsconfig = esConfig.getDynamicObject("parentesconfig");
        if (parentEsconfig != null) {
            return parentEsconfig.getString("indexkey");
        } else {
            return esConfig.getString("indexkey");
        }
    }

    /**
     * No region work is needed after the search; the result passes through as is.
     */
    @Override
    public MalSearchResult afterSearch(MalSearchResult malSearchResult, MalSearchParam malSearchParam) {
        return malSearchResult;
    }
}
