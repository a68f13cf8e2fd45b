// Stand-in for the host platform's query filter: "property cp value" conditions joined left to right by and/or
// (which change the filter in place and return it), evaluated by the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Pattern CONDITION = Pattern.compile("([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|(?i:not in|in|not like|like))\\s*\\?");
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** A filter from an expression like {@code "goods.number = ? and goods.source = ?"}, one parameter per '?'. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = CONDITION.matcher(expression);
        QFilter filter = null;
        for (int i = 0; m.find(); i++) {
            QFilter next = new QFilter(m.group(1), m.group(2), params[i]);
            filter = filter == null ? next : filter.and(next);
        }
        return filter;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Property paths of this filter and all its nested ones. */
    public void collectProperties(Set<String> paths) {
        paths.add(property);
        for (Object[] nest : nests) {
            ((QFilter) nest[1]).collectProperties(paths);
        }
    }

    /** Whether a row passes, reading property paths through {@code values}. */
    public boolean test(Function<String, Object> values) {
        boolean result = matches(values.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(values);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return v != null && same(v, value);
            case "!=":
            case "<>":
                return v != null && !same(v, value);
            case "in":
                return v != null && values(value).stream().anyMatch(x -> same(v, x));
            case "not in":
                return v != null && values(value).stream().noneMatch(x -> same(v, x));
            case "like":
            case "not like":
                boolean like = v != null && v.toString().matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
                return "like".equals(cp) == like;
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            default:
                throw new IllegalArgumentException("Unsupported compare type " + cp);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static Object norm(Object v) {
        return v instanceof Character ? v.toString() : v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static BigDecimal num(Object v) {
        try {
            return v instanceof Number || v instanceof String ? DynamicObject.number(v) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Equality across types: char and String, boolean and "1"/"0"/"true", numbers of any type and numeric text. */
    public static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return DynamicObject.convert("boolean", a).equals(DynamicObject.convert("boolean", b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = num(a);
            BigDecimal y = num(b);
            return x != null && y != null && x.compareTo(y) == 0;
        }
        return a instanceof Date && b instanceof Date ? ((Date) a).getTime() == ((Date) b).getTime() : a.toString().equals(b.toString());
    }

    /** Sorts the rows stably by an order-by list "a [asc|desc], b ...", the first item first; value reads a path of a row. */
    public static <T> void sort(List<T> rows, String orderBy, BiFunction<T, String, Object> value) {
        String[] items = orderBy == null || orderBy.isBlank() ? new String[0] : orderBy.split(",");
        for (int i = items.length - 1; i >= 0; i--) {
            String[] words = items[i].trim().split("\\s+");
            Comparator<T> by = (a, b) -> compare(value.apply(a, words[0]), value.apply(b, words[0]));
            rows.sort(words.length > 1 && "desc".equalsIgnoreCase(words[words.length - 1]) ? by.reversed() : by);
        }
    }

    /** Order across types (numbers by value, dates by time, else text); null first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal x = num(a);
        BigDecimal y = num(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.insert(0, "(").append(") ").append(nest[0]).append(" (").append(nest[1]).append(")");
        }
        return text.toString();
    }
}
