/*
 * Turns a list of recommend rules into one SearchParam. For each rule it creates the rule's
 * MalDoConverService class through its no-argument constructor, then lets it change the shared
 * SearchParam using that rule's goods. Rules run in list order, so later rules can overwrite
 * fields that earlier ones set, and an empty list returns an empty SearchParam.
 */
package kd.scm.mal.domain.service.impl;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.scm.mal.domain.model.recommend.RecommendRule;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.service.MalConverRuleService;
import kd.scm.mal.domain.service.MalDoConverService;

/**
 * 推荐规则转搜索条件：依次用每条规则的转换服务，按规则的商品加工同一个搜索条件
 */
@Deprecated
public class MalConverRuleServiceImpl implements MalConverRuleService {

    @Override
    public SearchParam converRuleToSearchParam(List<RecommendRule> ruleList) {
        SearchParam searchParam = new SearchParam();
        for (RecommendRule rule : ruleList) {
            MalDoConverService converService;
            try {
                // A new converter instance is created for every rule, so converters keep no state
                // from one rule to the next.
                converService = rule.getMalDoConverService().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // Any reflection failure stops the whole conversion and reports the class name of
                // the converter.
                throw new KDBizException(ResManager.loadKDString("推荐规则转换服务“{0}”无法实例化。", "MalConverRuleServiceImpl_0",
                        "scm-mal-mservice", rule.getMalDoConverService().getName()));
            }
            converService.doConver(rule.getMalGoods(), searchParam);
        }
        return searchParam;
    }
}
