// Stand-in for the host platform's data set: the rows of a query, iterable once or more, with copy, group by with sum,
// order by and limit.
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final DynamicObjectCollection rows;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).iterator();
    }

    public DataSet copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType());
        copy.addAll(rows);
        return new DataSet(copy);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }

    /** Sorted by the columns, each "name [asc|desc]". */
    public DataSet orderBy(String[] fields) {
        DataSet result = copy();
        QFilter.sort(result.rows, String.join(",", fields), DynamicObject::get);
        return result;
    }

    public DataSet limit(int start, int length) {
        DynamicObjectCollection part = new DynamicObjectCollection(rows.getDynamicObjectType());
        part.addAll(rows.subList(Math.min(start, rows.size()), Math.min(start + length, rows.size())));
        return new DataSet(part);
    }

    public void close() {
    }
}
