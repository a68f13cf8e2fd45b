// Stand-in for the host platform's string helpers.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isBlank(Object value) {
        return value == null || isBlank(value.toString());
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isNumeric(String text) {
        if (isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String join(Object[] items, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(items[i] == null ? "" : items[i]);
        }
        return text.toString();
    }
}
