// Stand-in for the host platform's full-text filter: conditions joined left to right by and/or (in place);
// toExp() gives it as JSON text, which FullTextQuery reads back.
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

public class FTFilter {
    private final String field;
    private final FTCompare compare;
    private final List<Object> values;
    private final List<Object[]> nests = new ArrayList<>();

    public FTFilter(String field, FTCompare compare, FTValue value) {
        this(field, compare, Arrays.asList(value.getValues()));
    }

    private FTFilter(String field, FTCompare compare, List<Object> values) {
        this.field = field;
        this.compare = compare;
        this.values = values;
    }

    public FTFilter and(FTFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public FTFilter or(FTFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public String toExp() {
        return JSON.toJSONString(toMap());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("field", field);
        map.put("compare", compare.name());
        map.put("values", values);
        List<Object> next = new ArrayList<>();
        nests.forEach(n -> next.add(Arrays.asList(n[0], ((FTFilter) n[1]).toMap())));
        map.put("nests", next);
        return map;
    }

    static FTFilter fromExp(JSONObject exp) {
        FTFilter filter = new FTFilter(exp.getString("field"), FTCompare.valueOf(exp.getString("compare")), exp.getJSONArray("values"));
        for (Object nest : exp.getJSONArray("nests")) {
            List<?> pair = (List<?>) nest;
            filter.nests.add(new Object[] {pair.get(0), fromExp((JSONObject) pair.get(1))});
        }
        return filter;
    }

    boolean test(Function<String, Object> fields) {
        Object v = fields.apply(field);
        // MATCH here is a case-insensitive substring test on the value's text, not the word
        // matching of the platform's full-text index.
        boolean result = v != null && values.stream().anyMatch(x -> compare == FTCompare.EQ ? QFilter.same(v, x)
                : v.toString().toLowerCase().contains(String.valueOf(x).toLowerCase()));
        for (Object[] nest : nests) {
            boolean next = ((FTFilter) nest[1]).test(fields);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }
}
