/*
 * Provides the "my reviews" tab set and its base filter over the mal_order_comment form. It has
 * one fixed tab for all reviews, plus any extension tabs from the base class. Its default filter
 * keeps only reviews created by the signed-in user within the last three months.
 */
package kd.scm.mal.business.shopcenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DateUtil;

/**
 * 我的评价：当前用户近三个月的订单评价
 */
public class MalMyOrderCommentService extends MalDefaultService {

    @Override
    public List<Map<String, Object>> getTabData() {
        // The fixed tab is built first, so it always appears before the extension tabs appended
        // from getExtTabData.
        List<Map<String, Object>> datas = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("id", "allordercomment");
        data.put("name",
            ResManager.loadKDString("全部评价", "MalMyOrderCommentService_0", "scm-mal-business", new Object[0]));
        data.put("type", "1");
        datas.add(data);
        datas.addAll(getExtTabData());
        return datas;
    }

    @Override
    public QFilter getDefaultFilters() {
        Date now = TimeServiceHelper.now();
        // Filters on the current user id from the request context, so the result is always per
        // user, never shared.
        QFilter qFilter = new QFilter("creator.id", QCP.equals, RequestContext.get().getCurrUserId());
        // The cutoff is three months before the current time, computed by DateUtil.addMonth with
        // -3, and the comparison includes the cutoff itself.
        qFilter.and(new QFilter("createtime", QCP.large_than_or_equals, DateUtil.addMonth(now, -3)));
        return qFilter;
    }

    @Override
    public String getFormId() {
        return "mal_order_comment";
    }
}
