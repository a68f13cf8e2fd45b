/*
 * Immutable pair of a field name and a direction, with asc true meaning ascending; both are set
 * once in the constructor.
 */
package kd.scm.common.es.storage;

import java.io.Serializable;

/**
 * ES排序字段
 */
public class EsSortField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String field;
    private final boolean asc;

    public EsSortField(String field, boolean asc) {
        this.field = field;
        this.asc = asc;
    }

    public String getField() {
        return field;
    }

    public boolean isAsc() {
        return asc;
    }
}
