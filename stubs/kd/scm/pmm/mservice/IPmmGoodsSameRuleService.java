// Stand-in for the pmm app's same-goods rule service: the ES filters that find goods like a given one (pmm_goodssamerule).
package kd.scm.pmm.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.GoodsSameRule;
import kd.scm.malcore.util.MalConfigUtil;
import kd.scm.pbd.mservice.PbdEsSearchService;

public class IPmmGoodsSameRuleService {

    /**
     * The first enabled rule for the goods' platform (rule source: platforms separated by ",", blank for all) gives the
     * flags and sort, and per rule field a filter "field = the goods' own value" read from its document in the default
     * goods index. No rule: all flags off and no filters.
     */
    public GoodsSameRule getSameGoodsRuleEsFilterByGoodsId(Long goodsId, String source) {
        GoodsSameRule res = new GoodsSameRule();
        res.setEsFilterFields(new ArrayList<>());
        for (DynamicObject rule : BusinessDataServiceHelper.load("pmm_goodssamerule", "source,samekind,similar,autocompare,sort,fieldentry",
                new QFilter("enable", "=", true).toArray())) {
            if (StringUtils.isBlank(rule.getString("source")) || Arrays.asList(rule.getString("source").split(",")).contains(source)) {
                res.setSamekind(rule.getBoolean("samekind"));
                res.setSimilar(rule.getBoolean("similar"));
                res.setAutoCompare(rule.getBoolean("autocompare"));
                res.setSort(rule.getString("sort"));
                for (Map<String, Object> doc : PbdEsSearchService.docs(MalConfigUtil.DEFAULT_ESCONFIGID)) {
                    if (QFilter.same(doc.get("goodsid"), goodsId) && QFilter.same(doc.get("source"), source)) {
                        for (DynamicObject row : rule.getDynamicObjectCollection("fieldentry")) {
                            res.getEsFilterFields().add(new EsFilterField(row.getString("field"), "=", new Object[] {doc.get(row.getString("field"))}));
                        }
                        break;
                    }
                }
                break;
            }
        }
        return res;
    }
}
