/*
 * Returns the SKU limit of each e-commerce platform admission record, keyed by platform code,
 * leaving out the self-operated platform. The single static method reads pmm_ecadmit directly
 * through QueryServiceHelper and keeps no state.
 */
package kd.scm.mal.domain.model.ecadmit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.domain.model.MalEntity;
import kd.sdk.annotation.SdkDeprecated;

/**
 *
 * 电商准入Model
 * 
 *
 */
@SdkDeprecated
public class MalEcAdmit extends MalEntity {

    /**
     * 获取所有已开通电商的SKU限制数量
     * 
     * @return
     */
    public static Map<String, Integer> getEcSkuLimitNum() {

        // Only rows whose openstatus equals the string "2" are read, and only platform and skunum
        // are fetched.
        DynamicObjectCollection ecAdmit = QueryServiceHelper.query("pmm_ecadmit", "platform,skunum",
            new QFilter[] {new QFilter("openstatus", "=", "2")});
        Map<String, Integer> ecMap = new HashMap<>(ecAdmit.size());
        for (DynamicObject dyn : ecAdmit) {
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(dyn.getString("platform"))) {// 自营不查询
                // If two rows share a platform, the later row's skunum overwrites the earlier one.
                ecMap.put(dyn.getString("platform"), dyn.getInt("skunum"));
            }
        }
        return ecMap;

    }

}
