/*
 * Backs the search interface with ES. search hands the work to a new MalSearchServiceImpl from the
 * domain layer. getSearchParam runs the extension registered under the region key on the ES
 * parameters before they are used.
 */
package kd.scm.mal.business.search.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.impl.MalSearchServiceImpl;

/**
 * @描述: ES搜索实现类
 */
public class MalEsSearchServiceImpl implements MalSearchService {

    /** 日志记录器 */
    private static final Log logger = LogFactory.getLog(MalEsSearchServiceImpl.class);

    /** 地区扩展服务标识 */
    private static final String EXT_KEY_REGION = "REGION";

    /**
     * 根据检索条件搜索商品
     * 使用 MalSearchServiceImpl 执行实际的搜索逻辑
     *
     * @param malSearchParam 搜索参数
     * @param malSearchDyn   搜索配置
     * @return 搜索结果 MalSearchResult 对象
     */
    @Override
    public MalSearchResult search(MalSearchParam malSearchParam, DynamicObject malSearchDyn) {
        // A new domain service is created for each call, so this class holds no search state.
        return new MalSearchServiceImpl().search(malSearchParam, malSearchDyn);
    }

    /**
     * 获取商城参数对应 ES 参数
     * 在搜索前应用地区扩展服务，用于处理地区相关的搜索过滤逻辑
     *
     * @param malEsSearchParam ES 搜索参数
     * @param malSearchParam   商城搜索参数
     * @return 处理后的 ES 搜索参数
     */
    @Override
    public MalEsSearchParam getSearchParam(MalEsSearchParam malEsSearchParam, MalSearchParam malSearchParam) {
        // 获取地区扩展服务，应用到搜索前
        MalSearchExtensionService malSearchRegionExtensionService = MalBusinessFactory.serviceOf(MalSearchExtensionService.class, EXT_KEY_REGION);
        if (malSearchRegionExtensionService != null) {
            // The extension's return value is ignored, so only changes it makes to the passed
            // object take effect.
            malSearchRegionExtensionService.beforeSearch(malEsSearchParam, malSearchParam);
        }
        return malEsSearchParam;
    }
}
