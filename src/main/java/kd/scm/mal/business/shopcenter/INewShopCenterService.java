/*
 * Contract for a shop-center document query page. An implementation supplies its tabs, per-tab
 * parameters, a permission check, the form id and type, and the default filter. It also supplies
 * the set of record ids matched for a tab.
 */
package kd.scm.mal.business.shopcenter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 商城能力中心单据查询接口
 */
public interface INewShopCenterService {

    List<Map<String, Object>> getTabData();

    Map<String, Object> getBillParams(String tabKey);

    boolean checkPermission();

    String getFormId();

    /**
     * Takes the tab's data object, the default filter and the tab key, and returns the ids of the
     * matching records.
     */
    Set<Long> getInfoIds(DynamicObject tabInfo, QFilter defaultFilters, String tabKey);

    QFilter getDefaultFilters();

    String getFormType();
}
