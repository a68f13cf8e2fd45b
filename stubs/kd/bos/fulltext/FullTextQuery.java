// Stand-in for the host platform's full-text query: searches the records of the entities in the in-memory store.
// Index field names are the record's fields, or the fields of INDEX_FIELDS for the goods indexes; returned names carry a type
// suffix ("id_string", "name_zh_cn_string", "price_float").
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

    /** The goods indexes' fields that are not the record's own field of that name: index field -> the record's field. */
    private static final Map<String, Map<String, String>> INDEX_FIELDS = Map.of(
            "pbd_goods", Map.of("classid", "category", "classname", "category.name", "classnumber", "category.number",
                    "classlongnumber", "category.longnumber", "brandid", "brand", "brandname", "brand.name", "brandnumber", "brand.number",
                    "mainpic", "thumbnail", "price", "taxprice", "suppliername", "supplier.name"),
            "pbd_mallgoods", Map.of("classid", "group", "classname", "group.name", "classnumber", "group.number",
                    "classlongnumber", "group.longnumber", "brandname", "brandid.name", "brandnumber", "brandid.number",
                    "mallstatus", "statusinfo.mallstatus", "price", "priceinfo.price"));

    public List<FTRowData> searchMuiltExp(String[] entities, String returnFields, String exp, int pageNo, int pageSize) {
        FTFilter filter = FTFilter.fromExp(JSON.parseObject(exp));
        List<FTRowData> hits = new ArrayList<>();
        for (String entity : entities) {
            MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
            for (DynamicObject record : BusinessDataServiceHelper.load(entity, null, null)) {
                if (filter.test(field -> value(entity, type, record, field))) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String name : returnFields.split(",")) {
                        values.put(name.trim(), value(entity, type, record, name.trim().replaceAll("(_zh_cn)?_[a-z]+$", "")));
                    }
                    hits.add(new FTRowData(entity, values));
                }
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, hits.size());
        return new ArrayList<>(hits.subList(from, Math.min(from + pageSize, hits.size())));
    }

    private static Object value(String entity, MainEntityType type, DynamicObject record, String field) {
        String path = INDEX_FIELDS.getOrDefault(entity, Map.of()).getOrDefault(field, field);
        return type.getProperty(path.split("\\.")[0]) == null ? null : record.fieldValue(path);
    }
}
