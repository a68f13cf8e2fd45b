// Stand-in for the pbd app's Elasticsearch search service: searches, aggregates and suggests over the in-memory index of an ES config.
package kd.scm.pbd.mservice;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsResultVo;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.common.es.storage.EsSortField;
import kd.scm.common.es.storage.EsStorageFactory;
import kd.scm.common.es.storage.EsSuggestParam;

/**
 * The index of an ES config (pbd_esconfig) is "<index prefix of its region>_<indexkey>" (the parent config's indexkey when
 * it has one), held in EsStorage. Tests and the example put documents (field → value; a nested entry is a list of maps)
 * in with {@link #index} and empty every index with {@link #clear}.
 * <p>
 * A search keeps the documents passing every filter, sorts them, returns one page (page numbers from 1; no page size: all
 * hits) and counts the config's aggregations (pbd_esaggregation) over all hits. Each aggregation gives one result in the
 * shapes its two readers take: filter bar (filterItemId = aggregation id, filterItemName, malFilterItemValues) and
 * comment counts (type = aggregation number, malCommentAggValueList of key and qty), buckets by count descending.
 * The search object (targetDyn) gets one search_entryentity row per document of the page.
 */
public class PbdEsSearchService {

    /** Goods document field, then the search object's entry fields that show it. */
    private static final String[][] ENTRY_FIELDS = {{"goodsid", "searchgoods_pk"}, {"number", "searchgoods_sku"},
            {"name", "searchgoods_name", "searchgoods_name1"}, {"thumbnail", "searchgoods_img", "searchgoods_img1"},
            {"price", "searchgoods_price", "searchgoods_price1"}, {"brandname", "brandname1"}, {"source", "productgoods_source"},
            {"suppliername", "supplier", "supplier1"}, {"centralpurtype", "centralpurtype", "centralpurtype1"}, {"sales", "sales"}};

    /** Puts a document in the config's index, replacing the one with the same "id". */
    public static void index(Long esConfigId, Map<String, Object> doc) {
        List<Map<String, Object>> docs = docs(esConfigId);
        docs.removeIf(d -> doc.get("id") != null && Objects.equals(d.get("id"), doc.get("id")));
        docs.add(doc);
    }

    public static void clear() {
        EsStorageFactory.clear();
    }

    /** The documents of the config's index (live list); throws for an unknown config. */
    public static List<Map<String, Object>> docs(Long esConfigId) {
        DynamicObject config = BusinessDataServiceHelper.loadSingleFromCache(esConfigId, "pbd_esconfig");
        if (config == null) {
            throw new KDBizException("ES config not found: " + esConfigId);
        }
        DynamicObject parent = config.getDynamicObject("parentesconfig");
        String region = config.getString("region");
        String index = CommonUtil.getIndexNamePrefix(region) + "_" + (parent != null ? parent : config).getString("indexkey");
        return EsStorageFactory.getStorage(region).docs(index);
    }

