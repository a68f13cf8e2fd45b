package kd.scm.mal.domain.service;

import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 推荐规则转换服务
 */
@SdkDeprecated
public interface MalDoConverService {

    /**
     * 按推荐规则的商品加工搜索条件（如取其来源、分类或名称）
     */
    void doConver(MalGoods malGoods, SearchParam searchParam);
}
