// Stand-in for the host platform's group-by step of a data set: group columns plus summed columns, under their names.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class GroupbyDataSet {
    private final DynamicObjectCollection rows;
    private final String[] groupFields;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(DynamicObjectCollection rows, String[] groupFields) {
        this.rows = rows;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    public DataSet finish() {
        DynamicObjectType source = rows.getDynamicObjectType();
        DynamicObjectType type = new DynamicObjectType(source.getName());
        for (String field : groupFields) {
            type.addProperty(field, source.getProperty(field).kind, null);
        }
        sumFields.forEach(field -> type.addProperty(field, "decimal", null));
        Map<List<Object>, DynamicObject> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : groupFields) {
                key.add(row.get(field));
            }
            DynamicObject group = groups.computeIfAbsent(key, k -> {
                DynamicObject g = new DynamicObject(type);
                for (int i = 0; i < groupFields.length; i++) {
                    g.set(groupFields[i], k.get(i));
                }
                return g;
            });
            for (String field : sumFields) {
                group.set(field, group.getBigDecimal(field).add(row.getBigDecimal(field)));
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type);
        result.addAll(groups.values());
        return new DataSet(result);
    }
}
