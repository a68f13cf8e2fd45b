// Stand-in for the host platform's database: one in-memory record store per entity table, with queries over flat rows
// (dotted paths, aliases, one row per entry row, count(*), order by). It starts with the preset records shipped in
// src/main/resources/preset-data.json. Tests call reset() and put records in with SaveServiceHelper.save.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(3_000_000_000_000_000_000L);

    static {
        loadPresets();
    }

    /** Empties every table and cache, then puts the preset records back (for tests). */
    public static synchronized void reset() {
        TABLES.clear();
        CacheFactory.getCommonCacheFactory().clear();
        AppCache.clear();
        loadPresets();
    }

    /** Saves the preset records: a JSON array of {"entity": number, field: value, entry: [{...}]}. */
    private static void loadPresets() {
        try (InputStream in = MemoryStore.class.getResourceAsStream("/preset-data.json")) {
            if (in != null) {
                for (Object item : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                    JSONObject json = (JSONObject) item;
                    DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(json.getString("entity")));
                    obj.applyDefaults();
                    fill(obj, json);
                    save(obj);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void fill(DynamicObject obj, JSONObject json) {
        json.forEach((name, value) -> {
            if (value instanceof JSONArray) {
                for (Object row : (JSONArray) value) {
                    fill(obj.getDynamicObjectCollection(name).addNew(), (JSONObject) row);
                }
            } else if (!"entity".equals(name)) {
                obj.set(name, value);
            }
        });
    }

    /** A new unique long id. */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static Map<Object, DynamicObject> table(MainEntityType type) {
        return TABLES.computeIfAbsent(type.getTable(), k -> new LinkedHashMap<>());
    }

    private static Object key(DynamicObjectType type, Object id) {
        return DynamicObject.convert(type.getProperty("id").kind, id);
    }

    private static boolean isEmptyId(Object id) {
        return id == null || "".equals(id) || Long.valueOf(0L).equals(id);
    }

    /** A copy of the record of that id, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        DynamicObject record = record(entity, id);
        return record == null ? null : record.copy(EntityMetadataCache.getDataEntityType(entity));
    }

    /** The stored record itself (read only), or null. */
    public static synchronized DynamicObject record(String entity, Object id) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        return isEmptyId(id) ? null : table(type).get(key(type, id));
    }

    /** Stores a copy of the object, giving it and its entry rows ids (and seq) first; true when it was new. */
    public static synchronized boolean save(DynamicObject obj) {
        MainEntityType type = (MainEntityType) obj.getDynamicObjectType();
        if (isEmptyId(obj.getPkValue())) {
            if (!"long".equals(type.getProperty("id").kind)) {
                throw new IllegalArgumentException("No id on a new " + type.getName());
            }
            obj.set("id", newId());
        }
        giveEntryIds(obj);
        Object key = key(type, obj.getPkValue());
        DynamicObject old = table(type).put(key, obj.copy(type));
        TXHandle.journal(() -> restore(type, key, old));
        return old == null;
    }

    private static void giveEntryIds(DynamicObject obj) {
        for (Property p : obj.getDynamicObjectType().getProperties()) {
            if ("entry".equals(p.kind)) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.name);
                for (int i = 0; i < rows.size(); i++) {
                    if (isEmptyId(rows.get(i).getPkValue())) {
                        rows.get(i).set("id", newId());
                    }
                    rows.get(i).set("seq", i + 1);
                    giveEntryIds(rows.get(i));
                }
            }
        }
    }

    /** Removes the record of that id; true when there was one. */
    public static synchronized boolean delete(String entity, Object id) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        Object key = key(type, id);
        DynamicObject old = table(type).remove(key);
        TXHandle.journal(() -> restore(type, key, old));
        return old != null;
    }

    private static synchronized void restore(MainEntityType type, Object key, DynamicObject old) {
        if (old == null) {
            table(type).remove(key);
        } else {
            table(type).put(key, old);
        }
    }

    /** Copies of the records that pass the filters (a condition on an entry field passes when one row does). */
    public static synchronized List<DynamicObject> load(String entity, String selectProps, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        // The select props are only checked for unknown paths here; each returned copy carries
        // every field of the record, unlike the platform, which loads just the selected ones.
        for (String[] item : items(selectProps)) {
            type.resolve(item[0]);
        }
        Set<DynamicObject> records = new LinkedHashSet<>();
        for (Map<String, DynamicObject> row : rows(type, new ArrayList<>(), filters, orderBy)) {
            records.add(row.get(""));
        }
        List<DynamicObject> result = new ArrayList<>();
        records.forEach(r -> result.add(r.copy(type)));
        return result;
    }

    /** Flat rows named by the select items (or their aliases); one row per entry row when entry fields are selected. */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int limit) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<String[]> items = items(selectFields);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<String> paths = new ArrayList<>();
        for (String[] item : items) {
            if (item[0].startsWith("count(")) {
                rowType.addProperty(item[1], "int", null);
                continue;
            }
            Property p = type.resolve(item[0]);
            rowType.addProperty(item[1], p.idOf != null ? p.kind : "ref".equals(p.kind) ? p.idKind() : p.kind, null);
            paths.add(item[0]);
        }
        Set<String> selectEntries = new HashSet<>();
        for (String path : paths) {
            entries(type, "", path, selectEntries);
        }
        Set<List<Object>> seen = new HashSet<>();
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Map<String, DynamicObject> row : rows(type, paths, filters, orderBy)) {
            List<Object> key = new ArrayList<>(Arrays.asList(row.get("")));
            selectEntries.forEach(e -> key.add(row.get(e)));
            if ((limit < 0 || result.size() < limit) && seen.add(key)) {
                DynamicObject flat = new DynamicObject(rowType);
                for (String[] item : items) {
                    if (!item[0].startsWith("count(")) {
                        flat.set(item[1], value(row, item[0]));
                    }
                }
                result.add(flat);
            }
        }
        if (!items.isEmpty() && items.get(0)[0].startsWith("count(")) {
            DynamicObject count = new DynamicObject(rowType);
            count.set(items.get(0)[1], seen.size());
            result.clear();
            result.add(count);
        }
        return result;
    }

    /** Select items as {path, name}: "a.b", "a.b alias", "count(*) alias". */
    private static List<String[]> items(String selectFields) {
        List<String[]> items = new ArrayList<>();
        for (String item : selectFields == null ? new String[0] : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                items.add(new String[] {words[0], words[words.length - 1]});
            }
        }
        return items;
    }

    /** Adds the entry paths ("entryentity", "a.b") that a property path passes through; throws for an unknown path. */
    private static void entries(DynamicObjectType type, String prefix, String path, Set<String> out) {
        int dot = path.indexOf('.');
        Property head = type.getProperty(dot < 0 ? path : path.substring(0, dot));
        if (head != null && "entry".equals(head.kind) && dot > 0) {
            out.add(prefix + head.name);
            entries(head.entryType, prefix + head.name + ".", path.substring(dot + 1), out);
        } else {
            type.resolve(path);
        }
    }

    /** Rows of (entry path → bound object, "" → record) that pass the filters, in order. */
    private static List<Map<String, DynamicObject>> rows(MainEntityType type, Collection<String> paths, QFilter[] filters, String orderBy) {
        Set<String> all = new HashSet<>(paths);
        List<QFilter> conditions = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                filter.collectProperties(all);
                conditions.add(filter);
            }
        }
        for (String[] item : items(orderBy)) {
            all.add(item[0]);
        }
        Set<String> entryPaths = new HashSet<>();
        for (String path : all) {
            entries(type, "", path, entryPaths);
        }
        List<String> levels = new ArrayList<>(entryPaths);
        levels.sort(Comparator.comparingInt(e -> e.split("\\.").length));
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        for (DynamicObject record : table(type).values()) {
            Map<String, DynamicObject> first = new HashMap<>();
            first.put("", record);
            List<Map<String, DynamicObject>> rows = List.of(first);
            for (String level : levels) {
                int dot = level.lastIndexOf('.');
                List<Map<String, DynamicObject>> next = new ArrayList<>();
                for (Map<String, DynamicObject> row : rows) {
                    DynamicObject owner = row.get(dot < 0 ? "" : level.substring(0, dot));
                    List<DynamicObject> items = owner == null ? List.of() : owner.getDynamicObjectCollection(level.substring(dot + 1));
                    for (int i = 0; i < Math.max(1, items.size()); i++) {
                        Map<String, DynamicObject> copy = new HashMap<>(row);
                        copy.put(level, items.isEmpty() ? null : items.get(i));
                        next.add(copy);
                    }
                }
                rows = next;
            }
            for (Map<String, DynamicObject> row : rows) {
                if (conditions.stream().allMatch(f -> f.test(p -> value(row, p)))) {
                    result.add(row);
                }
            }
        }
        QFilter.sort(result, orderBy, MemoryStore::value);
        return result;
    }

    /** Value of a path in a row: read from the deepest entry row the path goes through, else from the record. */
    private static Object value(Map<String, DynamicObject> row, String path) {
        String bound = "";
        for (String e : row.keySet()) {
            if (e.length() > bound.length() && path.startsWith(e + ".")) {
                bound = e;
            }
        }
        DynamicObject obj = row.get(bound);
        return obj == null ? null : obj.fieldValue(bound.isEmpty() ? path : path.substring(bound.length() + 1));
    }
}
