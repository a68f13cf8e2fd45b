/*
 * Carries one filter that the user picked, as a pair made of an aggregation id and one value id
 * inside that aggregation. The ApiModel and ApiParam annotations describe the fields, with sample
 * values, to the open-API layer.
 */
package kd.scm.mal.domain.model.search;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.sdk.annotation.SdkPublic;

/**
 * 选中的筛选项
 */
@SdkPublic
@ApiModel
public class MalFilterItem {

    @ApiParam(value = "聚合id", example = "1575581956186615808")
    private Long aggId;
    @ApiParam(value = "筛选项值id", example = "1")
    private String filterItemValueId;

    public Long getAggId() {
        return aggId;
    }

    public void setAggId(Long aggId) {
        this.aggId = aggId;
    }

    public String getFilterItemValueId() {
        return filterItemValueId;
    }

    public void setFilterItemValueId(String filterItemValueId) {
        this.filterItemValueId = filterItemValueId;
    }
}
