// Stand-in for the integration cloud's service-flow runner: the EC goods-init flows copy the EC platform's goods into pbd_mallgoods.
package kd.isc.iscb.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;

public class IscFlowService {

    /**
     * Flow "SRM_<platform>_GOODS_INIT_SUB" (platform: the EcPlatformEnum name, as JD, JDPRO, XY) with the goods numbers as
     * first parameter: each number the platform sells is saved as its pbd_mallgoods record (number, source, name), and
     * the output "CQ_EC_GOODS" lists them as {number, id}.
     */
    public Map<String, Object> execute(String flowNumber, List<Object> params) {
        String platform = null;
        for (EcPlatformEnum e : EcPlatformEnum.values()) {
            if (("SRM_" + e.name().substring("ECPLATFORM_".length()) + "_GOODS_INIT_SUB").equals(flowNumber)) {
                platform = e.getVal();
            }
        }
        if (platform == null || EcPlatformStandIn.find(platform) == null) {
            throw new KDBizException("Service flow not found: " + flowNumber);
        }
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Object number : (List<?>) params.get(0)) {
            GoodsInfo info = EcPlatformStandIn.of(platform).sku(String.valueOf(number));
            if (info == null) {
                continue;
            }
            DynamicObject dyn = BusinessDataServiceHelper.loadSingle("pbd_mallgoods", "number,source,name",
                    new QFilter("number", "=", number).and("source", "=", platform).toArray());
            if (dyn == null) {
                dyn = BusinessDataServiceHelper.newDynamicObject("pbd_mallgoods");
                dyn.set("number", number);
                dyn.set("source", platform);
            }
            dyn.set("name", info.getProductName());
            SaveServiceHelper.save(new DynamicObject[] {dyn});
            Map<String, Object> row = new HashMap<>();
            row.put("number", number);
            row.put("id", dyn.getPkValue());
            goods.add(row);
        }
        return Collections.singletonMap("output", Collections.singletonMap("CQ_EC_GOODS", goods));
    }
}
