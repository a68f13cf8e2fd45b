// Stand-in for the host platform's data set row: typed reads of a flat row by column name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject row;

    public Row(DynamicObject row) {
        this.row = row;
    }

    public Object get(String name) {
        return row.get(name);
    }

    public String getString(String name) {
        return row.getString(name);
    }

    public Long getLong(String name) {
        return row.getLong(name);
    }

    public Integer getInteger(String name) {
        return row.getInt(name);
    }

    public BigDecimal getBigDecimal(String name) {
        return row.getBigDecimal(name);
    }

    public Boolean getBoolean(String name) {
        return row.getBoolean(name);
    }

    public Date getDate(String name) {
        return row.getDate(name);
    }
}
