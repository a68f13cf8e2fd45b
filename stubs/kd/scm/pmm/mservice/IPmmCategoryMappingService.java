// Stand-in for the pmm app's category mapping service: the mappings between EC platform classes and self classes (pmm_categoryunion).
package kd.scm.pmm.mservice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.PmmCategoryMappingInfo;
import kd.scm.pbd.mservice.PbdEsSearchService;

public class IPmmCategoryMappingService {

    private static final String FIELDS = "platform,ecclass.id,ecclass.number,ecclass.name,ecclass.longnumber,"
            + "selfclass.id,selfclass.number,selfclass.name,selfclass.longnumber";

    /** Self class long number → the EC classes mapped to it. */
    public Map<String, Set<PmmCategoryMappingInfo>> getEcCategoryMapBySelf(Set<String> selfLongNumbers) {
        Map<String, Set<PmmCategoryMappingInfo>> res = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("pmm_categoryunion", FIELDS, new QFilter("selfclass.longnumber", "in", selfLongNumbers).toArray())) {
            res.computeIfAbsent(row.getString("selfclass.longnumber"), k -> new HashSet<>()).add(info(row, "ecclass", row.getString("platform")));
        }
        return res;
    }

    /** EC class long number (of the platforms in sources, separated by ",") → the self class it is mapped to. */
    public Map<String, PmmCategoryMappingInfo> getSelfCategoryMapByEc(Set<String> ecLongNumbers, String sources) {
        Map<String, PmmCategoryMappingInfo> res = new HashMap<>();
        QFilter filter = new QFilter("ecclass.longnumber", "in", ecLongNumbers).and("platform", "in", sources.split(","));
        for (DynamicObject row : QueryServiceHelper.query("pmm_categoryunion", FIELDS, filter.toArray())) {
            res.put(row.getString("ecclass.longnumber"), info(row, "selfclass", EcPlatformEnum.ECPLATFORM_SELF.getVal()));
        }
        return res;
    }

    /** The classes mapped to a class that passes one of the filters (on classid, classnumber, classname, classlongnumber). */
    public Set<PmmCategoryMappingInfo> getCategorySetCustomEsFilterFields(List<EsFilterField> filters) {
        Set<PmmCategoryMappingInfo> res = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("pmm_categoryunion", FIELDS, null)) {
            if (passes(filters, row, "ecclass")) {
                res.add(info(row, "selfclass", EcPlatformEnum.ECPLATFORM_SELF.getVal()));
            }
            if (passes(filters, row, "selfclass")) {
                res.add(info(row, "ecclass", row.getString("platform")));
            }
        }
        return res;
    }

    private static boolean passes(List<EsFilterField> filters, DynamicObject row, String side) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("classid", row.getLong(side + ".id"));
        doc.put("classnumber", row.getString(side + ".number"));
        doc.put("classname", row.getString(side + ".name"));
        doc.put("classlongnumber", row.getString(side + ".longnumber"));
        return filters.stream().anyMatch(f -> PbdEsSearchService.matches(f, doc));
    }

    private static PmmCategoryMappingInfo info(DynamicObject row, String side, String platform) {
        PmmCategoryMappingInfo info = new PmmCategoryMappingInfo();
        info.setId(row.getLong(side + ".id"));
        info.setNumber(row.getString(side + ".number"));
        info.setLongNumber(row.getString(side + ".longnumber"));
        info.setPalform(platform);
        return info;
    }
}
