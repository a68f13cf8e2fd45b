/*
 * Defines a pluggable search: search turns mall search parameters plus a search configuration
 * object into a MalSearchResult, and getSearchParam maps mall parameters onto ES parameters.
 */
package kd.scm.mal.business.search.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.sdk.annotation.SdkPublic;

/**
 * @描述: 定义检索服务，将可定制的检索服务抽象为接口，方便后续扩展
 */
@SdkPublic
public interface MalSearchService {

    /**
     * 根据检索条件搜索
     * @param malSearchParam
     * @param  malSearchDyn 检索配置
     * @return
     */
    MalSearchResult search(MalSearchParam malSearchParam, DynamicObject malSearchDyn);

    /**
     * 返回商城参数对应es参数
     * @param esSearchParam
     * @param malSearchParam
     * @return
     */
    default MalEsSearchParam getSearchParam(MalEsSearchParam esSearchParam, MalSearchParam malSearchParam){
        // By default the ES parameters pass through unchanged, so an implementation that does not
        // shape ES queries need not override this.
        return esSearchParam;
    }
}
