// Stand-in for the host platform's filter compare types (the operator strings QFilter takes).
package kd.bos.orm.query;

/**
 * Holds fewer compare types than the platform's QCP, which also defines others.
 */
public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String less_than = "<";
    public static final String large_than_or_equals = ">=";
}
