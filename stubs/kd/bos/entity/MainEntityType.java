// Stand-in for the host platform's main entity type: an entity of metadata.txt, with the table (record store) it uses.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    String table;
    String publishApps;

    public MainEntityType(String name) {
        super(name);
        this.table = name;
        addProperty("id", "long", null);
    }

    /** Name of the record store: the entity's own, or that of the entity it shares ({@code entity a = b}). */
    public String getTable() {
        return table;
    }

    /** Publishing apps as a JSON array (entity line option {@code publishapps=a|b}), or null. */
    public String getPublishApps() {
        return publishApps;
    }

    void copyProperties(MainEntityType base) {
        properties = base.properties;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
