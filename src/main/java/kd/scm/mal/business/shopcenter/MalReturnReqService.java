/*
 * Supplies the tabs, the default filter and the id set for each tab of the mal_returnreq form. A
 * tab with a stored filter_tag condition takes priority over the tabKey switch. Without one, the
 * all tab uses the inherited getIdCount, and each other built-in key adds a cfmstatus rule to the
 * caller's filter and reads ids through getBillIDS.
 */
package kd.scm.mal.business.shopcenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.mal.common.util.MalAuthorityUtils;

/**
 * 售后服务
 */
public class MalReturnReqService extends MalDefaultService {

    @Override
    public List<Map<String, Object>> getTabData() {
        // The all-returns tab always comes first, followed by whatever getExtTabData returns.
        List<Map<String, Object>> datas = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("id", "allreturnreq");
        data.put("name",
            ResManager.loadKDString("全部售后", "MalReturnReqService_0", "scm-mal-business", new Object[0]));
        data.put("type", "1");
        datas.add(data);
        datas.addAll(getExtTabData());
        return datas;
    }

    @Override
    public Set<Long> getInfoIds(DynamicObject tabInfo, QFilter qFilter, String tabKey) {
        Set<Long> ids = new HashSet<>(1024);
        QFilter tabQFilter = null;
        // The stored condition is parsed against the tab's own entity. When it is present it is
        // used even for built-in keys and is ANDed with qFilter if one was given.
        if (null != tabInfo && null != tabInfo.getString("filter_tag") && !tabInfo.getString("filter_tag").isEmpty()) {
            String filterStr = tabInfo.getString("filter_tag");
            tabQFilter = super.getConditionFilters(filterStr, tabInfo.getString("entity.number"));
        }
        if (tabQFilter != null) {
            if (null != qFilter) {
                ids = super.getIdCount(qFilter.and(tabQFilter));
            } else {
                ids = super.getIdCount(tabQFilter);
            }
        } else {
            // Reached only when the tab has no stored condition; unknown keys return the empty
            // set, and a null tabKey throws NullPointerException.
            switch (tabKey) {
                case "allreturnreq":
                    ids = super.getIdCount(qFilter);
                    break;
                case "allsubmit":
                    ids = getAllSubmitIds(qFilter);
                    break;
                case "allaudit":
                    ids = getAllAuditIds(qFilter);
                    break;
                case "allfinish":
                    ids = getAllfinishIds(qFilter);
                    break;
                case "allcancel":
                    ids = getAllCancelIds(qFilter);
                    break;
                default:
                    break;
            }
        }
        return ids;

    }

    @Override
    public Map<String, Object> getBillParams(String tab) {
        Map<String, Object> paramMap = new HashMap<>(1024);
        paramMap.put("status", tab);
        return paramMap;
    }

    @Override
    public String getFormId() {;
        return "mal_returnreq";
    }

    @Override
    public QFilter getDefaultFilters() {
        // The window runs from exactly three months before the current instant up to that instant,
        // not whole days, so a bill dated later today is excluded.
        Date now = TimeServiceHelper.now();
        QFilter qFilter = new QFilter("billdate", "<", now);
        qFilter.and(new QFilter("billdate", ">=", DateUtil.addMonth(now, -3)));
        // Only bills whose platform differs from '0' are kept, and the permission filter is scoped
        // by purorg.id.
        QFilter platformFilter = new QFilter("platform", "!=", '0');
        qFilter.and(platformFilter);
        QFilter malBizPersonFilter = MalAuthorityUtils.getMalOrderPermAndBdCtrlFilter(RequestContext.get().getUserId(),"purorg.id","mal_returnreq");
        if (malBizPersonFilter != null) {
            qFilter.and(malBizPersonFilter);
        }
        return qFilter;
    }

    private Set<Long> getAllCancelIds(QFilter qFilter) {
        // cfmstatus C or E, combined with qFilter.
        QFilter cfmStatusQFilter = new QFilter("cfmstatus", "=", "C");
        cfmStatusQFilter.or(new QFilter("cfmstatus", "=", "E"));
        cfmStatusQFilter.and(qFilter);
        return getBillIDS(cfmStatusQFilter);
    }

    /**
     * qFilter is dereferenced without a null check; every caller here passes a status filter it
     * has just built. Repeated ids collapse in the set.
     */
    private Set<Long> getBillIDS(QFilter qFilter) {
        DynamicObjectCollection infoCol = QueryServiceHelper.query("mal_returnreq", "id", qFilter.toArray());
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    private Set<Long> getAllfinishIds(QFilter qFilter) {
        QFilter cfmStatusQFilter = new QFilter("cfmstatus", "=", "F");
        cfmStatusQFilter.and(qFilter);
        return getBillIDS(cfmStatusQFilter);
    }

    private Set<Long> getAllAuditIds(QFilter qFilter) {
        // cfmstatus B or G, combined with qFilter.
        QFilter cfmStatusQFilter = new QFilter("cfmstatus", "=", "B");
        cfmStatusQFilter.or(new QFilter("cfmstatus", "=", "G"));
        cfmStatusQFilter.and(qFilter);
        return getBillIDS(cfmStatusQFilter);
    }

    private Set<Long> getAllSubmitIds(QFilter qFilter) {
        QFilter cfmStatusQFilter = new QFilter("cfmstatus", "=", "A");
        cfmStatusQFilter.and(qFilter);
        return getBillIDS(cfmStatusQFilter);
    }
}
