// Stand-in for the JD product API client: reads categories of the JD stand-in platform.
package kd.scm.malcore.ecapi.jd.product.service;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.jd.product.bo.CategoryInfo;
import kd.scm.malcore.ecapi.jd.product.param.GetCategoryParam;

public class JdProductApiService {

    protected String platform() {
        return EcPlatformEnum.ECPLATFORM_JD.getVal();
    }

    public ApiResult<CategoryInfo> getCategory(GetCategoryParam param) {
        CategoryInfo category = EcPlatformStandIn.of(platform()).category(param.getCid());
        return category == null ? ApiResult.fail("类目不存在：" + param.getCid(), new CategoryInfo()) : ApiResult.ok("0", category);
    }
}
