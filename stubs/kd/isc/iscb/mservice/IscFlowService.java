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
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.EcPlatformStandIn.Goods;

public class IscFlowService {

    /**
     * Flow "SRM_<platform>_GOODS_INIT_SUB" (platform: the EcPlatformEnum name, as JD, JDPRO, XY) with the goods numbers as
     * first parameter: each number the platform sells is saved as its pbd_mallgoods record (number, source, name) with
     * its price and sale-state records as the platform sells it, and the output "CQ_EC_GOODS" lists them as {number, id}.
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
            Goods info = EcPlatformStandIn.of(platform).sku(String.valueOf(number));
            if (info == null) {
                continue;
            }
            DynamicObject dyn = BusinessDataServiceHelper.loadSingle("pbd_mallgoods", "number,source,name,priceinfo,statusinfo",
                    new QFilter("number", "=", number).and("source", "=", platform).toArray());
            if (dyn == null) {
                dyn = BusinessDataServiceHelper.newDynamicObject("pbd_mallgoods");
                dyn.set("number", number);
                dyn.set("source", platform);
            }
            dyn.set("name", info.getProductName());
            SaveServiceHelper.save(new DynamicObject[] {dyn});
            DynamicObject price = record(dyn, "priceinfo", "pbd_mallgoods_price");
            price.set("price", info.getTaxPrice());
            price.set("nakedprice", info.nakedPrice());
            price.set("mallprice", info.ecPrice);
            price.set("taxrate", info.getTaxRate());
            DynamicObject status = record(dyn, "statusinfo", "pbd_mallgoods_status");
            status.set("mallstatus", info.getMallStatus());
            status.set("ecstatus", info.getMallStatus());
            status.set("saleable", "1".equals(info.getMallStatus()));
            SaveServiceHelper.save(new DynamicObject[] {price, status});
            dyn.set("priceinfo", price.getPkValue());
            dyn.set("statusinfo", status.getPkValue());
            SaveServiceHelper.save(new DynamicObject[] {dyn});
            Map<String, Object> row = new HashMap<>();
            row.put("number", number);
            row.put("id", dyn.getPkValue());
            goods.add(row);
        }
        return Collections.singletonMap("output", Collections.singletonMap("CQ_EC_GOODS", goods));
    }

    /** The goods' record of that field (its price or sale state), a new one of the goods when it has none. */
    private static DynamicObject record(DynamicObject goods, String field, String entity) {
        DynamicObject record = goods.getDynamicObject(field);
        if (record == null) {
            record = BusinessDataServiceHelper.newDynamicObject(entity);
            record.set("mallgoods", goods.getPkValue());
        }
        return record;
    }
}
