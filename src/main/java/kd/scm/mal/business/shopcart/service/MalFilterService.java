/*
 * Builds ORM query filters from the current request user. One matches records the user created,
 * leaving out the one whose number equals the user's id string. The other selects receipt
 * addresses: it reads the user's mal_order rows to learn which addresses were used, then allows
 * the user's own type A addresses or enabled type B addresses from that set, narrowed by
 * organisation data permission.
 */
package kd.scm.mal.business.shopcart.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class MalFilterService {

    /**
     * 方案搜索条件
     * @return
     */
    public static QFilter buildPurSchemeFilter() {
        long currUserId = RequestContext.get().getCurrUserId();
        String userId = RequestContext.get().getUserId();
        // Both values come from the same RequestContext: the numeric current user id for creator
        // and the string user id for the number exclusion.
        return new QFilter("creator", QCP.equals,currUserId).and("number",QCP.not_equals,userId);
    }

    public static QFilter buildRecAddressFilter(String pluginName){
        long currUserId = RequestContext.get().getCurrUserId();
        // 当前用户下常用的收货地址
        Set<Long> receiptIds =  new HashSet<>(64);

        QFilter malOrderQFilter = new QFilter("creator", QCP.equals, currUserId);
        // try-with-resources closes the DataSet after the loop, and the Set drops repeats, so ten
        // orders sent to one address add one id.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(pluginName, "mal_order",
                "receipt", malOrderQFilter.toArray(), null)) {
            for (Row row : dataSet) {
                receiptIds.add(row.getLong("receipt"));
            }
        }

        QFilter qfilter = new QFilter("creator", QCP.equals,currUserId);
        qfilter.and("type", QCP.equals,"A");
        QFilter sharingQFilter = new QFilter("type", QCP.equals, "B");
        sharingQFilter.and("enable",QCP.equals,"1");
        sharingQFilter.and("id",QCP.in,receiptIds);

        // 没有全部组织权限时，共享地址按有权限的组织进行数据权限控制
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(currUserId,"pmm","pmm_address","47150e89000000ac");
        if ( !hasPermOrgResult.hasAllOrgPerm() ) {
            List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("pmm_address", hasPermOrgs, false);
            sharingQFilter.and(baseDataFilter);
        }

        // The result is (creator is the user and type A) or (the sharing filter with any
        // permission clause); and/or are called for their effect, and their return values are not
        // kept.
        qfilter.or(sharingQFilter);
        return qfilter;
    }

}
