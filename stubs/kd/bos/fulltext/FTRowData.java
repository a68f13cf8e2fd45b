// Stand-in for the host platform's full-text hit: the entity and the returned fields by their index names ("id_string").
package kd.bos.fulltext;

import java.util.Map;

public class FTRowData {
    private final String entityName;
    private final Map<String, Object> values;

    public FTRowData(String entityName, Map<String, Object> values) {
        this.entityName = entityName;
        this.values = values;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String field) {
        return values.get(field);
    }
}
