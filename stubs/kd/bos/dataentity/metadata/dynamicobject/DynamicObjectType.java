// Stand-in for the host platform's data entity type: the named fields of an entity, an entry or a query row (from metadata.txt).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectType {
    protected final String name;
    protected Map<String, Property> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Property> getProperties() {
        return new ArrayList<>(properties.values());
    }

    /** The field of that name, also the id of a reference written {@code xxx_id}; null when unknown. */
    public Property getProperty(String name) {
        Property property = properties.get(name);
        if (property == null && name.endsWith("_id")) {
            Property ref = properties.get(name.substring(0, name.length() - 3));
            if (ref != null && "ref".equals(ref.kind)) {
                Property id = new Property(name, ref.idKind(), null);
                id.idOf = ref;
                return id;
            }
        }
        return property;
    }

    public Property addProperty(String name, String kind, String refEntity) {
        Property property = new Property(name, kind, refEntity);
        properties.put(name, property);
        return property;
    }

    /** The field a dotted path ends at (references followed, entries entered); throws for an unknown name. */
    public Property resolve(String path) {
        Property property = getProperty(path);
        if (property != null) {
            return property;
        }
        int dot = path.indexOf('.');
        Property head = dot < 0 ? null : getProperty(path.substring(0, dot));
        if (head == null || !("ref".equals(head.kind) || "entry".equals(head.kind))) {
            throw new IllegalArgumentException("Unknown property " + path + " of " + name);
        }
        return head.targetType().resolve(path.substring(dot + 1));
    }

    public String toString() {
        return name;
    }

    /** One field: its kind (text, int, long, decimal, boolean, date, combo, ref, entry), default, combo items, entry type. */
    public static class Property {
        public final String name;
        public final String kind;
        public final String refEntity;
        public String defaultValue;
        public final Map<String, String> items = new LinkedHashMap<>();
        public DynamicObjectType entryType;
        /** For {@code xxx_id}: the reference {@code xxx}. */
        public Property idOf;

        public Property(String name, String kind, String refEntity) {
            this.name = name;
            this.kind = kind;
            this.refEntity = refEntity;
        }

        public String getName() {
            return name;
        }

        /** The referenced entity's type, or the entry's row type. */
        public DynamicObjectType targetType() {
            return "entry".equals(kind) ? entryType : EntityMetadataCache.getDataEntityType(refEntity);
        }

        /** Kind of the referenced entity's id (long, or text). */
        public String idKind() {
            return EntityMetadataCache.getDataEntityType(refEntity).getProperty("id").kind;
        }
    }
}
