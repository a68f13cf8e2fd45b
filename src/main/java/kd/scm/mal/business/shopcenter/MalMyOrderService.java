/*
 * Serves the order list for the mal_order form: it lists the tabs, builds the default query filter
 * and turns a tab key into the set of order ids shown under that tab. getInfoIds sends each
 * built-in key to its own id builder, which queries mal_order with the caller's filter plus a
 * status rule. Extension tabs use their own stored condition instead. The finish tab is whatever
 * is left after the other built-in tabs are subtracted from all orders, so changing one status
 * rule moves orders into or out of it.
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
 * 我的订单tab，并获取订单id集
 */
public class MalMyOrderService extends MalDefaultService {

    /**
     * 获取我的订单tab数据
     */
    @Override
    public List<Map<String, Object>> getTabData() {
        // The built-in all-orders tab always comes first; tabs from getExtTabData follow in the
        // order that method returns them.
        List<Map<String, Object>> datas = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("id", "allorder");
        data.put("name",
            ResManager.loadKDString("全部订单", "MalMyOrderService_0", "scm-mal-business", new Object[0]));
        data.put("type", "1");
        datas.add(data);
        datas.addAll(getExtTabData());
        return datas;
    }

    /**
     * A null filter is passed on as a null filter array rather than dereferenced; ids repeated
     * across rows collapse in the set.
     */
    private Set<Long> getCount(QFilter qFilter, String formId) {
        DynamicObjectCollection infoCol = QueryServiceHelper.query(formId, "id", qFilter == null ? null : qFilter.toArray());
        // 宽表查询
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    @Override
    public Map<String, Object> getBillParams(String tabKey) {
        Map<String, Object> paramMap = new HashMap<>(1024);
        // The tab key is passed through unchanged as the status parameter.
        paramMap.put("status", tabKey);
        return paramMap;
    }

    @Override
    public QFilter getDefaultFilters() {
        // The window covers whole days, from midnight three months before today up to but not
        // including midnight tomorrow, so orders dated later today still match.
        Date now = TimeServiceHelper.now();
        QFilter qFilter = new QFilter("billdate", "<", DateUtil.formatStartDate(DateUtil.addDays(now, 1)));
        qFilter.and(new QFilter("billdate", ">=", DateUtil.addMonth(DateUtil.formatStartDate(now), -3)));

        // The permission filter is scoped by the order's deporg and the current user; when it is
        // null only the date window applies.
        QFilter userQFilter = MalAuthorityUtils.getMalOrderPermAndBdCtrlFilter(RequestContext.get().getUserId(),
            "deporg.id", "mal_order");
        if (null != userQFilter) {
            qFilter.and(userQFilter);
        }
        return qFilter;
    }

    @Override
    public String getFormId() {
        return "mal_order";
    }

    /**
     * 获取当前tab的ids
     * @param tabKey 筛选tag
     * @return ids
     */
    @SuppressWarnings("BX_UNBOXING_IMMEDIATELY_REBOXED")
    @Override
    public Set<Long> getInfoIds(DynamicObject tabInfo, QFilter qFilter, String tabKey) {
        // A null tabKey makes this switch throw NullPointerException; each built-in key combines
        // qFilter with its own status rule.
        switch (tabKey) {
            case "savesubmit":
                return getSaveSubmitIds(qFilter);
            case "saloutcount":
                return getsaloutIDs(qFilter);
            case "receivecount":
                return getReceiveIds(qFilter);
            case "finishcount":
                return getFinishIds(qFilter);
            case "allorder":
                return getAllIds(qFilter);
            case "cancelcount":
                return getCancelIds(qFilter);
            default:
                // Extension tabs need a non-empty filter_tag, parsed against the entity in
                // entity.number, which may differ from mal_order; qFilter is not combined here.
                // Any other key yields an empty set.
                if (null != tabInfo && null != tabInfo.getString("filter_tag")
                    && !tabInfo.getString("filter_tag").isEmpty()) {
                    String filterStr = tabInfo.getString("filter_tag");
                    String formId = tabInfo.getString("entity.number");
                    return getCount(super.getConditionFilters(filterStr, formId), formId);
                }
                return new HashSet<>();
        }
    }

    /**
     * Reads one row per entry of orders with billstatus C. In the first pass, any row at
     * erplogstatus B, D or F puts its order straight into the result, and rows at C, E or G only
     * record their order id in saloutSet, receiveSet or instockSet.
     */
    private Set<Long> getReceiveIds(QFilter qFilter) {
        // 目的是获取该tag下的报错单据，因为报错单据在查询下放在最后面，所以要特意去查，不能排除在外
        Set<Long> receiveStatusSet = new HashSet<>(1024);
        QFilter billsattusFilter = new QFilter("billstatus", "=", "C");
        billsattusFilter.and(qFilter);
        DynamicObjectCollection infoCol = QueryServiceHelper.query("mal_order",
            "id,billstatus,entryentity.erplogstatus,entryentity.purtype.checktype", billsattusFilter.toArray());
        Set<Long> saloutSet = new HashSet<>(1024);
        Set<Long> receiveSet = new HashSet<>(1024);
        Set<Long> instockSet = new HashSet<>(1024);
        // 加载所有状态为报错的单据
        for (DynamicObject row : infoCol) {
            String erplogstatus = row.getString("entryentity.erplogstatus");
            if (!"B".equals(erplogstatus) && !"D".equals(erplogstatus) && !"F".equals(erplogstatus)) {
                if ("C".equals(erplogstatus)) {
                    saloutSet.add(row.getLong("id"));
                }
                if ("E".equals(erplogstatus)) {
                    receiveSet.add(row.getLong("id"));
                }
                if ("G".equals(erplogstatus)) {
                    instockSet.add(row.getLong("id"));
                }
                continue;
            }
            receiveStatusSet.add(row.getLong("id"));
        }
        // 对已加载单据与上面的单据报错id集合对比

        for (DynamicObject row : infoCol) {
            String erplogstatus = row.getString("entryentity.erplogstatus");
            Long id = row.getLong("id");
            // 通过已加载id集合与上面获取所有id集合相比对来控制查询范围，只查询出加载且与上面所有id集合比对相匹配的集合
            if ((("A".equals(erplogstatus) || "C".equals(erplogstatus)) && (saloutSet.contains(id)))) {
                receiveStatusSet.add(id);
            } else if ((("A".equals(erplogstatus) || "C".equals(erplogstatus)) && receiveSet.contains(id))) {
                receiveStatusSet.add(id);
            } else if ((("A".equals(erplogstatus) || "C".equals(erplogstatus)
                || "E".equals(erplogstatus)) && instockSet.contains(id))) {
                receiveStatusSet.add(id);
            }
        }

        return receiveStatusSet;
    }

    /**
     * The order ids under qFilter, minus the save/submit, salout, receive and cancel sets, which
     * takes five queries. A billstatus C order whose only entry status is E is missed by
     * getReceiveIds and so lands here.
     */
    private Set<Long> getFinishIds(QFilter qFilter) {
        Set<Long> orderCount = getCount(qFilter, "mal_order");

        Set<Long> saveSubmitIds = getSaveSubmitIds(qFilter);
        Set<Long> saloutIDs = getsaloutIDs(qFilter);
        Set<Long> receiveIds = getReceiveIds(qFilter);
        Set<Long> cancelIds = getCancelIds(qFilter);
        orderCount.removeAll(saveSubmitIds);
        orderCount.removeAll(saloutIDs);
        orderCount.removeAll(receiveIds);
        orderCount.removeAll(cancelIds);
        return orderCount;
    }

    private Set<Long> getCancelIds(QFilter qFilter) {
        // Only billstatus Z, combined with qFilter.
        QFilter cancelQfilter = new QFilter("billstatus", "=", "Z");
        cancelQfilter.and(qFilter);
        DynamicObjectCollection infoCol = QueryServiceHelper.query("mal_order", "id", cancelQfilter.toArray());
        // 宽表查询
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    private Set<Long> getAllIds(QFilter qFilter) {
        DynamicObjectCollection infoCol = QueryServiceHelper.query("mal_order", "id",
            qFilter == null ? null : qFilter.toArray());
        // 宽表查询
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    /**
     * Only rows with billstatus C and erplogstatus empty or A are requested. Each row adds its
     * order id and then removes it again if that row's status is neither A nor empty, so for an
     * order with several rows the last row returned decides.
     */
    private Set<Long> getsaloutIDs(QFilter qFilter) {
        QFilter saloutQfilter = new QFilter("entryentity.erplogstatus", "=", "");
        saloutQfilter.or(new QFilter("entryentity.erplogstatus", "=", "A"));
        saloutQfilter.and(new QFilter("billstatus", "=", "C")).and(qFilter);
        Set<Long> saloutSet = new HashSet<>(1024);
        DynamicObjectCollection infoCol = QueryServiceHelper.query("mal_order",
            "id,billstatus,entryentity.erplogstatus,entryentity.purtype.checktype", saloutQfilter.toArray());
        // 剔除信息作废单的状态
        for (DynamicObject row : infoCol) {
            String erplogstatus = row.getString("entryentity.erplogstatus");
            Long id = row.getLong("id");
            saloutSet.add(id);
            if (!"A".equals(erplogstatus) && !"".equals(erplogstatus)) {
                saloutSet.remove(id);
            }
        }
        return saloutSet;
    }

    private Set<Long> getSaveSubmitIds(QFilter qFilter) {
        // billstatus A or B, combined with qFilter.
        QFilter saveSubmitQfilter = new QFilter("billstatus", "=", "A");
        saveSubmitQfilter.or(new QFilter("billstatus", "=", "B"));
        saveSubmitQfilter.and(qFilter);
        DynamicObjectCollection infoCol = QueryServiceHelper.query("mal_order", "id", saveSubmitQfilter.toArray());
        // 宽表查询
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }
}
