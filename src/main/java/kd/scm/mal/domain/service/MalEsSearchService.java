package kd.scm.mal.domain.service;

import java.util.List;

import kd.scm.common.es.storage.EsSuggestParam;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.model.search.SearchOption;
import kd.sdk.annotation.SdkPublic;

/**
 * 商品搜索
 */
@SdkPublic
public interface MalEsSearchService {
    /**
     * 商品搜索
     */
    public MalSearchResult search(MalEsSearchParam searchParam);

    /**
     * 商品销量搜索
     */
    @Deprecated
    public MalSearchResult searchBySales(MalEsSearchParam searchParam);

    /**
     * @param searchParam 商品模糊查询参数
     * @param orgId 机构id
     * @return 查询结果
     */
    public List<String> suggest(EsSuggestParam searchParam, Long orgId);


    /**
     * 返回搜索选项的定义
     * @return 搜索选项列表
     */
    List<SearchOption> getSearchOption();
}
