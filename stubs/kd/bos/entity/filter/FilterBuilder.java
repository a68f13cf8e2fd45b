// Stand-in for the host platform's filter builder: turns a FilterCondition into a QFilter, checking its fields against
// the entity (an unknown field throws).
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition.FilterRow;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType type;
    private final FilterCondition condition;
    private QFilter filter;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.type = type;
        this.condition = condition;
    }

    public void buildFilter() {
        filter = null;
        for (FilterRow row : condition == null ? new FilterCondition().getFilterRow() : condition.getFilterRow()) {
            type.resolve(row.getFieldName());
            QFilter next = new QFilter(row.getFieldName(), row.getCompareType(), row.getValue());
            filter = filter == null ? next : "or".equalsIgnoreCase(row.getLogic()) ? filter.or(next) : filter.and(next);
        }
    }

    public QFilter getQFilter() {
        return filter;
    }
}
