package kd.scm.mal.domain.service;

import java.util.List;

import kd.scm.mal.domain.model.recommend.RecommendRule;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 转换推荐规则服务
 */
@SdkDeprecated()
@Deprecated
public interface MalConverRuleService {

    /**
     * 将智能推荐规则转换为SearchParam
     * @param ruleList 智能推荐规则列表
     * @return 搜索条件
     */
    SearchParam converRuleToSearchParam(List<RecommendRule> ruleList);
}
