/*
 * Describes one search condition as a tree: the condition itself plus an ordered list of child
 * conditions, each tagged as and or or. Builders chain and/or on the root, which appends to that
 * list and returns the root, so whoever builds the query walks the list in insertion order. Only
 * keywords and the child list can change after construction.
 */
package kd.scm.common.es.storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ES过滤条件：字段 name 与关键字 keywords 按比较符 cp 比较（=、!=、in、not in、like、match、>=、<=）。
 * nestPath 非空时为嵌套对象（如分录）上的条件。and/or 把子条件挂到本条件上并返回本条件，
 * 子条件按加入顺序依次与前面的结果组合：a.or(b).and(c) 即 (a 或 b) 且 c。
 */
public class EsFilterField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nestPath;
    private String name;
    private String cp;
    private Object[] keywords;
    /**
     * Starts empty, so a plain condition has no children; getNests hands out this same list, so
     * changes made through it alter this condition.
     */
    private List<FilterFieldNest> nests = new ArrayList<>();

    public EsFilterField() {
    }

    public EsFilterField(String name, String cp, Object[] keywords) {
        // nestPath stays null, marking a condition on a top-level field.
        this(null, name, cp, keywords);
    }

    public EsFilterField(String nestPath, String name, String cp, Object[] keywords) {
        this.nestPath = nestPath;
        this.name = name;
        this.cp = cp;
        this.keywords = keywords;
    }

    /**
     * 本条件 且 filter，返回本条件
     */
    public EsFilterField and(EsFilterField filter) {
        nests.add(new FilterFieldNest(true, filter));
        return this;
    }

    /**
     * 本条件 或 filter，返回本条件
     */
    public EsFilterField or(EsFilterField filter) {
        nests.add(new FilterFieldNest(false, filter));
        return this;
    }

    public String getNestPath() {
        return nestPath;
    }

    public String getName() {
        return name;
    }

    public String getCp() {
        return cp;
    }

    public Object[] getKeywords() {
        return keywords;
    }

    /**
     * Replaces only the compared values; name, cp and the children stay as built.
     */
    public void setKeywords(Object[] keywords) {
        this.keywords = keywords;
    }

    public List<FilterFieldNest> getNests() {
        return nests;
    }

    /**
     * 挂在条件上的子条件：and 为 true 表示“且”，否则“或”
     */
    public static class FilterFieldNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final boolean and;
        private final EsFilterField filter;

        public FilterFieldNest(boolean and, EsFilterField filter) {
            this.and = and;
            this.filter = filter;
        }

        public boolean isAnd() {
            return and;
        }

        public EsFilterField getFilter() {
            return filter;
        }
    }
}
