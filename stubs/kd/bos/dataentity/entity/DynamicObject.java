// Stand-in for the host platform's data entity: values by field name or dotted path, "xxx_id" for the id of reference
// "xxx", references set by id resolved from the store on read, typed getters with the type's default, entries as collections.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.orm.MemoryStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        return value(name, false);
    }

    /** Value as a query sees it: a reference gives its id, an unset text "", null when a reference on the path is empty. */
    public Object fieldValue(String path) {
        return value(path, true);
    }

    private Object value(String name, boolean field) {
        Property p = type.getProperty(name);
        if (p == null) {
            int dot = name.indexOf('.');
            if (dot < 0) {
                throw new IllegalArgumentException("Unknown property " + name + " of " + type);
            }
            String head = name.substring(0, dot);
            Property hp = type.getProperty(head);
            if (hp != null && "ref".equals(hp.kind) && "id".equals(name.substring(dot + 1))) {
                return get(head + "_id");
            }
            Object ref = hp != null && "ref".equals(hp.kind) ? ref(hp, !field) : get(head);
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).value(name.substring(dot + 1), field);
            }
            if (ref != null) {
                throw new IllegalArgumentException("Cannot read " + name + " of " + type);
            }
            type.resolve(name);
            return null;
        }
        if (p.idOf != null) {
            Object v = values.get(p.idOf.name);
            v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            return v == null ? zero(p.kind) : v;
        }
        Object v = values.get(p.name);
        if ("ref".equals(p.kind)) {
            return field ? get(name + "_id") : ref(p, true);
        }
        if ("entry".equals(p.kind) && v == null) {
            v = new DynamicObjectCollection(p.entryType);
            values.put(p.name, v);
        }
        if (v == null && field && ("text".equals(p.kind) || "combo".equals(p.kind))) {
            return "";
        }
        return v == null ? zero(p.kind) : v;
    }

    /** The referenced object; one read from the store is kept (a loaded snapshot) unless read for a query. */
    private DynamicObject ref(Property p, boolean keep) {
        Object v = values.get(p.name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        DynamicObject ref = keep ? MemoryStore.find(p.refEntity, v) : MemoryStore.record(p.refEntity, v);
        if (ref != null && keep) {
            values.put(p.name, ref);
        }
        return ref;
    }

    public void set(String name, Object value) {
        Property p = type.getProperty(name);
        if (p == null) {
            int dot = name.lastIndexOf('.');
            DynamicObject owner = dot < 0 ? null : getDynamicObject(name.substring(0, dot));
            if (owner == null) {
                throw new IllegalArgumentException("Cannot set " + name + " of " + type);
            }
            owner.set(name.substring(dot + 1), value);
        } else if (p.idOf != null) {
            Object id = convert(p.kind, value);
            Object cur = values.get(p.idOf.name);
            if (!(cur instanceof DynamicObject) || !Objects.equals(((DynamicObject) cur).getPkValue(), id)) {
                values.put(p.idOf.name, id);
            }
        } else if ("ref".equals(p.kind)) {
            values.put(p.name, value instanceof DynamicObject ? value : convert(p.idKind(), value));
        } else if ("entry".equals(p.kind)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(p.entryType);
            if (value != null) {
                rows.addAll((DynamicObjectCollection) value);
            }
            values.put(p.name, rows);
        } else {
            values.put(p.name, convert(p.kind, value));
        }
    }

    public String getString(String name) {
        return (String) convert("text", get(name));
    }

    public long getLong(String name) {
        Object v = get(name);
        return v == null ? 0L : (Long) convert("long", v);
    }

    public int getInt(String name) {
        Object v = get(name);
        return v == null ? 0 : (Integer) convert("int", v);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : (BigDecimal) convert("decimal", v);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v != null && (Boolean) convert("boolean", v);
    }

    public Date getDate(String name) {
        return (Date) convert("date", get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** Sets every field that has a default in metadata.txt to that default. */
    public void applyDefaults() {
        for (Property p : type.getProperties()) {
            if (p.defaultValue != null) {
                set(p.name, p.defaultValue);
            }
        }
    }

    /** A deep copy typed as {@code target}: entry rows copied, references kept as ids. */
    public DynamicObject copy(DynamicObjectType target) {
        DynamicObject copy = new DynamicObject(target);
        values.forEach((name, v) -> {
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(target.getProperty(name).entryType);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy(rows.getDynamicObjectType()));
                }
                v = rows;
            }
            copy.values.put(name, v);
        });
        return copy;
    }

    private static Object zero(String kind) {
        switch (kind) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** The value converted to a field kind (a data entity gives its id). */
    public static Object convert(String kind, Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null) {
            return null;
        }
        switch (kind) {
            case "text":
            case "combo":
                return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
            case "long":
                return v instanceof Number ? ((Number) v).longValue() : number(v).longValue();
            case "int":
                return v instanceof Number ? ((Number) v).intValue() : number(v).intValue();
            case "decimal":
                return number(v);
            case "boolean":
                return v instanceof Boolean ? v : v instanceof Number ? ((Number) v).doubleValue() != 0
                        : "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
            case "date":
                return v instanceof Number ? new Date(((Number) v).longValue()) : (Date) v;
            default:
                return v;
        }
    }

    /** A number, boolean or numeric text as a BigDecimal (blank text is zero). */
    public static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = v.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public String toString() {
        return type + values.toString();
    }
}
