// Stand-in for the pmm app's goods monitor service: the monitor logs (pmm_goodsmonitorlog) of goods and goods pools.
package kd.scm.pmm.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.malcore.domain.GoodsMonitorLog;
import kd.scm.malcore.domain.GoodsMonitorRuleLog;

public class IPmmGoodsMonitorRuleService {

    /** The logs of the EC goods ids and the self goods pool ids, each with the rules it broke. */
    public Collection<GoodsMonitorLog> queryMonitorLogsByGoods(List<String> goodsIds, List<Long> goodsPoolIds) {
        QFilter filter = new QFilter("goodsid", "in", goodsIds).or("goodspool", "in", goodsPoolIds);
        List<GoodsMonitorLog> res = new ArrayList<>();
        for (DynamicObject dyn : BusinessDataServiceHelper.load("pmm_goodsmonitorlog", "goodsid,goodspool,goodsnum,source,ruleentry", filter.toArray())) {
            GoodsMonitorLog log = new GoodsMonitorLog();
            log.setGoodsId(dyn.getString("goodsid"));
            log.setGoodsPoolId(dyn.getLong("goodspool_id"));
            log.setGoodsNum(dyn.getString("goodsnum"));
            log.setSource(dyn.getString("source"));
            for (DynamicObject row : dyn.getDynamicObjectCollection("ruleentry")) {
                GoodsMonitorRuleLog ruleLog = new GoodsMonitorRuleLog();
                ruleLog.setRuleName(row.getString("rulename"));
                ruleLog.setControlType(row.getString("controltype"));
                log.getGoodsMonitorRuleLogs().add(ruleLog);
            }
            res.add(log);
        }
        return res;
    }
}
