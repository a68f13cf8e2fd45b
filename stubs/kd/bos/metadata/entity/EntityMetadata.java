// Stand-in for the host platform's entity design metadata, built from the entity type of metadata.txt.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.perm.PermissionDimension;

public class EntityMetadata {
    private final MainEntityType type;

    public EntityMetadata(MainEntityType type) {
        this.type = type;
    }

    /** The field of that key on the entity or one of its entries (a ComboField for a combo), or null. */
    public Field getFieldByKey(String key) {
        return field(type, key);
    }

    private static Field field(DynamicObjectType type, String key) {
        for (Property p : type.getProperties()) {
            if (p.name.equals(key)) {
                // Any field other than a combo comes back as a plain Field in this stub, not as
                // the field's own metadata subclass as on the platform.
                if (!"combo".equals(p.kind)) {
                    return new Field(key);
                }
                List<ComboItem> items = new ArrayList<>();
                p.items.forEach((value, caption) -> items.add(new ComboItem(value, caption)));
                return new ComboField(key, items);
            }
            Field field = p.entryType == null ? null : field(p.entryType, key);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    public RootEntity getRootEntity() {
        return new RootEntity();
    }

    /** The entity's header settings. */
    public class RootEntity {

        /** Null unless the entity line of metadata.txt has publishapps=. */
        public PermissionDimension getPermissionDimension() {
            return type.getPublishApps() == null ? null : new PermissionDimension(type.getPublishApps());
        }
    }
}
