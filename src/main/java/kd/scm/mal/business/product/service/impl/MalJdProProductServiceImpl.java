/*
 * Category lookup for the pro variant of the platform. It inherits every goods, price, stock and
 * detail behaviour of the parent implementation and swaps only the category API service and the
 * platform value. The parent's getEcSyncServiceFlowNumber calls getPlatform, so overriding
 * getPlatform here also changes which flow number is looked up.
 */
package kd.scm.mal.business.product.service.impl;

import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.mal.business.product.entity.MalCategory;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.jd.product.bo.CategoryInfo;
import kd.scm.malcore.ecapi.jd.product.param.GetCategoryParam;
import kd.scm.malcore.ecapi.jdpro.product.service.JdProProductApiService;

public class MalJdProProductServiceImpl extends MalJdProductServiceImpl {
    @Override
    public MalCategory queryMalCategory(String categoryNumber) {
        // Blank input returns null before Long.valueOf runs; a non-blank, non-numeric number still
        // throws NumberFormatException.
        if (StringUtils.isBlank(categoryNumber)) {
            return null;
        }
        GetCategoryParam getCategoryParam = new GetCategoryParam();
        getCategoryParam.setCid(Long.valueOf(categoryNumber));
        ApiResult<CategoryInfo> categoryInfoRes =
                EcApiServiceFactory.serviceOf(JdProProductApiService.class).getCategory(getCategoryParam);
        CategoryInfo categoryInfo = categoryInfoRes.getResult();
        // A missing result or a category id of 0 is treated as not found.
        if (categoryInfo == null || categoryInfo.getCatId() == 0) {
            return null;
        }
        MalCategory malCategory = new MalCategory();
        malCategory.setPlatform(getPlatform());
        malCategory.setCategoryNumber(String.valueOf(categoryInfo.getCatId()));
        malCategory.setLevel(categoryInfo.getCatClass());
        malCategory.setCategoryName(categoryInfo.getName());
        malCategory.setParentCategoryNumber(String.valueOf(categoryInfo.getParentId()));
        malCategory.setState(categoryInfo.getState());
        // Only category class 2 counts as a leaf; for example, class 1 gives false and class 2
        // gives true.
        malCategory.setLeaf(categoryInfo.getCatClass() == 2);
        return malCategory;
    }

    @Override
    public String getPlatform() {
        // This value is stamped on the category and feeds the inherited flow number lookup.
        return EcPlatformEnum.ECPLATFORM_JDPRO.getVal();
    }
}
