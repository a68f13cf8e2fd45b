// Stand-in for the pmm app's goods-material mapping service: the material of each goods (pmm_prodmatmapping).
package kd.scm.pmm.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IPmmMatMappingService {

    /** Goods id (param "goodsId") → the material mapped to it; goods without a mapping are left out. */
    public Map<Long, Long> queryProdMaterialMapping(List<Map<String, Object>> params) {
        List<Object> goodsIds = params.stream().map(param -> param.get("goodsId")).collect(Collectors.toList());
        Map<Long, Long> res = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("pmm_prodmatmapping", "goods,material", new QFilter("goods", "in", goodsIds).toArray())) {
            res.putIfAbsent(row.getLong("goods"), row.getLong("material"));
        }
        return res;
    }
}
