// Stand-in for the host platform's full-text filter value: the values to compare with.
package kd.bos.fulltext;

import kd.bos.lang.Lang;

public class FTValue {
    private final Object[] values;

    private FTValue(Object[] values) {
        this.values = values;
    }

    public static FTValue normal(FTDataType type, Object[] values) {
        return new FTValue(values);
    }

    /**
     * This stub ignores lang, unlike the platform, which searches that language's text.
     */
    public static FTValue lang(Lang lang, String[] values) {
        return new FTValue(values);
    }

    public Object[] getValues() {
        return values;
    }
}
