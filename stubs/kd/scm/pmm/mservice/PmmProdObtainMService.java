// Stand-in for the pmm app's product-obtain service: the ES goods filters of a product-obtain scheme (pmm_product_obtain).
package kd.scm.pmm.mservice;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;

public class PmmProdObtainMService {

    /** One filter "field cp value" per condition row of the scheme (value: keywords separated by ","); none for an unknown scheme. */
    public EsSearchParam getEsSearchParamByProdObtain(Long prodObtainId) {
        EsSearchParam res = new EsSearchParam();
        DynamicObject obtain = BusinessDataServiceHelper.loadSingleFromCache(prodObtainId, "pmm_product_obtain");
        if (obtain != null) {
            for (DynamicObject row : obtain.getDynamicObjectCollection("entryentity")) {
                Object[] keywords = Arrays.stream(String.valueOf(row.getString("value")).split(",")).toArray();
                res.getEsFilterFields().add(new EsFilterField(row.getString("field"), row.getString("cp"), keywords));
            }
        }
        return res;
    }
}
