/*
 * Captures a throwable's printed stack trace, causes included, as one string by printing into an
 * in-memory writer.
 */
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具
 */
public class ExceptionUtil {

    /**
     * 异常堆栈文本
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
