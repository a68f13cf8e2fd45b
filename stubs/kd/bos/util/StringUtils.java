// Stand-in for the host platform's second string helper class.
package kd.bos.util;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
