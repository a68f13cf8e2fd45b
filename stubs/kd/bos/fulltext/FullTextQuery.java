// Stand-in for the host platform's full-text query: searches the records of the entities in the in-memory store.
// Index field names are entity fields; returned names carry a type suffix ("id_string", "name_zh_cn_string", "price_float").
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class FullTextQuery {

    public List<FTRowData> searchMuiltExp(String[] entities, String returnFields, String exp, int pageNo, int pageSize) {
        FTFilter filter = FTFilter.fromExp(JSON.parseObject(exp));
        List<FTRowData> hits = new ArrayList<>();
        for (String entity : entities) {
            MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
            for (DynamicObject record : BusinessDataServiceHelper.load(entity, null, null)) {
                if (filter.test(field -> value(type, record, field))) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String name : returnFields.split(",")) {
                        values.put(name.trim(), value(type, record, name.trim().replaceAll("(_zh_cn)?_[a-z]+$", "")));
                    }
                    hits.add(new FTRowData(entity, values));
                }
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, hits.size());
        return new ArrayList<>(hits.subList(from, Math.min(from + pageSize, hits.size())));
    }

    private static Object value(MainEntityType type, DynamicObject record, String field) {
        return type.getProperty(field) == null ? null : record.fieldValue(field);
    }
}
