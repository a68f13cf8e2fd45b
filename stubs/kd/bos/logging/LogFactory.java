// Stand-in for the host platform's log factory: logs through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        private JulLog(Logger logger) {
            this.logger = logger;
        }

        private static String format(String format, Object... args) {
            StringBuilder text = new StringBuilder();
            int from = 0;
            for (Object arg : args) {
                int at = format.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                text.append(format, from, at).append(arg);
                from = at + 2;
            }
            return text.append(format.substring(from)).toString();
        }

        public void info(String message) {
            logger.info(message);
        }

        public void info(String format, Object... args) {
            if (logger.isLoggable(Level.INFO)) {
                logger.info(format(format, args));
            }
        }

        public void warn(String message) {
            logger.warning(message);
        }

        public void warn(String message, Throwable throwable) {
            logger.log(Level.WARNING, message, throwable);
        }

        public void warn(String format, Object arg1, Object arg2) {
            logger.warning(format(format, arg1, arg2));
        }

        public void error(String message) {
            logger.severe(message);
        }

        public void error(String message, Throwable throwable) {
            logger.log(Level.SEVERE, message, throwable);
        }
    }
}
