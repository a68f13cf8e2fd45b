/*
 * Shop-center service for the user's invoices, fixed to the pur_invoice form and bill form type.
 * It puts an "all" tab before the configured tabs and limits the default view to bills dated
 * within the last three months. Each built-in tab key maps to a query on confirmation status,
 * restricted to audited bills with origin 1 or 2. A tab with its own saved filter bypasses these
 * built-in queries.
 */
package kd.scm.mal.business.shopcenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DateUtil;

/**
 * @description: 我的-我的发票
 */
public class MalMyInvoiceService extends MalDefaultService {

    /**
     * 获取tab数据信息
     *
     * @return
     */
    @Override
    public List<Map<String, Object>> getTabData() {
        List<Map<String, Object>> datas = new ArrayList<>();
        Map<String, Object> data;

        data = new HashMap<>();
        data.put("id", "myallinvoicedata");
        // The label is loaded through ResManager so it follows the user's language; its id matches
        // the first case in getInfoIds.
        data.put("name", ResManager.loadKDString("全部", "MalMyInvoiceService_0", "scm-mal-business", new Object[0]));
        data.put("type", "1");
        datas.add(data);

        // Configured tabs follow the built-in one, in their tabseq order.
        datas.addAll(getExtTabData());

        return datas;
    }

    /**
     * 获取单据params入参
     *
     * @param tab
     * @return
     */
    @Override
    public Map<String, Object> getBillParams(String tab) {
        // Gives the same content as the parent: only the tab key under "status".
        Map<String, Object> paramMap = new HashMap<>(1024);
        paramMap.put("status", tab);
        return paramMap;
    }

    /**
     * 获取默认过滤条件
     *
     * @return
     */
    @Override
    public QFilter getDefaultFilters() {
        Date now = TimeServiceHelper.now();
        // The window is half open: billdate from three months before now, inclusive, up to now,
        // exclusive, so a bill dated exactly now is left out.
        QFilter qFilter = new QFilter("billdate", QCP.less_than, now);
        qFilter.and(new QFilter("billdate", QCP.large_than_or_equals, DateUtil.addMonth(now, -3)));
        return qFilter;
    }

    /**
     * 获取info ids
     *
     * @param qFilter
     * @return
     */
    @Override
    public Set<Long> getInfoIds(DynamicObject tabInfo, QFilter qFilter, String tabKey) {
        Set<Long> ids = new HashSet<>(1024);
        QFilter tabQFilter = null;
        if (null != tabInfo && null != tabInfo.getString("filter_tag") && !tabInfo.getString("filter_tag").isEmpty()) {
            String filterStr = tabInfo.getString("filter_tag");
            tabQFilter = super.getConditionFilters(filterStr, tabInfo.getString("entity.number"));
        }
        // 页签配置了过滤条件，则按该过滤条件进行过滤
        if (tabQFilter != null) {
            if (null != qFilter) {
                ids = super.getIdCount(qFilter.and(tabQFilter));
            } else {
                ids = super.getIdCount(tabQFilter);
            }
        }else{
            // Keys other than the four listed leave ids as the empty set created above.
            switch (tabKey) {
                case "myallinvoicedata": {
                    // Uses the parent's getIdCount, which loads every pur_invoice id when qFilter
                    // is null.
                    ids = super.getIdCount(qFilter);
                }break;
                case "myinvoicedata": {
                    ids = getMyCheckDataIds(qFilter);
                }break;
                case "myinvoiceeddata": {
                    ids = getMyCheckedDataIds(qFilter);
                }break;
                case "myrejectinvoicedata": {
                    ids = getmyRejectCheckDataIds(qFilter);
                }break;
                default:break;
            }
        }
        return ids;
    }



    /**
     * 获取我的待核对的单据ids
     *
     * @param qFilter
     * @return
     */
    private Set<Long> getMyCheckDataIds(QFilter qFilter) {
        // The three status queries share one shape and differ only in cfmstatus: A here, B for
        // checked, C for rejected; the origin clause is an or nested inside an and, so it reads
        // billstatus audited and (origin 1 or origin 2).
        QFilter saveSubmitQfilter = new QFilter("cfmstatus", QCP.equals, "A");
        saveSubmitQfilter.and(qFilter);
        saveSubmitQfilter.and(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal())
                .and(new QFilter("origin", QCP.equals, "1").or("origin", QCP.equals, "2")));
        DynamicObjectCollection infoCol = QueryServiceHelper.query(getFormId(), "id",
                saveSubmitQfilter.toArray());
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    /**
     * 获取我已核对的ids
     *
     * @param qFilter
     * @return
     */
    private Set<Long> getMyCheckedDataIds(QFilter qFilter) {
        // Same query as getMyCheckDataIds with cfmstatus B.
        QFilter saveSubmitQfilter = new QFilter("cfmstatus", QCP.equals, "B");
        saveSubmitQfilter.and(qFilter);
        saveSubmitQfilter.and(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal())
                .and(new QFilter("origin", QCP.equals, "1").or("origin", QCP.equals, "2")));
        DynamicObjectCollection infoCol = QueryServiceHelper.query(getFormId(), "id",
                saveSubmitQfilter.toArray());
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    /**
     * 获取我的驳回的核对单单据
     *
     * @param qFilter
     * @return
     */
    private Set<Long> getmyRejectCheckDataIds(QFilter qFilter) {
        // Same query with cfmstatus C.
        QFilter saveSubmitQfilter = new QFilter("cfmstatus", QCP.equals, "C");
        saveSubmitQfilter.and(qFilter);
        saveSubmitQfilter.and(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal())
                .and(new QFilter("origin", QCP.equals, "1").or("origin", QCP.equals, "2")));
        DynamicObjectCollection infoCol = QueryServiceHelper.query(getFormId(), "id",
                saveSubmitQfilter.toArray());
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    /**
     * 获取单据form标识
     */
    @Override
    public String getFormId() {
        // Fixed form id: parent methods that call getFormId, such as getExtTabData and getIdCount,
        // work on pur_invoice whatever was passed to a constructor.
        return "pur_invoice";
    }

    /**
     * 获取表单类型
     *
     * @return 1:单据
     */
    @Override
    public String getFormType() {
        // Returns "1" without the bos_entityobject lookup the parent performs.
        return "1";
    }
}
