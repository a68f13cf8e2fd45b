// Stand-in for the host platform's collection of data entities (entry rows, query rows): a list with a row type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Appends a new row with the metadata defaults. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        row.applyDefaults();
        add(row);
        return row;
    }
}
