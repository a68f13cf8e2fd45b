// Stand-in for the host platform's server clock.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    /**
     * Reads the local clock, not the platform's server time.
     */
    public static Date now() {
        return new Date();
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
