/*
 * Returns the implementation keys the mall uses for search, goods picking, recommended goods and
 * goods comparison. Each key is read from the mal_sysparam record on every call. A fixed default
 * applies when the record or the value is missing or blank.
 */
package kd.scm.mal.domain.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.domain.service.MalVersionSwitchService;
import kd.scm.malcore.util.MalSysParamUtil;

/**
 * 商城版本开关：各功能使用的实现key取自商城系统参数（mal_sysparam），未设置时用标准版的key
 */
public class MalVersionSwitchServiceImpl implements MalVersionSwitchService {

    @Override
    public String getMalNewSearchKey() {
        String searchMode = MalSysParamUtil.getSearchMode();
        // The default 'es' is, with 'db', one of the two keys the search service registry resolves
        // in ServiceRegistryTest.
        return StringUtils.isBlank(searchMode) ? "es" : searchMode;
    }

    @Override
    public String getMalPickGoodsKey() {
        return getKey("pickgoodskey", "A");
    }

    @Override
    public String getMalRecommendedGoodsKey() {
        return getKey("recommendgoodskey", "B");
    }

    @Override
    public String getMalAddCompareGoodsKey() {
        return getKey("comparegoodskey", "STANDARD");
    }

    private static String getKey(String field, String defaultKey) {
        DynamicObject param = QueryServiceHelper.queryOne("mal_sysparam", field, new QFilter[0]);
        String key = param == null ? null : param.getString(field);
        return StringUtils.isBlank(key) ? defaultKey : key;
    }
}
