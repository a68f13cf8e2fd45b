// Stand-in for the host platform's logger interface.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String format, Object... args);

    void warn(String message);

    void warn(String message, Throwable throwable);

    void warn(String format, Object arg1, Object arg2);

    void error(String message);

    void error(String message, Throwable throwable);
}
