/*
 * Default shop-center service for one form. It builds the tab list from enabled mal_tab records,
 * checks the user's view permission on the form, and turns saved filter JSON into ORM filters used
 * to collect record ids. A tab's filter_tag, when present, is combined with a default filter that
 * may come from the mal_menu record; either can be absent. When menuId is set it takes priority
 * over the form id in both the tab query and the menu lookup. Subclasses override getTabData,
 * getDefaultFilters, getInfoIds, getFormId and getFormType, and reuse getExtTabData,
 * getConditionFilters and getIdCount.
 */
package kd.scm.mal.business.shopcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.mal.common.util.EntityMetaDataUtil;

public class MalDefaultService implements INewShopCenterService {

    /**
     * 单据form
     */
    private String formId = "";

    /**
     * menuid
     */
    private String menuId = "";

    public MalDefaultService(String formId) {
        this.formId = formId;
    }

    public MalDefaultService(String formId, String menuId) {
        this.formId = formId;
        this.menuId = menuId;
    }

    /**
     * With this constructor formId and menuId stay empty strings, so getFormId returns "" unless a
     * subclass overrides it.
     */
    public MalDefaultService() {
    }

    @Override
    public List<Map<String, Object>> getTabData() {
        return getExtTabData();
    }

    @Override
    public Map<String, Object> getBillParams(String tabKey) {
        // The tab key is passed back unchanged under "status"; no other entries are added.
        Map<String, Object> paramMap = new HashMap<>(64);
        paramMap.put("status", tabKey);
        return paramMap;
    }

