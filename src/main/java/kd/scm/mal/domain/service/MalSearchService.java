/*
 * Contract for searching mall goods. search takes the search parameters together with a
 * DynamicObject. searchGoods is the deprecated path that takes the older recommend SearchParam.
 */
package kd.scm.mal.domain.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.sdk.annotation.SdkPublic;

/**
 * 商城商品搜索
 */
@SdkPublic
public interface MalSearchService {

    MalSearchResult search(MalSearchParam malSearchParam, DynamicObject malSearchDyn);

    @Deprecated
    List<GoodsInfo> searchGoods(SearchParam searchParam);
}