    public EsResultVo search(EsSearchParam param, Long esConfigId) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> doc : docs(esConfigId)) {
            if (param.getEsFilterFields() == null || param.getEsFilterFields().stream().allMatch(f -> matches(f, doc))) {
                hits.add(doc);
            }
        }
        EsSortField[] sorts = param.getEsSortFields() == null ? new EsSortField[0] : param.getEsSortFields();
        for (int i = sorts.length - 1; i >= 0; i--) {
            if (sorts[i] != null) {
                String field = sorts[i].getField();
                Comparator<Map<String, Object>> by = (a, b) -> QFilter.compare(a.get(field), b.get(field));
                hits.sort(sorts[i].isAsc() ? by : by.reversed());
            }
        }
        int size = param.getPageSize() == null || param.getPageSize() <= 0 ? Math.max(hits.size(), 1) : param.getPageSize();
        int pageNum = param.getPageNum() == null || param.getPageNum() < 1 ? 1 : param.getPageNum();
        int from = (int) Math.min(hits.size(), (long) (pageNum - 1) * size);
        EsResultVo res = new EsResultVo();
        res.setTotalHits(hits.size());
        res.setTargetDyn(param.getTargetDyn());
        DynamicObjectCollection rows = param.getTargetDyn() == null ? null : param.getTargetDyn().getDynamicObjectCollection("search_entryentity");
        if (rows != null) {
            rows.clear();
        }
        for (Map<String, Object> doc : hits.subList(from, Math.min(hits.size(), from + size))) {
            res.getResultData().add(new HashMap<>(doc));
            if (rows != null) {
                DynamicObject row = rows.addNew();
                for (String[] names : ENTRY_FIELDS) {
                    for (int i = 1; i < names.length; i++) {
                        row.set(names[i], doc.get(names[0]));
                    }
                }
            }
        }
        res.setConvertedAggResult(aggregate(hits, esConfigId));
        return res;
    }

    /** Distinct goods names containing the keyword (ignoring case), at most size of them (all when size is 0). */
    public List<String> suggest(EsSuggestParam param, Long esConfigId) {
        String keyword = String.valueOf(param.getKeyword()).toLowerCase();
        return docs(esConfigId).stream().map(doc -> doc.get("name")).filter(name -> name != null && name.toString().toLowerCase().contains(keyword))
                .map(Object::toString).distinct().limit(param.getSize() > 0 ? param.getSize() : Long.MAX_VALUE).collect(Collectors.toList());
    }

    /**
     * Whether a document passes the filter: its own condition (none for a bare holder), then its nests joined in order.
     * A filter with a nest path passes when one row of that nested entry passes it (the row's fields read as "path.field").
     */
    public static boolean matches(EsFilterField f, Map<String, Object> doc) {
        if (f.getNestPath() != null && doc.get(f.getNestPath()) instanceof List) {
            return nested(doc, f.getNestPath()).stream().anyMatch(row -> matches(f, row));
        }
        Boolean res = null;
        if (f.getName() != null) {
            Object[] keywords = f.getKeywords() == null ? new Object[0] : f.getKeywords();
            boolean not = f.getCp().startsWith("not ") || "!=".equals(f.getCp());
            res = not != test(not ? ("!=".equals(f.getCp()) ? "=" : f.getCp().substring(4)) : f.getCp(), keywords, values(doc, f.getName()));
        }
        for (EsFilterField.FilterFieldNest nest : f.getNests()) {
            boolean next = matches(nest.getFilter(), doc);
            res = res == null ? next : nest.isAnd() ? res && next : res || next;
        }
        return res == null || res;
    }

    private static boolean test(String cp, Object[] keywords, List<Object> values) {
        for (Object v : values) {
            for (Object k : keywords) {
                boolean hit;
                switch (cp) {
                    case "=":
                    case "in":
                        hit = QFilter.same(v, k);
                        break;
                    case ">=":
                        hit = QFilter.compare(v, k) >= 0;
                        break;
                    case "<=":
                        hit = QFilter.compare(v, k) <= 0;
                        break;
                    case "like":
                        hit = Pattern.compile(("\\Q" + k + "\\E").replace("%", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                                .matcher(String.valueOf(v)).matches();
                        break;
                    case "match":
                        hit = Arrays.stream(String.valueOf(k).toLowerCase().split("\\s+"))
                                .anyMatch(word -> !word.isEmpty() && String.valueOf(v).toLowerCase().contains(word));
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported compare type " + cp);
                }
                if (hit) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A field's values: the elements of a list or array, else the value itself; none when missing. */
    private static List<Object> values(Map<String, Object> doc, String name) {
        Object v = doc.get(name);
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v != null && v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
            return list;
        }
        return v == null ? Collections.emptyList() : Collections.singletonList(v);
    }

    /** The rows of a nested entry, each as the document with the row's fields put in as "path.field". */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> nested(Map<String, Object> doc, String path) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object item : (List<?>) doc.get(path)) {
            Map<String, Object> row = new HashMap<>(doc);
            row.remove(path);
            ((Map<String, Object>) item).forEach((k, v) -> row.put(path + "." + k, v));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Per aggregation: the documents counted by the value of its field (under its path, when nested; display name from
     * its namefield), among the rows passing its filter "field|cp|value" when it has one.
     */
    private static Map<String, Map<String, Object>> aggregate(List<Map<String, Object>> hits, Long esConfigId) {
        Map<String, Map<String, Object>> res = new LinkedHashMap<>();
        for (DynamicObject agg : BusinessDataServiceHelper.load("pbd_esaggregation", "name,number,field,path,namefield,filter",
                new QFilter("esconfig", "=", esConfigId).toArray())) {
            String path = agg.getString("path");
            String prefix = StringUtils.isBlank(path) ? "" : path + ".";
            String[] cond = StringUtils.isBlank(agg.getString("filter")) ? null : agg.getString("filter").split("\\|", -1);
            Map<String, Object[]> buckets = new LinkedHashMap<>();
            for (Map<String, Object> doc : hits) {
                Set<String> counted = new HashSet<>();
                List<Map<String, Object>> rows = prefix.isEmpty() ? List.of(doc) : doc.get(path) instanceof List ? nested(doc, path) : List.of();
                for (Map<String, Object> row : rows) {
                    if (cond != null && !matches(new EsFilterField(cond[0], cond[1], new Object[] {cond[2]}), row)) {
                        continue;
                    }
                    for (Object v : values(row, prefix + agg.getString("field.number"))) {
                        String key = String.valueOf(v);
                        if (counted.add(key)) {
                            Object name = StringUtils.isBlank(agg.getString("namefield")) ? key : row.get(prefix + agg.getString("namefield"));
                            Object[] bucket = buckets.computeIfAbsent(key, k -> new Object[] {k, String.valueOf(name), 0});
                            bucket[2] = (int) bucket[2] + 1;
                        }
                    }
                }
            }
            if (buckets.isEmpty()) {
                continue;
            }
            List<Object[]> sorted = new ArrayList<>(buckets.values());
            sorted.sort((a, b) -> (int) b[2] - (int) a[2]);
            List<Map<String, Object>> values = new ArrayList<>();
            List<Map<String, Object>> counts = new ArrayList<>();
            for (Object[] b : sorted) {
                values.add(Map.of("filterItemValueId", b[0], "name", b[1]));
                counts.add(Map.of("key", b[0], "qty", b[2]));
            }
            Map<String, Object> item = new HashMap<>();
            item.put("filterItemId", String.valueOf(agg.getPkValue()));
            item.put("filterItemName", agg.getString("name"));
            item.put("type", agg.getString("number"));
            item.put("malFilterItemValues", values);
            item.put("malCommentAggValueList", counts);
            res.put(String.valueOf(agg.getPkValue()), Collections.singletonMap("result", item));
        }
        return res;
    }
}