    @Override
    public boolean checkPermission() {
        // 处理发布应用：发布到该应用时按该应用校验单据查看权限
        EntityMetadata entityMetaData = EntityMetaDataUtil.getEntityMetaData(this.getFormId());
        String publishApps = "";
        if(entityMetaData != null) {
            PermissionDimension permissionDimension = entityMetaData.getRootEntity().getPermissionDimension();
            if(permissionDimension != null) {
                publishApps = permissionDimension.getPublishApps();
            }
        }
        if(!StringUtils.isBlank(publishApps)) {
            Set<String> pubilishAppsSet = SerializationUtils.fromJsonString(publishApps, Set.class);
            // publishApps is parsed as a JSON set of app ids; when it holds this app id, view
            // permission is checked against that app and that result is returned.
            if(pubilishAppsSet.contains("UUPIH+47DAK")) {
                return PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(),"UUPIH+47DAK", getFormId());
            }
        }
        // 否则按单据所属业务应用校验
        QFilter qFilter = new QFilter("id", QCP.equals, getFormId());
        // Falls back to the bos_entityobject row whose id equals the form id and checks view
        // permission in its business app; no row means no permission.
        DynamicObject bos_entityobject = QueryServiceHelper.queryOne("bos_entityobject",
                "bizappid.id", qFilter.toArray());
        if(null != bos_entityobject){
            String bizappid = bos_entityobject.getString("bizappid.id");
            return PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(),bizappid, getFormId());
        }
        return false;
    }

    /**
     * 单据form标识
     */
    @Override
    public String getFormId() {
        return formId;
    }

    /**
     * 获取个性化tab
     *
     * @return
     */
    protected List<Map<String, Object>> getExtTabData() {
        /**
         * 个性化数据
         */
        List<Map<String, Object>> datas = new ArrayList<>();
        QFilter tabQfilter;

        // Tabs of the menu group are loaded when menuId is set, otherwise tabs whose group entity
        // number is the form; a non-numeric menuId makes Long.valueOf throw NumberFormatException.
        if (StringUtils.isNotBlank(menuId)) {
            tabQfilter = new QFilter("group.id", QCP.equals, Long.valueOf(menuId));
        } else {
            tabQfilter = new QFilter("group.entity.number", QCP.equals, getFormId());
        }
        // Only tabs with status C and enable 1 are listed, sorted by tabseq.
        tabQfilter.and(new QFilter("status", QCP.equals, "C"));
        tabQfilter.and(new QFilter("enable", QCP.equals, "1"));

        DynamicObjectCollection tabCol = QueryServiceHelper.query("mal_tab",
                "number,name,filter,id,tabnumber",
                tabQfilter.toArray(), "tabseq");
        for (DynamicObject tab : tabCol) {
            String name = tab.getString("name");
            String tabnumber = tab.getString("tabnumber");
            // Each map carries the tab's tabnumber as id, its name and type "0"; the list keeps
            // the tabseq order.
            Map<String, Object> data = new HashMap<>();
            data.put("id", tabnumber);
            data.put("name", name);
            data.put("type", "0");
            datas.add(data);
        }
        return datas;
    }

    /**
     * 条件过滤
     *
     * @param tabInfo
     * @return
     */
    public QFilter getQfilter(DynamicObject tabInfo, QFilter defaultFilters) {
        /**
         * 查询当前表类型，动态获取表属性进行过滤
         */
        if (null != tabInfo && null != tabInfo.getString("filter_tag") && !tabInfo.getString("filter_tag").isEmpty()) {
            // The filter is built against the entity named by the tab record, not against this
            // service's form.
            String formId = tabInfo.getString("entity.number");
            String filterStr = tabInfo.getString("filter_tag");
            return getConditionFilters(filterStr, formId);
        }
        return getDefaultFilters();
    }

    /**
     * 获取信息id
     *
     * @param tabInfo
     * @param defaultFilters
     * @return
     */
    @Override
    public Set<Long> getInfoIds(DynamicObject tabInfo, QFilter defaultFilters, String tabnumber) {
        Set<Long> ids = new HashSet<>(1024);
        QFilter qFilter = null;
        if (null != tabInfo && null != tabInfo.getString("filter_tag") && !tabInfo.getString("filter_tag").isEmpty()) {
            String filterStr = tabInfo.getString("filter_tag");
            qFilter = getConditionFilters(filterStr, tabInfo.getString("entity.number"));
        }

        // Four cases: tab and default filters are joined with and; either one alone is used as is;
        // with neither, getIdCount(null) loads every id of the form.
        if (qFilter != null) {
            if (defaultFilters != null) {
                ids = getIdCount(qFilter.and(defaultFilters));
            } else {
                ids = getIdCount(qFilter);
            }
        } else if (defaultFilters != null) {
            ids = getIdCount(defaultFilters);
        }
        if (qFilter == null && defaultFilters == null) {
            ids = getIdCount(null);
        }
        return ids;
    }

    /**
     * 获取实体ids
     *
     * @param qFilter
     * @return
     */
    protected Set<Long> getIdCount(QFilter qFilter) {
        DynamicObjectCollection infoCol = null;
        // A null filter queries the whole form without conditions; ids go into a Set, so
        // duplicates collapse.
        if (null == qFilter) {
            infoCol = QueryServiceHelper.query(getFormId(), "id", null);
        } else {
            infoCol = QueryServiceHelper.query(getFormId(), "id",
                    qFilter.toArray());
        }

        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    /**
     * 商服条件
     *
     * @param filterStr 过滤searil串
     * @return Qfilter
     */
    protected QFilter getConditionFilters(String filterStr, String formId) {
        // filterStr must be FilterCondition JSON; the entity type of formId gives FilterBuilder
        // its field metadata, and buildFilter has to run before getQFilter.
        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterStr,
                FilterCondition.class);
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(formId);
        FilterBuilder filterBuilder = new FilterBuilder(entityType, filterCondition);
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();
    }

    /**
     * 获取过滤条件
     *
     * @param filterStr 过滤searil串
     * @return Qfilter
     */
    protected QFilter getCommonFilters(String filterStr) {
        // Builds against this service's own form rather than a tab's entity.
        return getConditionFilters(filterStr, getFormId());
    }

    /**
     * 获取默认过滤
     *
     * @return
     */
    @Override
    public QFilter getDefaultFilters() {
        QFilter qFilter = null;
        // The mal_menu row is found by id when menuId is set, else by entity number equal to the
        // formId field; Long.parseLong rejects a non-numeric menuId.
        if (!StringUtils.isBlank(menuId)) {
            qFilter = new QFilter("id", QCP.equals, Long.parseLong(menuId));
        } else {
            qFilter = new QFilter("entity.number", QCP.equals, formId);
        }
        String selector = "filter_tag";
        DynamicObject menu = QueryServiceHelper.queryOne("mal_menu", selector, qFilter.toArray());

        if (null != menu) {
            String filter_tag = menu.getString("filter_tag");
            if (!StringUtils.isEmpty(filter_tag)) {
                return getCommonFilters(filter_tag);
            }
        }
        // Returns null when no menu row matches or its filter_tag is empty, so callers must handle
        // a missing default filter.
        return null;
    }

    /**
     * 获取表单类型
     *
     * @return 1:单据 2：表单 3：报表
     */
    @Override
    public String getFormType() {
        QFilter qFilter = new QFilter("number", QCP.equals, getFormId());
        DynamicObject bosEntity = QueryServiceHelper.queryOne("bos_entityobject",
                "modeltype", qFilter.toArray());

        // Starts at "1", so a missing bos_entityobject row or an unlisted model type yields the
        // bill value; ReportFormModel gives "3", DynamicFormModel "2", BillFormModel and
        // BaseFormModel "1".
        String formType = "1";
        if (null != bosEntity) {
            String type = bosEntity.getString("modeltype");
            switch (type) {
                case "BillFormModel":
                case "BaseFormModel":
                    formType = "1";
                    break;
                case "ReportFormModel":
                    formType = "3";
                    break;
                case "DynamicFormModel":
                    formType = "2";
                    break;
                default:
                    formType = "1";
            }
        }

        return formType;
    }
}
