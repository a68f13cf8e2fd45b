/*
 * Checks that MalConverRuleService folds a list of recommend rules into one SearchParam. It runs
 * each rule's converter class on that rule's own goods. The two converters here set disjoint
 * fields, so every rule's contribution survives in the result.
 */
package kd.scm.mal.domain.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.recommend.RecommendRule;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalConverRuleService;
import kd.scm.mal.domain.service.MalDoConverService;

public class MalConverRuleServiceImplTest {

    /** 同来源 */
    public static class BySource implements MalDoConverService {
        @Override
        public void doConver(MalGoods malGoods, SearchParam searchParam) {
            searchParam.setSource(malGoods.getPlatform());
        }
    }

    /** 同分类、同名 */
    public static class ByCategoryAndName implements MalDoConverService {
        @Override
        public void doConver(MalGoods malGoods, SearchParam searchParam) {
            searchParam.setCategoryNumber(malGoods.getCategoryNumber());
            searchParam.setProductName(malGoods.getName());
        }
    }

    /**
     * A raw Class is accepted so any converter class can be passed. Only platform, category number
     * and name are set on the goods, since those are all the converters read.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecommendRule rule(String platform, String category, String name, Class service) {
        MalGoodsInfo info = new MalGoodsInfo();
        info.setProductSource(platform);
        info.setCategoryNumber(category);
        info.setProductName(name);
        RecommendRule rule = new RecommendRule();
        rule.setMalGoods(new MalGoods(info));
        rule.setMalDoConverService(service);
        return rule;
    }

    @Test
    public void rulesShapeOneSearchParam() {
        // The first rule sets source "2" from its goods. The second sets category "0101" and name
        // from its own goods but never touches source, so source stays "2" although that rule's
        // goods has platform "1".
        SearchParam param = DomainServiceFactory.serviceOf(MalConverRuleService.class).converRuleToSearchParam(
                Arrays.asList(rule("2", "01", "笔", BySource.class), rule("1", "0101", "中性笔", ByCategoryAndName.class)));
        assertEquals("2", param.getSource());
        assertEquals("0101", param.getCategoryNumber());
        assertEquals("中性笔", param.getProductName());
    }
}
