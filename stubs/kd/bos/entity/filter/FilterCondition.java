// Stand-in for the host platform's filter condition, in a plain JSON form:
// {"filterRow":[{"fieldName":"billstatus","compareType":"=","value":"C"},{"logic":"or","fieldName":"cfmstatus","compareType":"in","value":["A","B"]}]}
// Rows are joined left to right by their logic ("and" when absent); compareType is a QFilter operator.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<FilterRow> filterRow = new ArrayList<>();

    public List<FilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<FilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    public static class FilterRow {
        private String logic;
        private String fieldName;
        private String compareType;
        private Object value;

        public String getLogic() {
            return logic;
        }

        public void setLogic(String logic) {
            this.logic = logic;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getCompareType() {
            return compareType;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
